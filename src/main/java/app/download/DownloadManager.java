/*
 * Keeps one process-wide FIFO of DownloadTask objects and runs at most one of them at a time.
 * enqueue adds a task for a record with a usable URL and calls startNext, which launches the head
 * of the queue when nothing is current. The finishing task removes itself from the queue and
 * clears current in its onPostExecute, then calls startNext again, so the queue drains one task
 * after another. Queue edits and the assignment of current happen while holding the lock on
 * instance. Part files, named from the product id and a segment index, sit beside the target file
 * and are summed to measure progress.
 */
package app.download;

import android.content.ContentValues;
import android.widget.Toast;

import com.taldedor.player.ApiClient;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.BasketProduct;
import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.utils.UserSession;

import app.callbacks.AppDatabase;
import app.data.db.NotificationDownloadDao;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/*

    Summary: Download queue manager
    Category: Data Structure

 */

public final class DownloadManager
{
    /**
     * The single shared manager. Every DownloadTask takes it as its manager, and its monitor is
     * the lock used for queue and current.
     */
    public final static DownloadManager instance = new DownloadManager();
    /**
     * Number of part files per download. DownloadTask.doInBackground resets it to 1 or 5 after
     * probing the server, and every loop over part files reads it at call time, so its value then
     * decides which part files are seen.
     */
    public static int segmentCount = 5;

    /**
     * DownloadTask objects in arrival order. A task stays here while it runs and leaves only in
     * its onPostExecute or in cancel.
     */
    public final LinkedList queue = new LinkedList();
    /**
     * The task now executing, or null when idle. It is set only by startNext and cleared by the
     * task's own onPostExecute.
     */
    public DownloadTask current;

    /**
     * Called after each enqueue and after each finished task; while a task is current the call
     * does nothing.
     */
    public final void startNext()
    {
        synchronized (instance)
        {
            if (current == null && !queue.isEmpty())
            {
                // The head is read, not removed, so enqueue's duplicate check also sees the
                // running task.
                current = (DownloadTask) queue.getFirst();
                // The task is removed from the queue before current is cleared, so startNext never
                // executes the same AsyncTask twice, which AsyncTask would reject.
                current.executeOnExecutor(ApiClient.executor, (Void[]) null);
            }
        }
    }

    /**
     * Setting resultCode to 2 first matters: doInBackground only folds segment results while it is
     * still -1, so after the interrupted segment threads end, 2 is the code published and stored
     * as the record's status.
     */
    public final void pause()
    {
        DownloadTask task = current;
        if (task != null)
        {
            task.resultCode = 2;
            if (task.segments != null)
            {
                for (int i = 0; i < DownloadManager.segmentCount; i++)
                    task.segments[i].interrupt();
            }
        }
    }

    /**
     * Missing part files count as 0. Example: with segmentCount 5 and parts of 100 and 100 bytes
     * and no others, the result is 200.
     */
    public static int getDownloadedBytes(Download download)
    {
        int downloadedBytes = 0;
        for (int i = 0; i < DownloadManager.segmentCount; i++)
            downloadedBytes += (DownloadManager.getPartFile(download, i).exists() ? DownloadManager.getPartFile(download, i).length() : 0);
        return downloadedBytes;
    }

    /**
     * Example: product 42, index 3 gives <target dir>/42_temp3.tmp. The name depends only on
     * product id and index, so a restarted download finds the parts an earlier run left behind.
     */
    public static File getPartFile(Download download, int index)
    {
        String path = download.getFile().getParent();
        return new File(path + "/" + download.productId + "_temp" + index + ".tmp");
    }

    public final void enqueue(Download download)
    {
        // String.matches needs the whole string to match, so only a URL that is exactly "#" or
        // empty is rejected here, along with a null record or URL; all of these fall through to
        // the long error toast.
        if (download != null && download.downloadUrl != null && !download.downloadUrl.matches("#") && !download.downloadUrl.matches(""))
        {
            synchronized (instance)
            {
                // A product already queued or running is dropped without a toast.
                for (int i = 0; i < queue.size(); i++)
                    if (((DownloadTask) queue.get(i)).download.productId == download.productId)
                        return;

                DownloadTask task = new DownloadTask(download);
                queue.add(task);
                // Called while holding the same monitor startNext takes; Java monitors are
                // reentrant, so this does not block.
                startNext();

                // Another download is running, so this one waits in the queue
                if (task != current)
                {
                    // Only a task left behind the current one gets status 8 here; a task that
                    // became current reports its status through onProgressUpdate instead.
                    task.download.status = 8;
                    task.download.updateStatus();
                    PlayerApp.showToast(Toast.LENGTH_LONG, PlayerApp.context.getString(R.string.shop_msg_download_status_queue));
                }
                return;
            }
        }

        PlayerApp.showLongToast(R.string.shop_err_link_not_exist);
    }

    public final void cancel(long id)
    {
        DownloadTask task = current;
        // A download that is not running leaves the queue, and its record and part files end as a
        // cancelled running one's do. The running task is left alone.
        if (task == null || task.download.productId != id)
        {
            NotificationDownloadDao db = new NotificationDownloadDao();
            // The record comes from the database, not from a queued task, so a stored download
            // that is not in the queue can also be cancelled by id; with no record, only the queue
            // is pruned.
            Download download = db.getDownload(id);
            synchronized (instance)
            {
                for (int i = 0; i < queue.size(); i++)
                    if (((DownloadTask) queue.get(i)).download.productId == id)
                        queue.remove(i);
            }
            if (download != null)
            {
                download.status = 4;
                download.updateStatus();
                DownloadTask.deleteDownload(download);
            }
        }
        else
        {
            // resultCode 4 makes doInBackground skip merging and publish 4, and onPostExecute then
            // deletes the files once more for status 4.
            task.resultCode = 4;
            if (task.segments != null)
            {
                for (int i = 0; i < DownloadManager.segmentCount; i++)
                    task.segments[i].interrupt();
            }
            DownloadTask.deleteDownload(task.download);
        }
    }

    /**
     * Acts only when nothing is running: each stored record with status 0 or 1 is rewritten to 3
     * and saved.
     */
    public final void pauseAll()
    {
        if (current == null)
        {
            NotificationDownloadDao db = new NotificationDownloadDao();
            ArrayList<Download> list = db.getDownloads();

            for (Download download : list)
            {
                if (download.status == 1 || download.status == 0)
                {
                    download.status = 3;
                    download.updateStatus();
                }
            }
        }
    }

    /**
     * Inserts a row into the download table only when no record exists for the product id. The new
     * row starts at status 0 with path <user dir>/<productId>.tmp, which is the target file whose
     * directory also holds the part files.
     */
    public static void addDownloadRecord(final BasketProduct basketProduct)
    {
        String filePath = PlayerApp.getUserDir() + "/" + basketProduct.getProductId() + ".tmp";
        NotificationDownloadDao db = new NotificationDownloadDao();
        String userId = UserSession.getUserId();
        synchronized (db)
        {
            if (db.getDownload(basketProduct.getProductId()) == null)
            {
                // AppDatabase.database is used directly below, so the database must be opened
                // first.
                AppDatabase.open();
                ContentValues values = new ContentValues();
                values.put("product_id", Long.valueOf(basketProduct.getProductId()));
                values.put("content_id", Long.valueOf(basketProduct.getContentId()));
                values.put("format_id", Integer.valueOf(basketProduct.getFormatId()));
                values.put("user_id", userId);
                values.put("title", basketProduct.getName());
                values.put("size", Integer.valueOf(basketProduct.getFileSize()));
                values.put("status", Integer.valueOf(0));
                values.put("path", filePath);
                values.put("cover_link", basketProduct.getCoverLink());
                values.put("attributes", basketProduct.getAttributesJson().toString());
                values.put("url", basketProduct.getDownloadLink());
                AppDatabase.database.insert("download", null, values);
                db.getDownload(basketProduct.getProductId());
            }
        }
    }

}
