/*
 * Callback that receives the index of the item the user picked.
 */
package app.library.ui;

public interface PositionCallback
{
	void onPositionSelected(int selectedPosition);
}
