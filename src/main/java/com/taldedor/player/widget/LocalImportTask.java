/*
 * Imports book and media files from the device into the local product library, either as a
 * background batch or through static helpers other code can call directly. doInBackground feeds
 * each path to importFile, which finds an existing record or builds, inserts and caches a new
 * LocalProduct; importDownload does the same for a finished Download. Progress goes to
 * progressHolder as each file finishes, and progressFragment brackets the run with start and stop.
 * The caller must set products, progressHolder and progressFragment before execute, since the task
 * never creates them.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.RequestHandler;
import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.utils.UserSession;

import app.callbacks.AppDatabase;
import app.data.db.LocalProductDao;
import app.dialog.ProgressViewsDialog;
import app.reader.TaldeDorFile;
import app.reader.BookContent;
import analytics.AnalyticsTracker;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

public final class LocalImportTask extends AsyncTask {
    public ProgressViewsDialog progressHolder;
    /**
     * Receives every product the batch imports or finds; it is appended to from the background
     * thread.
     */
    public ArrayList products;
    public Activity activity;
    public RequestHandler progressFragment;
    /**
     * Counts every path tried, imported or not; it drives the progress fraction and is the task's
     * result.
     */
    public int processedCount;
    /**
     * Counts only paths that produced a product; onPostExecute reads it to decide on the toast.
     */
    private int importedCount;

    /**
     * Turns a Download into a local product in one of three ways. It reuses the stored product
     * when the file is on disk and its id is known; otherwise it updates the product whose abn
     * matches the file's sizeBytes; otherwise it inserts a new one. Returns null only when the
     * insert fails.
     */
    public static LocalProduct importDownload(Download download) throws FileNotFoundException, UnsupportedEncodingException, MalformedURLException {
        LocalProductDao localProductDao = new LocalProductDao();
        // The file is opened up front because its sizeBytes, author and cover feed the second and
        // third branches.
        BookContent bookContent = new TaldeDorFile(null, download.path, null, null);
        LocalProduct product = null;
        if (new File(download.path).exists() && LocalProductDao.hasProduct(download.productId)) {
            product = localProductDao.getProduct(download.productId, true);
        } else if (localProductDao.getProductByAbn(bookContent.sizeBytes) != null) {
			product = localProductDao.getProductByAbn(bookContent.sizeBytes);
			product.setProductId(download.productId);
			product.setName(download.title);
			product.setSubTitle(download.subTitle);
			product.setAuthor(bookContent.getAuthorText());
			product.setContentId(download.contentId);
			product.setFormatId(download.formatId);
			product.createFrontCover(bookContent.getCoverImage());
			product.setPath(download.path);
			product.setKey("");
			product.setActivationType(LocalProduct.ActivationType.UnKnown);
			product.setAttributes(download.attributes);
			LocalProductDao.updateProduct(product);
        } else {
            product = new LocalProduct();
            product.setProductId(download.productId);
            product.setName(download.title);
            product.setSubTitle(download.subTitle);
            product.setAuthor(bookContent.getAuthorText());
            product.setContentId(download.contentId);
            product.setFormatId(download.formatId);
            product.setUserId(UserSession.getUserId());
            // Only .ava books carry a book id; a PDF, EPUB or media file reads 0, and abn is unique
            // per user, so such a file takes its product id as the online products do.
            product.setAbn(bookContent.sizeBytes != 0 ? bookContent.sizeBytes : download.productId);
            product.createFrontCover(bookContent.getCoverImage());
            product.setPath(download.path);
            product.setKey("");
            product.setActivationType(LocalProduct.ActivationType.UnKnown);
            product.setCreateDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            product.setLastReadDate("");
            product.setAttributes(download.attributes);
            // insertProduct returns -1 on failure; only a stored product is added to the cache and
            // returned.
            if (localProductDao.insertProduct(product) == -1) {
                product = null;
            } else {
                LocalProductDao.cacheProduct(product);
            }
        }

        // The analytics post runs only on the main thread, so calls made from doInBackground post
        // nothing per file; onPostExecute posts once for the batch.
        if (product != null && Looper.myLooper() == Looper.getMainLooper()) {
            AnalyticsTracker.getInstance().post(0, null);
        }
        return product;
    }

    /**
     * Returns the library product for a file path, creating it if needed, or null when the
     * extension is not recognised or the insert fails. PDF, EPUB, MP3, MP4 and MKV files are
     * matched by path; other files are matched by ids read from the file itself.
     */
    public static LocalProduct importFile(String str) throws FileNotFoundException, UnsupportedEncodingException, MalformedURLException {
        LocalProduct localProduct = null;
        LocalProductDao localProductDao = new LocalProductDao();
        if (ProductFormatType.isExtensionValuables(str)) {
            ProductFormatType productFormatType = ProductFormatType.get(str);
            if (productFormatType == ProductFormatType.TEXT_PDF || productFormatType == ProductFormatType.TEXT_EPUB || productFormatType == ProductFormatType.AUDIO_MP3 || productFormatType == ProductFormatType.VIDEO_MP4 || productFormatType == ProductFormatType.VIDEO_MKV) {
                AppDatabase.open();
                // A row owned by the current user or by user '0' counts as already imported, so
                // the same path is not added again for that user.
                Cursor query = AppDatabase.database.query("product", localProductDao.columns, "path=? AND user_id in(?,'0')", new String[]{str, String.valueOf(UserSession.getUserId())}, null, null, null);
                LocalProduct localProduct2 = query.moveToFirst() ? LocalProductDao.productFromCursor(query) : null;
                query.close();
                if (localProduct2 == null) {
                    BookContent bookContent = new TaldeDorFile(null, str, null, null);
                    try {
                        // files without embedded metadata get a random negative id
                        int nextInt = new Random().nextInt();
                        if (nextInt > 0) {
                            nextInt = -nextInt;
                        }

                        // The extension text is stripped to give a display name, so "story.mp3"
                        // becomes "story".
                        String replace = new File(str).getName().replace(".pdf", "").replace(".epub", "").replace(".mp3", "").replace(".mp4", "").replace(".mkv", "");
                        localProduct = new LocalProduct();
                        localProduct.setAbn((long) nextInt);
                        localProduct.setProductId((long) nextInt);
                        localProduct.setContentId(nextInt);
                        localProduct.setFormatId(productFormatType.getId());
                        localProduct.setUserId(UserSession.getUserId());
                        localProduct.setName(replace);
                        localProduct.setSubTitle(bookContent.getTrackTitle());
                        localProduct.setAuthor(bookContent.getAuthorText());
                        localProduct.setPath(str);
                        localProduct.setKey("");
                        localProduct.setActivationType(LocalProduct.ActivationType.UnKnown);
                        localProduct.setLastReadPage(0);
                        localProduct.setLastReadSentence(0);
                        localProduct.setLastAudioTimePos(0);
                        localProduct.setCreateDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                        localProduct.setLastReadDate("");

                        // These formats may have no cover, so the cover is set only when one was
                        // read.
                        byte[] coverImage = bookContent.getCoverImage();
                        if (coverImage != null) {
                            localProduct.createFrontCover(coverImage);
                        }

                        if (localProductDao.insertProduct(localProduct) == -1) {
                            localProduct2 = null;
                        } else {
                            LocalProductDao.cacheProduct(localProduct);
                            localProduct2 = localProduct;

                        }
                    } catch (Exception e) {
                        // An exception returns null, so an unsaved product is never returned.
                        localProduct2 = null;
                        e.printStackTrace();
                    }
                }
                localProduct = localProduct2;
            } else {
                BookContent bookContent = new TaldeDorFile(null, str, null, null);
                // Files above version 4 are keyed by a product id equal to sizeBytes; older ones
                // are keyed by abn and leave the product id unset.
                if (BookContent.isVersionAbove4(bookContent.name)) {
                    localProduct = localProductDao.getProduct(bookContent.sizeBytes, true);
                    if (localProduct == null) {
                        localProduct = new LocalProduct();
                        localProduct.setProductId(bookContent.sizeBytes);
                        localProduct.setAbn(bookContent.sizeBytes);
                        // The content id is the negated magnitude of sizeBytes cast to int, e.g.
                        // 1500 gives -1500.
                        localProduct.setContentId((int) (-Math.abs(bookContent.sizeBytes)));
                        localProduct.setFormatId(productFormatType.getId());
                        localProduct.setUserId(UserSession.getUserId());
                        localProduct.setName(bookContent.trackName);
                        localProduct.setSubTitle(bookContent.getTrackTitle());
                        localProduct.setAuthor(bookContent.getAuthorText());
                        localProduct.setPath(str);
                        localProduct.setKey("");
                        localProduct.setActivationType(LocalProduct.ActivationType.UnKnown);
                        localProduct.setLastReadPage(0);
                        localProduct.setLastReadSentence(0);
                        localProduct.setLastAudioTimePos(0);
                        localProduct.setCreateDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                        localProduct.setLastReadDate("");
                        localProduct.createFrontCover(bookContent.getCoverImage());

                        if (localProductDao.insertProduct(localProduct) == -1) {
                            localProduct = null;
                        } else {
                            LocalProductDao.cacheProduct(localProduct);
                        }
                    }
                } else {
                    localProduct = localProductDao.getProductByAbn(bookContent.sizeBytes);
                    if (localProduct == null) {
                        localProduct = new LocalProduct();
                        localProduct.setAbn(bookContent.sizeBytes);
                        localProduct.setContentId((int) (-Math.abs(bookContent.sizeBytes)));
                        localProduct.setFormatId(productFormatType.getId());
                        localProduct.setUserId(UserSession.getUserId());
                        localProduct.setName(bookContent.trackName);
                        localProduct.setSubTitle(bookContent.getTrackTitle());
                        localProduct.setAuthor(bookContent.getAuthorText());
                        localProduct.setPath(str);
                        localProduct.setKey("");
                        localProduct.setActivationType(LocalProduct.ActivationType.UnKnown);
                        localProduct.setLastReadPage(0);
                        localProduct.setLastReadSentence(0);
                        localProduct.setLastAudioTimePos(0);
                        localProduct.setCreateDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                        localProduct.setLastReadDate("");
                        localProduct.createFrontCover(bookContent.getCoverImage());
                        if (localProductDao.insertProduct(localProduct) == -1) {
                            localProduct = null;
                        } else {
                            LocalProductDao.cacheProduct(localProduct);
                        }
                    }
                }
            }
        }
        if (localProduct != null && Looper.myLooper() == Looper.getMainLooper()) {
            AnalyticsTracker.getInstance().post(0, null);
        }
        return localProduct;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        // The task is run with a single ArrayList of path strings as its first parameter.
        ArrayList arrayList = ((ArrayList[]) objArr)[0];
        int size = arrayList.size();
        this.processedCount = 0;
        this.importedCount = 0;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            // Failures are caught per file, so an IOException or an out-of-memory error only skips
            // that path and the loop goes on.
            try {
                LocalProduct importFile = importFile((String) it.next());
                if (importFile != null) {
                    this.products.add(importFile);
                    this.importedCount++;
                }
            } catch (IOException e) {
				e.getMessage();
				e.fillInStackTrace();
			} catch (OutOfMemoryError e) {
				e.getMessage();
				e.fillInStackTrace();
			}
            // Progress is published after every path, successful or not, as total and done counts;
            // it runs only inside the loop, so the total passed on is never zero.
            this.processedCount++;
            publishProgress(new Integer[]{Integer.valueOf(size), Integer.valueOf(this.processedCount)});
        }
        return Integer.valueOf(this.processedCount);
    }

    @Override
    public final void onPostExecute(Object obj) {
        // num is the processedCount returned by doInBackground.
        Integer num = (Integer) obj;
        if (this.progressFragment != null) {
            this.progressFragment.stop();
        }
        // The toast appears only when at least one file was imported.
        if (num > 0 && this.importedCount > 0) {
            PlayerApp.showToast(1, this.activity.getString(R.string.player_msg_chosen_contents_added_to_local_library));
            AnalyticsTracker.getInstance().post(0, null);
        }
    }

    @Override
    public final void onPreExecute() {
        // progressFragment must be set before execute, since it is used here without a null check.
        this.progressFragment.start();
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        Integer[] numArr = (Integer[]) objArr;
        ProgressViewsDialog progressDialog2 = this.progressHolder;
        int intValue = numArr[0];
        int intValue2 = numArr[1];
        // The percentage is rounded down: 3 of 8 gives 300 / 8 = 37, shown as "37%" and "3/8".
        int i = (intValue2 * 100) / intValue;
        progressDialog2.progressBar.setProgress(i);
        progressDialog2.messageView.setText(i + "%");
        progressDialog2.detailView.setText(intValue2 + "/" + intValue);
    }
}
