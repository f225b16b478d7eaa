package counter;

import com.taldedor.player.data_access.structure.User;

/**
 * The number of unread notifications of the current user, counted again whenever a notification
 * changes its read state.
 */
public final class NotificationCounter {
	public static final NotificationCounter instance = new NotificationCounter();

	public int unread;

	/** Counts the unread notifications again; type is the change (0: one was read). */
	public void update(int type) {
		unread = User.getNotificationCount();
	}
}
