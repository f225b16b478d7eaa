/*
 * Handles clicks for library, shelf and gallery rows, with the action chosen by the mode. The
 * constructor takes the row position first, then the mode, then the target. Mode 0 acts on one
 * library row according to which button was tapped, mode 1 asks to confirm deleting a shelf
 * category, and mode 2 downloads a gallery image's second link. Any other mode hands the position
 * to the row holder's activation listener.
 */
package com.taldedor.player.activity;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.ContentImage;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import app.library.ui.AdapterHolder;
import app.library.ui.CategoryListAdapter;
import app.library.ui.DismissClickListener;
import app.library.ui.ImageGalleryAdapter;
import sync.ProductSyncRequest;
import app.data.db.UserDataStore;
import app.dialog.BaseDialog;
import app.dialog.FileDeleteDialog;

import ir.ac.samt.bookreader.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

public final class ClickActionHandler implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final int position;

    public ClickActionHandler(int i, int i2, Object obj) {
        this.mode = i2;
        this.target = obj;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                {
                    // The target's b field holds the LibraryActivity. Each action answers to
                    // either its button id or its text label id.
                    LibraryActivity libraryActivity = (LibraryActivity) ((androidx.appcompat.view.menu.ApiStateListener) this.target).b;
                    if (view.getId() == R.id.btnDetails || view.getId() == R.id.txtDetails) {
                        ((LocalProduct) libraryActivity.products.get(this.position)).viewDetail(libraryActivity, 5, null);
                    } else if (view.getId() == R.id.btnDelete || view.getId() == R.id.txtDelete) {
                        LocalProduct product = (LocalProduct) libraryActivity.products.get(this.position);
                        FileDeleteDialog deleteDialog = new FileDeleteDialog(libraryActivity, product, new androidx.core.view.OwnerlessCallback(11));
                        deleteDialog.show();
                        // Mode 2 of ActivityDismissListener reloads the library once the delete
                        // dialog closes.
                        deleteDialog.setOnDismissListener(new ActivityDismissListener(libraryActivity, 2));
                    } else if (view.getId() == R.id.btnJoinToCat || view.getId() == R.id.txtJoinToCat) {
                        LocalProduct product = (LocalProduct) libraryActivity.products.get(this.position);
                        // The current category id becomes the listener's position, so picking that
                        // same category does nothing and picking another moves the product.
                        int categoryId = libraryActivity.categoryId;
                        ArrayList categories = UserDataStore.getLibraryCategories();
                        // With no categories a toast is shown instead of an empty list dialog.
                        if (categories.size() == 0) {
                            PlayerApp.showToast(0, libraryActivity.getString(R.string.player_err_no_category));
                        } else {
                            BaseDialog dialog = new BaseDialog(libraryActivity);
                            // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested
                            // before setContentView adds the layout.
                            dialog.getWindow().requestFeature(1);
                            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
                            dialog.setContentView(R.layout.dlg_local_category_list);
                            dialog.setCanceledOnTouchOutside(true);
                            TextView titleView = (TextView) dialog.findViewById(R.id.txtTitle);
                            titleView.setText(libraryActivity.getString(R.string.player_lbl_category_products));
                            ListView categoryList = (ListView) dialog.findViewById(R.id.lstCategories);
                            PersianUtils.applyFontRecursive(titleView, "IRANYekanMobileMedium.ttf");
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            // -2 is WRAP_CONTENT, so the dialog takes the size of its content.
                            params.width = -2;
                            params.height = -2;
                            dialog.getWindow().setAttributes(params);
                            categoryList.setAdapter(new CategoryListAdapter(libraryActivity, 0, categories));
                            categoryList.setOnItemClickListener(new CategoryItemClickListener(libraryActivity, categories, categoryId, product, dialog, 0));
                            dialog.show();
                        }
                    } else if (view.getId() == R.id.btnLeaveFromCat || view.getId() == R.id.txtLeaveFromCat) {
                        // Removes the row's product from the category being viewed, then reloads
                        // so the row disappears.
                        LibraryActivity.removeProductFromCategory(libraryActivity, (LocalProduct) libraryActivity.products.get(this.position), libraryActivity.categoryId);
                        libraryActivity.reloadProducts();
                        libraryActivity.adapter.notifyDataSetChanged();
                    } else if (view.getId() == R.id.btnSync || view.getId() == R.id.txtSync) {
                        LocalProduct product = (LocalProduct) libraryActivity.products.get(this.position);
                        // The wait dialog is created here and handed to the sync request.
                        new ProductSyncRequest(product, new com.droid4you.util.cropimage.ResponseHelper(libraryActivity, 20))
                                .send(PlayerApp.createWaitDialog(libraryActivity));
                    }
                    return;
                }
            case 1:
                {
                    ShelfActivity shelfActivity = (ShelfActivity) this.target;
                    int i = ShelfActivity.DEFAULT_TYPE;
                    // Window features must still be requested before setContentView, as they are
                    // here.
                    BaseDialog dialog = new BaseDialog(shelfActivity);
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
                    dialog.getWindow().requestFeature(1);
                    dialog.setContentView(R.layout.dlg_delete_local_category);
                    dialog.setCanceledOnTouchOutside(true);
                    View submitButton = (ColorButtonLayout) dialog.findViewById(R.id.btnSubmit);
                    View cancelButton = (ColorButtonLayout) dialog.findViewById(R.id.btnCancel);
                    // Submit passes the category position to MultiActionClickListener2 mode 0, and
                    // cancel only closes the dialog.
                    submitButton.setOnClickListener(new MultiActionClickListener2(shelfActivity, this.position, dialog, 0));
                    cancelButton.setOnClickListener(new DismissClickListener(dialog));
                    dialog.show();
                    return;
                }
            case 2:
                {
                    ImageGalleryAdapter imageGalleryAdapter = (ImageGalleryAdapter) this.target;
                    // The clicked view is hidden at once, and the task posted at the end runs on
                    // it 10000 ms later, whether or not a download started.
                    view.setVisibility(View.GONE);
                    try {
                        String secondLink = ((ContentImage) imageGalleryAdapter.images.get(this.position)).secondLink;
                        // An empty second link starts no download.
                        if (!StringUtils.isEmpty(secondLink)) {
                            Uri uri = Uri.parse(secondLink);
                            String fileName = AppUtils.getFileName(PlayerApp.context, uri);
                            String extension = MimeTypeMap.getSingleton()
                                    .getExtensionFromMimeType(imageGalleryAdapter.context.getContentResolver().getType(uri));
                            // An extension is added only when the name has no dot and the content
                            // type maps to one. For example, "cover" with image/png becomes
                            // "cover.png", while "cover.jpg" stays as it is.
                            String fullName = !fileName.contains(".") && extension != null
                                    ? fileName + "." + extension : fileName;
                            Context appContext = PlayerApp.context;
                            URL url = new URL(secondLink);
                            // Percent escapes and '+' are decoded, so "my%20file.png" becomes "my
                            // file.png".
                            String decodedName = URLDecoder.decode(fullName);
                            AppUtils.startDownloadTask(-1, appContext, ContentType.Unknown, null, decodedName, null, url);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    view.postDelayed(new androidx.core.view.ShowViewTask(view, 3), 10000L);
                    return;
                }
            default:
                {
                    LocalProductActivationListener listener = ((AdapterHolder) this.target).activationListener;
                    // With no activation listener set, the click is ignored.
                    if (listener != null) {
                        listener.onPositionSelected(this.position);
                    }
                    return;
                }
        }
    }
}
