/*
 * Loads a product's cover bitmap off the main thread and shows it in an ImageView. doInBackground
 * first asks Content.getImageCover for a stored cover. Failing that, it downloads the artwork link
 * when the device is online, or else reads the cover out of the book file at the product's path or
 * download link. Fetched bytes go to product.createFrontCover before decoding. The constructor
 * tags the view with the product id, and onPostExecute sets the bitmap only while that tag still
 * matches. Any I/O, runtime or out-of-memory failure yields null and leaves the view unchanged.
 */
package com.taldedor.player.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.taldedor.player.data_access.structure.Content;
import com.taldedor.player.data_access.structure.LocalProduct;

import app.reader.BookContent;
import app.reader.EncryptedBook;
import app.reader.TaldeDorFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class CoverImageLoader extends AsyncTask<Object, Object, Bitmap> {

    public final LocalProduct	product;
    public final boolean 		localOnly;
    public final boolean 		cacheAllowed;
    public final ImageView coverView;

    public CoverImageLoader(ImageView view, LocalProduct product_, boolean localCoverOnly) {
        this.product = product_;
        // Fixed at true by this constructor; it is passed to Content.getImageCover as its cache
        // flag.
        this.cacheAllowed = true;
        this.localOnly = localCoverOnly;
        this.coverView = view;
        // The tag holds the product id that onPostExecute compares before setting the image;
        // without both a view and a product nothing is tagged.
        if (view != null && product_ != null)
            view.setTag(product_.getProductId());
    }

    @Override
    public final Bitmap doInBackground(Object... params) {
        if (product == null) return null;

        // A stored cover is returned at once and skips both the download and the book-file read,
        // even when there is no view.
        Bitmap bitmap = Content.getImageCover(product.getContentId(), cacheAllowed, localOnly);
        if (bitmap != null) return bitmap;

        try {
            byte[] coverBytes = null;
            if (!StringUtils.isEmpty(product.getArtworkLink()) && AppUtils.isNetworkConnected()) {
                // artwork link exists and device is connected: get cover from web
                final HttpURLConnection conn = (HttpURLConnection) new URL(product.getArtworkLink()).openConnection();
                try {
                conn.setDoInput(true);
                conn.setConnectTimeout(60 * 1000); // wait for one minute in
                // case of no connection
                conn.setReadTimeout(50 * 1000); // wait for 50 seconds in case
                // of poor speed
                conn.connect();

                final InputStream inputStream = conn.getInputStream();
                try {

                final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // The body is copied in 512-byte chunks into memory, so the whole image is held as
                // one array before decoding.
                byte[] buffer = new byte[512];
                int read;

                //-- read until -1 (from beginning of file)
                while ((read = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, read);
                }
                outStream.flush();

                // -- make byte array from output stream
                coverBytes = outStream.toByteArray();
                } finally {
                    inputStream.close();
                }
                } finally {
                    conn.disconnect();
                }
            } else {
                BookContent bookContent = null;
                if (product.getPath() != null)
                    bookContent = new TaldeDorFile(product, product.getPath(), product.getMimeType(), null);
                else if (product.getDownloadLink() != null)
                    bookContent = new EncryptedBook(product, product.getDownloadLink(), product.getMimeType(), null);

                if (bookContent != null) {
                    // With localOnly the cover is read from the book content through
                    // getCoverImage; otherwise the cover already parsed into the book's metadata
                    // is used.
                    coverBytes = localOnly ? bookContent.getCoverImage() : (byte[]) bookContent.metadata.cover;
                }
            }

            // An empty array counts as no cover. The bytes are saved through createFrontCover even
            // without a view, but they are decoded only when a view exists, so a loader without a
            // view returns null after fetching.
            if (coverBytes != null && coverBytes.length != 0) {
                product.createFrontCover(coverBytes);
                if (coverView != null)
                return BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length);
            }
        } catch (IOException e) {
            // no cover available
        } catch (OutOfMemoryError | RuntimeException e) {
            // no cover available
        }

        return null;
    }

    @Override
    public final void onPostExecute(Bitmap result) {
        // The cast unboxes the view's tag to long. If the view has since been tagged with a
        // different product id, this result is discarded.
        if (this.coverView != null && product != null && result != null && (long) coverView.getTag() == product.getProductId())
        this.coverView.setImageBitmap(result);
    }
}
