/*
 * Subclass that adds nothing; it behaves exactly as ViewPortHandler.
 */
package reader.geometry;

public final class ViewPortHandlerDefault extends ViewPortHandler {
}
