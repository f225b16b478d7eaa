/*
 * Handles a long press on a row of one of two adapters, chosen by kind. Kind 0 passes the press to
 * RecentAdapter's long-click listener, while any other kind treats the owner as an AdapterHolder
 * and, when it has an action callback, opens an action menu for the row at position.
 */
package app.library.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.activity.ClickActionHandler;
import com.taldedor.player.activity.LibraryActivity;
import com.taldedor.player.widget.ActionMenu;

import ir.ac.samt.bookreader.R;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final int kind;
    public final RecyclerView.Adapter owner;
    public final int position;

    public ItemLongClickListener(RecyclerView.Adapter owner, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (kind) {
            case 0:
                RecentAdapter owner = (RecentAdapter) this.owner;
                // The row index is passed as both position and id, with no parent view.
                return owner.longClickListener.onItemLongClick(null, v, position, position);
            default:
                AdapterHolder da = (AdapterHolder) this.owner;
                if (da.actionCallback != null) {
                    final ActionMenu menu = new ActionMenu(v);
                    menu.setContentLayout(R.layout.qa_lib_actions);
                    // The handler is built with the row position and the adapter's callback, so
                    // menu actions are tied to this row.
                    menu.actionHandler = new ClickActionHandler(position, 0, da.actionCallback);
                    // These ids name the buttons and labels the menu wires up in the inflated
                    // qa_lib_actions layout.
                    menu.setActionViews(R.id.btnDelete, R.id.btnSync, R.id.btnDetails, R.id.txtDelete, R.id.txtDetails, R.id.txtSync,
                            R.id.btnJoinToCat, R.id.txtJoinToCat, R.id.btnLeaveFromCat, R.id.txtLeaveFromCat);
                    menu.hideItem(R.id.qaiShare);
                    // no category is open, so there is nothing to remove from
                    if (((LibraryActivity) da.actionCallback.b).categoryId == -1)
                        menu.hideItem(R.id.qaiRemoveFromCat);
                    menu.show(-5, 0);
                    // True consumes the long press; without a callback it returns false and leaves
                    // the press unconsumed.
                    return true;
                } else
                    return false;
        }
    }
}
