/*
 * Selects or unselects every entry that has a format in a FileDialog. mode 0 unselects and any
 * other value selects. Each such entry's available flag is set, its code is added to or removed
 * from the static selectedFiles shared across FileDialog, and the ActionMenu is refreshed. The
 * count label is rebuilt from the size of selectedFiles, and the list adapter is notified.
 */
package app.dialog;

import android.view.View;

import com.taldedor.player.activity.dialog.FileDialog;
import com.taldedor.player.widget.ActionMenu;

import app.library.ui.ProductFormatInfo;

import ir.ac.samt.bookreader.R;

public final class SelectClickListener implements View.OnClickListener {
    public final int mode;
    public final FileDialog dialog;
    public final ActionMenu refresher;

    public SelectClickListener(FileDialog d, ActionMenu a, int m) {
        mode = m;
        dialog = d;
        refresher = a;
    }



    @Override
    public final void onClick(View v) {

        switch (mode) {
            case 0:
                /**unselect*/
                for (Object entry : dialog.entries) {
                    ProductFormatInfo pfi = (ProductFormatInfo) entry;
                    // Entries with a null format are left untouched in both branches.
                    if (pfi.format != null) {
                        pfi.available = false;
                        FileDialog.selectedFiles.remove(pfi.code);
                        refresher.refresh();
                    }
                    // The label is a fixed string followed by countFormat applied to the selection
                    // size. With 4 codes selected, the formatted part is built from 4.
                    dialog.selectedCountText.setText(dialog.getString(R.string.public_lbl_add_product) + String.format(dialog.countFormat, FileDialog.selectedFiles.size()));
                    dialog.adapter.notifyDataSetChanged();
                }
                break;

            default:
                /**select */
                for (Object entry : dialog.entries) {
                    ProductFormatInfo pfi = (ProductFormatInfo) entry;
                    if (pfi.format != null) {
                        pfi.available = true;
                        FileDialog.selectedFiles.add(pfi.code);
                        refresher.refresh();
                        // In the select branch the count is rewritten only for entries that have a
                        // format, while in the unselect branch it is rewritten for every entry.
                        dialog.selectedCountText.setText(dialog.getString(R.string.public_lbl_add_product) + String.format(dialog.countFormat, FileDialog.selectedFiles.size()));

                    }
                    dialog.adapter.notifyDataSetChanged();

                }
                break;
        }
    }
}
