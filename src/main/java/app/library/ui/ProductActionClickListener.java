/*
 * Handles taps on a product's long-press action menu by branching on the tapped view's id, where
 * each action has a button id and a text id that behave alike. It reaches the shelf adapter and
 * activity through the long-click listener that created it, and acts on the product, category id
 * and list position captured at that moment. The actions open details, confirm deletion, share a
 * copy of the app rebuilt around the product file, add the product to a chosen category, remove it
 * from the current one, or sync it behind a wait dialog.
 */
package app.library.ui;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.CategoryItemClickListener;
import com.taldedor.player.activity.DismissListener;
import com.taldedor.player.activity.ShelfActivity;
import com.taldedor.player.activity.fragment.RequestHandler;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;

import sync.ProductSyncRequest;
import app.data.db.UserDataStore;
import app.dialog.BaseDialog;
import app.dialog.FileDeleteDialog;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public final class ProductActionClickListener implements View.OnClickListener {
    public final ProductLongClickListener longPressListener;
    public final LocalProduct product;
    public final int categoryId;
    public final List products;
    public final int position;

    public ProductActionClickListener(ProductLongClickListener longClickListener, LocalProduct product, int categoryId, List products, int position) {
        this.longPressListener = longClickListener;
        this.product = product;
        this.categoryId = categoryId;
        this.products = products;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The adapter comes from the creating long-click listener, and its activity hosts every
        // dialog and intent below.
        ShelfAdapter shelfAdapter = longPressListener.owner;
        ShelfActivity activity = shelfAdapter.activity;

        if (view.getId() == R.id.btnDetails || view.getId() == R.id.txtDetails)
            product.viewDetail(activity, 5, null);
        else if (view.getId() == R.id.btnDelete || view.getId() == R.id.txtDelete) {
            // Deletion itself is left to the dialog, and DismissListener is handed the shelf
            // adapter so the shelf is involved when the dialog closes.
            final FileDeleteDialog deleteDialog = new FileDeleteDialog(activity, product, new androidx.core.view.OwnerlessCallback(18));
            deleteDialog.setOnDismissListener(new DismissListener(shelfAdapter, 3));
            deleteDialog.show();
        } else if( view.getId() == R.id.btnShare || view.getId() == R.id.txtShare ){

            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("application/zip");
                // The running app's own installed package is unzipped into a reusable shareTmp
                // folder under the app directory, so the product can be shipped inside a copy of
                // it.
                File packageFile = new File(activity.getPackageCodePath());
                File sdcard = PlayerApp.getSamtaDir();
                File unzippedFolder = new File( sdcard,"shareTmp");
                if (!unzippedFolder.exists()) {
                    unzippedFolder.mkdirs();
                }
                ShelfAdapter.unzipFile(packageFile,unzippedFolder);
                File productFile = new File(product.getPath());
                File newAssetPath = new File( unzippedFolder,"assets/test.ava");
                // Copies the product over assets/test.ava. Truncating to the source size drops
                // leftover bytes when the old asset was longer; for example, a 5 MB asset replaced
                // by a 3 MB product ends at exactly 3 MB.
                try (FileChannel src = new RandomAccessFile(productFile, "r").getChannel();
                     FileChannel dest = new RandomAccessFile(newAssetPath, "rw").getChannel()) {
                    src.transferTo(0, src.size(), dest);
                    dest.truncate(src.size());
                }
                File mf = new File( unzippedFolder,"META-INF/MANIFEST.MF");
                // Append mode places the new entry after the existing manifest sections, and the
                // trailing blank line closes the entry's section.
                FileOutputStream fos = new FileOutputStream(mf, true);
                String lineToDigest;
                try {
                    // The section text is kept in lineToDigest because the same bytes are hashed
                    // again below for the signature-file entry.
                    lineToDigest = "Name: "+"assets/test.ava"+"\r\n"
                            + "SHA1-Digest: "+
                            ShelfAdapter.computeFileSha1(new File(product.getPath()))
                            +"\r\n" +"\r\n";
                    fos.write((lineToDigest).getBytes("utf-8"));
                } finally {
                    fos.close();
                }
                // write digest in CERT.SF: the manifest digest goes at a fixed offset, the entry digest is appended
                mf = new File( unzippedFolder,"META-INF/CERT.SF");
                RandomAccessFile rf = new RandomAccessFile(mf, "rw");
                try {
                    // This runs only after the manifest stream is closed, so the digest written
                    // here covers the newly appended entry.
                    rf.seek(73);
                    rf.write(ShelfAdapter.computeFileSha1(new File( unzippedFolder,"META-INF/MANIFEST.MF")).getBytes("utf-8"));
                    // Seeking to the end appends the entry section instead of overwriting existing
                    // bytes.
                    rf.seek(rf.length());
                    // The entry digest is SHA-1 over the exact manifest section text, converted
                    // with AppUtils.toBase64String, not over the asset file itself.
                    MessageDigest m = MessageDigest.getInstance("SHA-1");
                    byte[] hashBytes = lineToDigest.getBytes("utf-8");

                    m.update(hashBytes, 0, hashBytes.length);
                    String digest = AppUtils.toBase64String(m.digest());
                    rf.write(("Name: "+"assets/test.ava"+"\r\n"
                            + "SHA1-Digest: "+
                            digest
                            +"\r\n" +"\r\n").getBytes("utf-8"));
                } finally {
                    rf.close();
                }
                // The rebuilt folder is zipped as readerapp-<product name>.apk in the cache
                // directory and shared through the package-name-plus-.provider FileProvider
                // authority, so the receiver gets a content URI rather than a file path.
                File zTarget = new File(PlayerApp.getCacheDirectory(), "readerapp-"+ product.getName()+".apk");
                ShelfAdapter.zipFile(unzippedFolder,zTarget);
                shareIntent.putExtra(Intent.EXTRA_STREAM,   FileProvider.getUriForFile(
                        activity,
                        activity.getPackageName() + ".provider",
                        zTarget));
                activity.startActivity(Intent.createChooser(shareIntent, PersianUtils.reshapeText("ارسال برنامه با")));
            } catch (Exception e) {
                PersianUtils.makeToast(activity, "خطا:\n"+e.getMessage() ,5);
            }
        } else if( view.getId() == R.id.btnJoinToCat || view.getId() == R.id.txtJoinToCat ){
            ArrayList catList = UserDataStore.getLibraryCategories();

            // With no library categories there is nothing to pick, so only a short toast appears
            // and no dialog opens.
            if (catList.size() == 0) {
                PlayerApp.showToast(Toast.LENGTH_SHORT, activity.getString(R.string.player_err_no_category));
                return;
            }
            BaseDialog categorySelectDialog = new BaseDialog(activity);
            Window categoryWindow = categorySelectDialog.getWindow();
            // Android requires window features to be requested before setContentView and throws
            // otherwise, so this call comes before the layout.
            categoryWindow.requestFeature(Window.FEATURE_NO_TITLE);
            categoryWindow.setBackgroundDrawableResource(R.drawable.bg_dialog);
            categorySelectDialog.setContentView(R.layout.dlg_local_category_list);
            categorySelectDialog.setCanceledOnTouchOutside(true);

            TextView txtTitle = (TextView) categorySelectDialog.findViewById(R.id.txtTitle);
            ImageView imgDis = (ImageView) categorySelectDialog.findViewById(R.id.imgDis);
            imgDis.setOnClickListener(new DismissClickListener(categorySelectDialog));

            txtTitle.setText(activity.getString(R.string.player_lbl_category_products));

            ListView lstCategories = (ListView) categorySelectDialog.findViewById(R.id.lstCategories);

            PersianUtils.applyFontRecursive(txtTitle, "IRANYekanMobileMedium.ttf");

            // Fresh layout params set both dimensions to wrap content, so the dialog window is
            // sized by its list.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            categoryWindow.setAttributes(lp);

            lstCategories.setAdapter(new CategoryListAdapter(activity, 0, catList));
            // The item listener gets the same catList the adapter shows, so a clicked position
            // indexes the matching category.
            lstCategories.setOnItemClickListener(new CategoryItemClickListener(shelfAdapter, catList, categoryId, product, categorySelectDialog, 1));
            categorySelectDialog.show();
        } else  if( view.getId() == R.id.btnLeaveFromCat || view.getId() == R.id.txtLeaveFromCat ){
            // After removal the activity reloads every shelf, so the product disappears from this
            // category's shelf.
            ShelfAdapter.removeProductFromCategory(shelfAdapter, product, categoryId);
            activity.reloadShelves();
        } else if (view.getId() == R.id.btnSync || view.getId() == R.id.txtSync) {
            // Re-reads the product from the shared list at the captured position instead of using
            // the product field; the two match while the list is unchanged.
            LocalProduct lp = (LocalProduct) products.get(position);
            ProductSyncRequest bookmarkTask = new ProductSyncRequest(lp, new RequestHandler(shelfAdapter, 15));
            // The wait dialog is shown while the request runs, and results go to a RequestHandler
            // bound to the adapter.
            bookmarkTask.send(PlayerApp.createWaitDialog(activity));
        }
    }
}
