/*
 * Handles clicks for two screens through one listener, with kind choosing the action. On the shelf
 * screen, kind 0 deletes the local category row whose id is index and reloads the shelves. Kind 1
 * opens a dialog filled in with a category's name, whose submit button renames it. The gallery
 * constructor always sets kind 2, and that click opens the tapped image full screen with a
 * shared-element transition.
 */
package com.taldedor.player.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.ContentImage;
import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import app.callbacks.AppDatabase;
import androidx.core.content.ContextCompat;
import app.data.db.DatabaseHelper;
import app.dialog.BaseDialog;
import app.library.ui.ImageGalleryAdapter;

import ir.ac.samt.bookreader.R;

/**
 * Switched on kind:
 * 0 - deletes a local category and closes its dialog
 * 1 - opens the dialog for renaming a local category
 * otherwise - opens a gallery image in ImageViewerActivity
 */

public final class MultiActionClickListener2 implements View.OnClickListener {

    public final int kind;
    public final Object owner;
    public final int index;
    public final Object data;

    /**
     * For the shelf actions, index is the category id, and data is the dialog to close (kind 0) or
     * the category's current name (kind 1).
     */
    public MultiActionClickListener2(ShelfActivity activity, int index, Object data, int kind) {
        this.kind = kind;
        this.owner = activity;
        this.index = index;
        this.data = data;
    }

    /**
     * Always sets kind 2, so onClick takes the default branch; data is the large image view and
     * index its position in the adapter's image list.
     */
    public MultiActionClickListener2(ImageGalleryAdapter adapter, ImageView imgPostImageBig, int position) {
        this.kind = 2;
        this.owner = adapter;
        this.data = imgPostImageBig;
        this.index = position;
    }

    @Override
    public final void onClick(View v) {

        switch (kind) {
            case 0: {
                final ShelfActivity activity = (ShelfActivity) owner;
                final BaseDialog dialog = (BaseDialog) data;

                final int actionType = ShelfActivity.DEFAULT_TYPE;
                // The helper and the writable database are created on demand and kept in
                // AppDatabase, so a delete works even if nothing has opened the database yet.
                if (AppDatabase.dbHelper == null)
                    AppDatabase.dbHelper = new DatabaseHelper(
                            PlayerApp.context, "taldeDorDB", null, 51);
                if (AppDatabase.database == null)
                    AppDatabase.database = AppDatabase.dbHelper.getWritableDatabase();

                // For category id 7 the clause is "_id=7", which deletes the rows of
                // library_category whose _id is 7.
                final String selection = "_id=" + index;

                AppDatabase.database.delete("library_category", selection, null);

                /* reload shelves */
                activity.reloadShelves();
                // The dialog is closed only after the shelves have been reloaded.
                dialog.dismiss();

            }
            break;

            case 1: {
                final ShelfActivity activity = (ShelfActivity) owner;
                final String orgName = (String) data;

                final int actionType = ShelfActivity.DEFAULT_TYPE;

                final BaseDialog dialog = new BaseDialog(activity);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dlg_add_local_category);
                dialog.setCanceledOnTouchOutside(true);


                final TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
                title.setText(R.string.update_category_lable);
                final EditText edtCategoryName = (EditText) dialog.findViewById(R.id.edtCategoryName);
                edtCategoryName.setText(orgName);
                edtCategoryName.setSelectAllOnFocus(true);
                // The whole old name is selected, so typing replaces it.
                edtCategoryName.setSelection(0, orgName.length());
                final ColorButtonLayout btnSubmit = (ColorButtonLayout) dialog.findViewById(R.id.btnSubmit);
                final ColorButtonLayout btnCancel = (ColorButtonLayout) dialog.findViewById(R.id.btnCancel);

                // The shelf icon goes on the right side of the field unless isCustomLanguageThree
                // is set, and then on the left.
                if (!AppSettings.getInstance().isCustomLanguageThree())
                    edtCategoryName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_add_shelf_blue), null);
                else
                    edtCategoryName.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.ic_add_shelf_blue), null, null, null);

                // Submit passes the field, the category id and the dialog to
                // CategoryRenameListener; cancel only dismisses the dialog.
                btnSubmit.setOnClickListener(new CategoryRenameListener(activity, edtCategoryName, index, dialog));
                btnCancel.setOnClickListener(new DialogDismissActionListener(dialog, 0));
                dialog.show();
                // Asks for the keyboard to be visible on the shown dialog's window, so the name
                // can be edited at once.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            break;

            default: {
                final ImageGalleryAdapter adapter = (ImageGalleryAdapter) owner;
                final ImageView imgPostImageBig = (ImageView) data;

                // The adapter supplies the detail activity that starts the viewer and the image
                // list that index points into.
                final ShopContentDetailActivity activity = adapter.activity;
                // gallery show big image
                final ActivityOptions options =
                        ActivityOptions.makeSceneTransitionAnimation(activity, imgPostImageBig, "postImage");
                final Intent intent = new Intent(activity, ImageViewerActivity.class);
                // The viewer receives the image's secondLink, converted by ShopUtils.toWebpUrl, as
                // its "url" extra.
                intent.putExtra("url", ShopUtils.toWebpUrl(((ContentImage) adapter.images.get(index)).secondLink));
                // The current drawable is handed over through a static field before startActivity.
                ImageViewerActivity.pendingImage = imgPostImageBig.getDrawable();
                activity.startActivity(intent, options.toBundle());
                break;
            }
        }
    }
}
