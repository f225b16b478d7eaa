/*
 * Runs one download in the background: it checks free space, probes whether the server honours
 * byte ranges, starts one SegmentDownloader thread per part, waits for all of them, folds their
 * results into one resultCode and concatenates the parts into the target file. Each status change
 * goes through publishProgress to onProgressUpdate on the main thread, which writes it to the
 * record, sends an event to DownloadService and updates a notification. onPostExecute then renames
 * and imports a finished file or reports the failure, removes the task from the manager's queue
 * and starts the next one. Segment threads report byte progress through ProgressNotifier objects
 * that throttle it to about one update per second.
 */
package app.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.DownloadsActivity;
import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.widget.LocalImportTask;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;

import app.data.db.LocalProductDao;
import app.data.db.NotificationDownloadDao;
import app.notification.NotificationHelper;
import app.service.DownloadService;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Date;

public final class DownloadTask extends AsyncTask<Void, Integer, Void>
{
    /**
     * Always DownloadManager.instance; onPostExecute locks it to edit the queue and the current
     * slot.
     */
    public final DownloadManager manager;

    public final Download download;

    // Result code of the whole download, -1 while it is not decided yet
    public int resultCode = -1;

    /**
     * Holds an IOException from one of the segments; when the network is up, onProgressUpdate for
     * status 3 uses it to choose between the missing-link message (and deleting the record) and
     * the incorrect-download message.
     */
    public IOException lastError;

    /**
     * Time of the last forwarded progress update, starting at construction. All per-segment
     * notifiers read and write this one field from their own threads, so the throttle applies
     * across segments.
     */
    public long lastUpdateTime = new Date().getTime();
    /**
     * The mode-0 notifier that actually publishes; the per-segment mode-1 notifiers call it after
     * throttling.
     */
    public final ProgressNotifier progressNotifier = new ProgressNotifier(this, 0);
    /**
     * One thread per part. It is null before the segments start and after merging, which keeps
     * pause and cancel from interrupting threads that are gone.
     */
    public SegmentDownloader segments[];

    /**
     * Publishes status 1 only while the task runs and no result is set, so late segment progress
     * cannot overwrite a status published for pause, cancel or the final code.
     */
    public static void publishRunningProgress(final DownloadTask task)
    {
        if (task.getStatus() == Status.RUNNING && task.resultCode == -1)
            task.publishProgress(1);
    }

    public DownloadTask(final Download download)
    {
        super();
        this.manager = DownloadManager.instance;
        this.download = download;
    }

    /**
     * A part or target file that does not exist is just skipped, since File.delete returns false
     * for it.
     */
    public static void deleteDownload(final Download download)
    {
        for (int i = 0; i < DownloadManager.segmentCount; i++)
            DownloadManager.getPartFile(download, i).delete();

        download.getFile().delete();
    }


    @Override
    public final Void doInBackground(final Void... params)
    {
        if (download == null)
            return null;

        // Calculate the downloaded bytes and saving to progress field
        int downloadedBytes = DownloadManager.getDownloadedBytes(download);
        // Progress resumes from the bytes already on disk in the part files.
        download.setProgress(downloadedBytes);

        // Maybe the file has beed deleted, so that we must delete its file segments
        if (downloadedBytes == 0)
            deleteDownload(download);

        // checking free space
        long requiredSpace = download.getSize() * 2L;
        // Twice the size covers the merge, when the part files and the growing target file exist
        // together; bytes already downloaded are subtracted. Example: a 100 MB file with 30 MB in
        // parts needs 170 MB.
        requiredSpace -= downloadedBytes;

        long avaliableSpace = 0;

        String cardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        StatFs stat = new StatFs(cardPath);

        long avaliableBlocks = stat.getAvailableBlocks();

        // Converted to MB step by step with integer division. Example: 4096-byte blocks give 4 KB
        // each; 256000 free blocks give 1,024,000 KB, then 1000 MB. requiredSpace is truncated to
        // whole MB below and must be strictly smaller.
        avaliableSpace = stat.getBlockSize() / 1024;
        avaliableSpace *= avaliableBlocks;
        avaliableSpace = avaliableSpace / 1024; //MB
        requiredSpace /= 1048576; //MB

        if (avaliableSpace > requiredSpace)
        {
            // Status 0 makes onProgressUpdate build the download notification.
            publishProgress(0);

            // Set to 1 before the probe, so an exception during the probe leaves a single segment.
            DownloadManager.segmentCount = 1;
            try
            {
                // Check whether the server supports range requests
                URL url = new URL(download.downloadUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("HEAD");
                urlConnection.setRequestProperty("UserAgent", AppSettings.getInstance().getUserAgent());
                urlConnection.setConnectTimeout(60000);
                urlConnection.setReadTimeout(60000);
                // Asks for only the first byte. A 206 reply with a length of exactly 1 means
                // ranges are honoured and the file is split into 5 parts; any other reply uses 1.
                String range = "bytes=0-0";
                urlConnection.setRequestProperty("Range", range);
                urlConnection.setDoInput(true);
                urlConnection.connect();
                if (urlConnection.getResponseCode() == 206 && urlConnection.getContentLength() == 1)
                    DownloadManager.segmentCount = 5;
                else
                    DownloadManager.segmentCount = 1;
                urlConnection.disconnect();
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }

            segments = new SegmentDownloader[DownloadManager.segmentCount];

            for (int i = 0; i < DownloadManager.segmentCount; i++)
            {
                // Each segment gets its own mode-1 notifier, but all of them share this task's
                // lastUpdateTime.
                ProgressNotifier listener = new ProgressNotifier(this, 1);
                SegmentDownloader segment = new SegmentDownloader();
                segment.resultCode = -1;
                segment.download = download;
                segment.index = i;
                segment.listener = listener;
                segments[i] = segment;
                segments[i].start();
            }

            try
            {
                // If this thread is itself interrupted while waiting, waiting stops and the
                // segment results are read as they stand.
                for (int i = 0; i < DownloadManager.segmentCount; i++)
                    if (segments[i].getState() != Thread.State.TERMINATED)
                        segments[i].join();
            }
            catch (final InterruptedException e)
            {
                e.printStackTrace();
            }

            // The first segment, in index order, with code 3 or 9 decides the result while
            // resultCode is still -1, and a 9 also ends the scan. Example: segment codes 5, 3, 9
            // give 3; codes 5, 9, 3 give 9. A code of 2 or 4 already set by pause or cancel is
            // kept.
            for (int i = 0; i < DownloadManager.segmentCount; i++)
            {
                SegmentDownloader segment = segments[i];

                // Keep the error of a failed segment
                if (segment.error != null)
                    lastError = segment.error;

                // If no result has been decided yet, then we must set the result code
                if (resultCode == -1)
                {
                    // A failed segment fails the whole download
                    if (segment.resultCode == 3)
                        resultCode = 3;

                    if (segment.resultCode == 9)
                    {
                        resultCode = 9;
                        break;
                    }
                }
            }

            // No segment failed and nothing stopped the task, so the download counts as complete.
            if (resultCode == -1)
                resultCode = 5;

            // Published before onPostExecute runs, because onPostExecute branches on
            // download.status, which onProgressUpdate sets from this code.
            publishProgress(resultCode);

            try
            {

                // If download was successfull ...
                if (resultCode == 5)
                {
                    // Delete a possible downloaded file with same name
                    if (download.getFile().exists())
                        download.getFile().delete();

                    // Create new download file
                    File mainFile = download.getFile();
                    // FileOutputStream creates or truncates the target file, and each part is
                    // appended at the current end (mainChannel.size()), so the result is part 0
                    // followed by part 1 and so on.
                    FileChannel mainChannel = new FileOutputStream(mainFile)
                            .getChannel();

                    try
                    {
                        // Put all downloaded segments into it
                        for (int i = 0; i < DownloadManager.segmentCount; i++)
                        {
                            File partFile = DownloadManager.getPartFile(download, i);

                            if (partFile.exists())
                            {
                                FileChannel partChannel = new FileInputStream(partFile).getChannel();
                                try
                                {
                                    mainChannel.transferFrom(partChannel, mainChannel.size(), partChannel.size());
                                }
                                finally
                                {
                                    partChannel.close();
                                }

                                // Then delete it
                                partFile.delete();
                            }
                        }
                    }
                    finally
                    {
                        mainChannel.close();
                    }
                }
            }
            catch (final IOException e)
            {
                // A failed merge is reported as 7, the same code as missing space, so
                // onPostExecute shows the free-space message.
                resultCode = 7;
                publishProgress(resultCode);
                e.printStackTrace();
            }
            segments = null;
            return null;
        }
        else
        {
            // Not enough free space
            resultCode = 7;
            publishProgress(resultCode);
            return null;
        }
    }

    /**
     * Runs on the main thread after the last onProgressUpdate. Statuses 2 and 3 match no branch
     * below, so their record and part files are kept.
     */
    @Override
    public final void onPostExecute(final Void aVoid)
    {
        // 22990501 is the same notification id used by the cover target and by the cancels in
        // onProgressUpdate.
        if (NotificationHelper.notificationManager != null)
            NotificationHelper.notificationManager.cancel(22990501);

        NotificationDownloadDao downloadDao = new NotificationDownloadDao();

        if (download.status == 5)
        {
            // The merged file is renamed to <user dir>/<title><productId>.<ext>; if that rename
            // fails, it falls back to <productId>.<ext>, and path is set to the fallback whether
            // or not that second rename succeeds.
            String filePath = PlayerApp.getUserDir() + "/" + download.title + download.productId + "." + ProductFormatType.getExtension(download.formatId);
            File file = new File(filePath);
            if (!download.getFile().renameTo(file))
            {
                filePath = PlayerApp.getUserDir() + "/" + download.productId + "." + ProductFormatType.getExtension(download.formatId);
                file = new File(filePath);

                download.getFile().renameTo(file);
                download.path = filePath;
            }
            else download.path = filePath;

            try
            {
                // Import downloaded file
                if (LocalImportTask.importDownload(download) == null)
                {
                    if (!LocalProductDao.hasProduct(download.productId))
                    {
                        int nameStart = download.downloadUrl.lastIndexOf('/') + 1;
                        int nameEnd = download.downloadUrl.lastIndexOf('.');
                        if (nameEnd < nameStart)
                            nameEnd = download.downloadUrl.length();
                        String formatedTitle = download.downloadUrl.substring(nameStart, nameEnd);
                        filePath = PlayerApp.getUserDir() + "/" + formatedTitle + "." + ProductFormatType.getExtension(download.formatId);
                        file = new File(filePath);
                        if (!download.getFile().renameTo(file))
                        {
                            filePath = PlayerApp.getUserDir() + "/" + download.productId + "." + ProductFormatType.getExtension(download.formatId);
                            file = new File(filePath);

                            download.getFile().renameTo(file);
                            download.path = filePath;
                        }
                        else download.path = filePath;

                        LocalImportTask.importDownload(download);
                    }
                }

                // Fire download completed event
                if (!DownloadService.service.onDownloadEvent(4, download))
                    NotificationHelper.showDownload(download);
            }
            catch (final IOException e)
            {
                // An unreadable file removes both the database record and the files, so a new
                // attempt starts from nothing.
                PlayerApp.showToast(Toast.LENGTH_LONG, PersianUtils.getShapedResourceText(R.string.player_err_invalid_downloaded_file_format));

                DownloadService.service.onDownloadEvent(2, download);
                downloadDao.deleteDownload(download.productId);
                deleteDownload(download);
            }
            catch (final OutOfMemoryError e)
            {
                // Same cleanup as for an IOException, but no event is sent to the service.
                PlayerApp.showToast(Toast.LENGTH_LONG, PersianUtils.getShapedResourceText(R.string.player_err_invalid_downloaded_file_format));

                downloadDao.deleteDownload(download.productId);
                deleteDownload(download);
            }
        }
        else if (download.status == 7)
        {
            // The record and any part files are kept.
            PlayerApp.showToast(Toast.LENGTH_LONG, PersianUtils.getShapedResourceText(R.string.shop_err_not_free_space_for_download));
            DownloadService.service.onDownloadEvent(2, download);
        }
        else if (download.status == 9)
        {
            // A range or size mismatch discards the record and every part, since parts from the
            // old file cannot be reused.
            PlayerApp.showToast(Toast.LENGTH_LONG, PersianUtils.getShapedResourceText(R.string.shop_err_incorrect_downloaded));
            DownloadService.service.onDownloadEvent(2, download);
            downloadDao.deleteDownload(download.productId);
            deleteDownload(download);
        }
        else if (download.status == 4)
            deleteDownload(download);

        // current must be cleared before startNext, or startNext would see a running task and
        // start nothing. startNext takes the lock itself, so it is called after this block.
        synchronized (manager)
        {
            manager.queue.remove(this);
            if (manager.current == this)
                manager.current = null;
        }
        manager.startNext();
    }

    /**
     * Each published code becomes the record's status and is saved before the switch. Codes 0, 1,
     * 2, 3 and 4 map to service events 0, 1, 3, 2 and 2; codes 5, 7 and 9 are only stored and
     * handled in onPostExecute.
     */
    @Override
    public final void onProgressUpdate(final Integer... progress)
    {
        int statusId = progress[0];
        download.status = statusId;
        download.updateStatus();
        switch (statusId)
        {
            case 0:
                DownloadService.service.onDownloadEvent(0, download);

                Context context = PlayerApp.context;
                // Case 0 builds the download notification: it sets up the channel, a custom layout
                // with the title, a tap action that opens DownloadsActivity with the product id,
                // and a cover loaded into it.
                NotificationHelper.currentDownload = download;
                if (NotificationHelper.notificationManager == null)
                    NotificationHelper.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                int sdk = Build.VERSION.SDK_INT;
                // Notification channels exist only from API 26; the platform lets the same
                // "download" channel id be created again on each start.
                if (sdk >= 26)
                {
                    NotificationChannel channel = new NotificationChannel("download", context.getString(R.string.public_lbl_download), NotificationManager.IMPORTANCE_LOW);
                    channel.enableLights(true);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
                    NotificationHelper.notificationManager.createNotificationChannel(channel);
                }

                // The channel id passed to the builder is ignored below API 26.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "download");
                builder.setContentTitle(context.getString(R.string.shop_lbl_download_started));
                builder.setSmallIcon(android.R.drawable.stat_sys_download);
                Notification notification = builder.build();
                NotificationHelper.downloadNotification = notification;
                notification.flags = 16;
                notification.contentView = new RemoteViews(context.getPackageName(), R.layout.not_download);
                NotificationHelper.downloadNotification.contentView.setTextViewText(R.id.txtTitle, download.title);

                Intent intent = new Intent(context, DownloadsActivity.class);
                intent.putExtra("productId", download.productId);
                NotificationHelper.downloadNotification.contentIntent = PendingIntent.getActivity(context, 0, intent, (sdk >= 23 ? 67108864 : 0) | 0x8000000);

                // Load the cover into the notification
                Notification downloadNotification = NotificationHelper.downloadNotification;
                NotificationTarget target = new NotificationTarget(context, downloadNotification.contentView, R.id.imgBookCover, downloadNotification, 22990501);
                // Glide loads the cover asynchronously and posts the notification through the
                // target once the bitmap is ready; refreshNotification shows it now, without the
                // cover.
                Glide.with(context).load(download.getCoverLink()).asBitmap().into(target);
                NotificationHelper.refreshNotification();

                break;

            case 1:
                DownloadService.service.onDownloadEvent(1, download);
                NotificationHelper.refreshNotification();
                break;

            case 2:
                DownloadService.service.onDownloadEvent(3, download);
                NotificationHelper.refreshNotification();
                break;

            case 3:
                // With no network the connection message is shown first; the record is deleted
                // only when the network is up and a segment left an IOException.
                if (!AppUtils.isNetworkConnected())
                    PlayerApp.showToast(Toast.LENGTH_LONG, PersianUtils.getShapedResourceText(R.string.public_err_connection));
                else if (lastError != null)
                {
                    PlayerApp.showToast(Toast.LENGTH_LONG, PersianUtils.getShapedResourceText(R.string.shop_err_link_not_exist));
                    NotificationDownloadDao downloadDao = new NotificationDownloadDao();
                    downloadDao.deleteDownload(download.productId);
                }
                else PlayerApp.showToast(Toast.LENGTH_LONG, PersianUtils.getShapedResourceText(R.string.shop_err_incorrect_downloaded));
                DownloadService.service.onDownloadEvent(2, download);

                if (NotificationHelper.notificationManager != null)
                    NotificationHelper.notificationManager.cancel(22990501);
                break;
            case 4:
                DownloadService.service.onDownloadEvent(2, download);
                if (NotificationHelper.notificationManager != null)
                    NotificationHelper.notificationManager.cancel(22990501);
                break;
        }
    }
}
