/*
 * Reports a click as the list position fixed at construction. It calls the owning
 * MoreDialogAdapter's listener, which must be set before any click.
 */
package app.library.ui;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener
{
    public final int position;
    public final MoreDialogAdapter owner;

    public PositionClickListener(MoreDialogAdapter owner, int position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        this.owner.listener.onPositionSelected(this.position);
    }
}
