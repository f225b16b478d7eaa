package app.bazaar;

/**
 * The service side of the update-check interface; the app only binds to the store's, so it holds
 * nothing but the interface version.
 */
public final class UpdateCheckStub
{
	public static int version = 1;
}
