/*
 * An AsyncTask with two modes chosen by the constructor, which reuses its generic Object fields
 * for different data in each mode. In mode 0 it turns a downloaded ad bitmap into a nine-patch
 * drawable in the background, stores it in AdBannerHolder's cache, and shows it on the main thread
 * if the ImageView's tag is unchanged. In mode 1 it opens a LocalProduct as a book in the
 * background; on the main thread it sets that book on a ReadActivity obtained from the payload and
 * refreshes it, or shows an error toast and finishes the activity.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.appcompat.view.menu.ApiStateListener;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.ReadActivity;
import com.taldedor.player.data_access.structure.LocalProduct;

import app.reader.TaldeDorFile;
import app.reader.BookContent;
import app.reader.EncryptedBook;

import ir.ac.samt.bookreader.R;

import java.io.IOException;

import ua.anatolii.graphics.ninepatch.NinePatchChunk;

public final class NinePatchLoadTask extends AsyncTask {

    public Object input;
    public Object payload;
    public Object result;
    public Object error;
    public Object target;
    /**
     * Set to 0 by the banner constructor and 1 by the no-argument one; doInBackground and
     * onPostExecute branch on it.
     */
    public final int mode;

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0:
                Object[] voids = params;
                Context context = (Context) input;
                Bitmap bitmap = (Bitmap) payload;
                String url = (String) result;
                NinePatchDrawable ninePatchDrawable = NinePatchChunk.create9PatchDrawable(context, bitmap, "", AdBannerHolder.density);
                AdBannerHolder.drawableCache.put(url, ninePatchDrawable);
                // Reschedules the shared dismissTask 15 seconds ahead, as AdBannerHolder does on a
                // cache hit.
                AdBannerHolder.handler.removeCallbacks(AdBannerHolder.dismissTask);
                AdBannerHolder.handler.postDelayed(AdBannerHolder.dismissTask, 15000L);
                return ninePatchDrawable;
            default:
                Object[] voidsParam = params;
                // Mode 1 reads input, target and payload, which the no-argument constructor leaves
                // unset, so they must be assigned before execute.
                byte[] hash = (byte[]) input;
                LocalProduct product = (LocalProduct) target;
                if (product != null) {
                    try {
                        String localPath = product.getPath();
                        String downloadLink = product.getDownloadLink();
                        String mimeType = product.getMimeType();
                        // A local path takes precedence over a download link; with neither, result
                        // and error both stay null and the post step shows the generic
                        // invalid-format message.
                        if (localPath != null)
                            result = new TaldeDorFile(product, localPath, mimeType, hash);
                        else if (downloadLink != null)
                            result = new EncryptedBook(product, downloadLink, mimeType, hash);
                    } catch (IOException e) {
                        error = e;
                    } catch (RuntimeException e) {
                        error = e;
                    } catch (OutOfMemoryError e) {
                        // An OutOfMemoryError leaves error null, so this case also ends in the
                        // generic message.
                        e.getMessage();
                        e.fillInStackTrace();
                    }
                }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        switch (mode) {
            case 0:
                NinePatchDrawable drawable = (NinePatchDrawable) (o);
                Object tag = error;
                ImageView imageView = (ImageView) target;
                // Reference comparison with the tag captured when the bitmap arrived; a view that
                // was rebound in between keeps its newer image.
                if (tag == imageView.getTag()) {
                    imageView.setBackgroundResource(R.drawable.shadow_box);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageDrawable(drawable);
                }
                break;
            default:
                Void voidValue = (Void) o;
                ApiStateListener callback = (ApiStateListener) payload;
                Exception exception = (Exception) error;
                if (exception == null && result != null) {
                    BookContent book = (BookContent) result;
                    ReadActivity readActivity = (ReadActivity) callback.b;
                    readActivity.book = book;
                    readActivity.refreshContent();
                } else {
                    String message;
                    if (exception != null && exception.getMessage() != null)
                        message = ((Exception) error).getMessage();
                    else
                        message = PlayerApp.context.getString(R.string.player_err_invalid_file_format);
                    PlayerApp.showToast(1, message);
                    ((ReadActivity) callback.b).finish();
                }
        }
    }


    public NinePatchLoadTask() {
        mode = 1;
    }

    /**
     * In this mode result holds the URL and error holds the view tag captured when the bitmap
     * arrived.
     */
    public NinePatchLoadTask(Context context, Bitmap bitmap, String url, Object tag, ImageView imageView) {
        mode = 0;
        input = context;
        payload = bitmap;
        result = url;
        error = tag;
        target = imageView;
    }

}
