/*
 * Shows locally stored products as cover-and-name rows and also holds static file helpers.
 * onBindViewHolder takes the cover from a cache, a background loader or a fixed drawable. It hands
 * clicks and long clicks to listener objects that receive the adapter, the list and the index. The
 * static methods drop a product from a saved library category, compute a file's SHA-1 as Base64,
 * and write or extract zip archives; they use no adapter state.
 */
package app.library.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.activity.ShelfActivity;
import com.taldedor.player.data_access.structure.Content;
import com.taldedor.player.data_access.structure.LibCategory;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.CoverImageLoader;
import com.taldedor.player.utils.PersianUtils;

import app.data.db.UserDataStore;

import ir.ac.samt.bookreader.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ShelfAdapter extends RecyclerView.Adapter
{
    public final ShelfActivity activity;
    /**
     * Shared with the click listeners, which get this list and an index rather than the product
     * itself.
     */
    public final ArrayList products;
    public final boolean isRtl;
    /**
     * Passed unchanged to the long-click listener.
     */
    public final int mode;

    public ShelfAdapter(ShelfActivity activity, ArrayList products, int mode, boolean isRtl)
    {
        this.activity = activity;
        this.products = products;
        this.mode = mode;
        this.isRtl = isRtl;
    }

    @Override
    public int getItemCount()
    {
        return this.products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i)
    {
        ImageRowHolder mHolder = (ImageRowHolder) holder;
        final ArrayList products = this.products;
        final LocalProduct product = (LocalProduct) products.get(i);
        // Readable products get the normal text color and a real cover; all others are grayed and
        // show the default cover.
        if (product.isReadable())
        {
            mHolder.titleText.setTextColor(this.activity.getResources().getColor(R.color.colorText));
            // A content id of 0 shows the add-product image instead of a cover.
            if (product.getContentId() != 0)
            {
                ImageView mIconImageView = mHolder.iconView;
                // A cached cover shows at once. Otherwise the default cover is set first, so the
                // recycled row stops showing the previous product's image while CoverImageLoader
                // fetches the real one.
                Bitmap cover = Content.getImageCover(product.getContentId(), true, true);
                if (cover != null)
                    mIconImageView.setImageBitmap(cover);
                else
                {
                    mIconImageView.setImageResource(R.drawable.cover);
                    new CoverImageLoader(mIconImageView, product, true).execute();
                }
            }
            else
                mHolder.iconView.setImageResource(R.drawable.add_product);
        }
        else
        {
            mHolder.titleText.setTextColor(this.activity.getResources().getColor(R.color.gray_normal_text));
            mHolder.iconView.setImageResource(R.drawable.cover);
        }
        mHolder.itemView.setOnClickListener(new ProductOpenClickListener(this, products, i));
        mHolder.itemView.setOnLongClickListener(new ProductLongClickListener(this, products, i, mode));
        // first item gets extra start padding, last item extra end padding; swapped for RTL
        int right = 0;
        // Example with three items in LTR: item 0 gets 5 on the left and item 2 gets 5 on the
        // right. A single item gets 5 on both sides, which the RTL swap leaves unchanged.
        int left = (i == 0) ? 5 : 0;
        if (i == this.products.size() - 1)
            right = 5;
        if (this.isRtl)
        {
            int tmp = left;
            left = right;
            right = tmp;
        }
        // The 5 is in dp; dpToPx converts it to pixels for this screen.
        mHolder.itemView.setPadding(AppUtils.dpToPx(this.activity, left), 0, AppUtils.dpToPx(this.activity, right), 0);
        mHolder.titleText.setText(product.getName());
        PersianUtils.applyDefaultFont(mHolder.itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with a null root ignores the layout's own layout_* params, and RecyclerView
        // supplies default params when it attaches the row.
        ImageRowHolder holder = new ImageRowHolder(LayoutInflater.from(this.activity).inflate(R.layout.row_shop_item, null));
        holder.titleText = (TextView) holder.itemView.findViewById(R.id.txtName);
        holder.iconView = (ImageView) holder.itemView.findViewById(R.id.imgCover);
        ImageView offLabel = (ImageView) holder.itemView.findViewById(R.id.imgOffLabel);
        ImageView freeLabel = (ImageView) holder.itemView.findViewById(R.id.imgFreeLabel);
        ImageView audioLabel = (ImageView) holder.itemView.findViewById(R.id.imgAudioLabel);
        return holder;
    }

    /**
     * Rewrites both comma-separated lists of the category, dropping every entry equal to the
     * product's id or abn, then saves the category. Example: "4,7,9" without 7 builds ",4,9", and
     * cutting the leading comma gives "4,9"; removing the only entry leaves an empty string. A
     * null category or list throws.
     */
    public static void removeProductFromCategory(ShelfAdapter adapter, LocalProduct product, int categoryId)
    {
        LibCategory mCategory = UserDataStore.getLibraryCategory(categoryId);
        String[] IDs = mCategory.productIds.split(",");
        String strIDs = "";
        for (String eachID : IDs)
            if (!eachID.equals(String.valueOf(product.getProductId())))
                strIDs = strIDs + "," + eachID;
        mCategory.productIds = (strIDs.length() > 0) ? strIDs.substring(1) : strIDs;
        IDs = mCategory.productAbns.split(",");
        strIDs = "";
        for (String eachID : IDs)
            if (!eachID.equals(String.valueOf(product.getAbn())))
                strIDs = strIDs + "," + eachID;
        mCategory.productAbns = (strIDs.length() > 0) ? strIDs.substring(1) : strIDs;
        UserDataStore.updateLibraryCategory(mCategory);
    }

    /**
     * Maps the whole file read-only and feeds it to SHA-1 in one update, returning the 20-byte
     * digest as Base64. FileChannel.map rejects files over Integer.MAX_VALUE bytes, and the
     * finally block closes the channel and file even when hashing fails.
     */
    public static String computeFileSha1(File file) throws IOException, NoSuchAlgorithmException
    {
        MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
        RandomAccessFile memoryMappedFile = new RandomAccessFile(file, "r");
        try
        {
            MappedByteBuffer buffer = memoryMappedFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, memoryMappedFile.getChannel().size());
            sha1Digest.update(buffer);
            byte[] digestBytes = sha1Digest.digest();
            return AppUtils.toBase64String(digestBytes);
        }
        finally
        {
            memoryMappedFile.getChannel().close();
            memoryMappedFile.close();
        }
    }

    public static void unzipFile(File file, File sTextFile) throws FileNotFoundException
    {
        // 0x4000 is a 16 KB copy buffer; 0x40000 gives 256 KB stream buffers.
        final int BUFFER = 0x4000;
        final int BUFFER2 = 0x40000;
        // Opening the archive is the only failure that escapes, as FileNotFoundException; every
        // later exception is swallowed and leaves the entries written so far.
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file), BUFFER2));
        byte buf[] = new byte[BUFFER];
        try
        {
            // entries that would resolve outside the target folder are skipped
            String targetPath = sTextFile.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null)
            {
                File outputFile = new File(sTextFile, entry.getName());
                if (!outputFile.getCanonicalPath().startsWith(targetPath))
                    continue;
                // Directory entries use mkdir, which needs the parent to exist, while file entries
                // create any missing parents with mkdirs.
                if (entry.isDirectory())
                    outputFile.mkdir();
                else
                {
                    if (!outputFile.getParentFile().exists())
                        outputFile.getParentFile().mkdirs();
                    outputFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER2);
                    try
                    {
                        int n;
                        // ZipInputStream.read returns -1 at the end of the current entry, which
                        // ends the copy for this file.
                        while ((n = zis.read(buf)) > 0)
                            bos.write(buf, 0, n);
                    }
                    finally
                    {
                        // Closing bos flushes its last buffered bytes into the file before the
                        // file stream closes.
                        bos.close();
                        fos.close();
                    }
                }
            }
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            try
            {
                zis.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    /**
     * Writes inputFile, or a folder's whole tree, into a new archive at sTextFile, deflated at
     * level 8. Errors are only printed, and the finally block closes the file stream either way,
     * so a failed run leaves a partial archive.
     */
    public static void zipFile(File inputFile, File sTextFile)
    {
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(sTextFile);
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(out));
            zipOutputStream.setLevel(8);
            zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
            // startIndex cuts entry names to paths relative to the input. For folder /a/b it is 5,
            // so /a/b/c/d.txt becomes c/d.txt; for file /a/b/c.txt the parent /a/b gives 5 too, so
            // the entry is c.txt.
            if (inputFile.isDirectory())
                addFolderToZip(zipOutputStream, inputFile, inputFile.toString().length() + 1);
            else
                addFileToZip(zipOutputStream, inputFile, inputFile.getParent().length() + 1);
            // Closing the zip stream writes the archive's central directory and closes the chained
            // file stream; the later out.close() then has no effect.
            zipOutputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (out != null)
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                }
        }
    }

    /**
     * putNextEntry closes any open entry first, so no closeEntry call is made here. The file is
     * copied in 2048-byte chunks, and its input stream is closed even on error.
     */
    public static void addFileToZip(ZipOutputStream zipOutputStream, File file, int startIndex) throws IOException
    {
        byte buffer[] = new byte[2048];
        String relativePath = file.getPath().substring(startIndex);
        Log.i("ZIP SUBFOLDER", "Relative path : " + relativePath);
        FileInputStream fileInputStream = new FileInputStream(file);
        BufferedInputStream inputStream = new BufferedInputStream(fileInputStream, 2048);
        try
        {
            zipOutputStream.putNextEntry(new ZipEntry(relativePath));
            int count;
            while ((count = inputStream.read(buffer, 0, 2048)) != -1)
                zipOutputStream.write(buffer, 0, count);
        }
        finally
        {
            inputStream.close();
        }
    }

    public static void addFolderToZip(ZipOutputStream zipOutputStream, File folder, int startIndex) throws IOException
    {
        // Each subfolder gets its own entry ending in "/" and is then walked with the same
        // startIndex, so every name stays relative to the root; the root folder itself gets no
        // entry.
        File childFile[] = folder.listFiles();
        for (File file : childFile)
            if (file.isDirectory())
            {
                String relativePath = file.getPath().substring(startIndex);
                zipOutputStream.putNextEntry(new ZipEntry(relativePath + "/"));
                addFolderToZip(zipOutputStream, file, startIndex);
            }
            else
                addFileToZip(zipOutputStream, file, startIndex);
    }
}
