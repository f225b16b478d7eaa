/*
 * Holds one download record with its status codes, and sends status reads and writes through
 * NotificationDownloadDao and LocalProductDao. Progress is kept in bytes and changed only through
 * synchronized methods, and getStatusString turns a status code into a shaped label or a "progress
 * / total KB" text. A product already stored locally reads as complete: getStatus and
 * getDownloadStatus both check LocalProductDao before they use the stored status. updateStatus
 * writes the current status field, so set the field first; reloadStatus reads the field back from
 * the store.
 */
package com.taldedor.player.data_access.structure;

import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import app.data.db.LocalProductDao;
import app.data.db.NotificationDownloadDao;

import java.io.File;

public class Download {
    public static final int STATUS_START = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_INTERRUPTED = 3;
    public static final int STATUS_CANCELED = 4;
    public static final int STATUS_COMPLETE = 5;
    public static final int STATUS_NOT_FREE_SPACE = 7;
    public static final int STATUS_WAITING = 8;
    public static final int STATUS_NOT_IN_RANGE = 9;

    public int id;
    public long productId;
    public String userId;
    public String downloadUrl;
    public String path;
    public String coverLink;
    public String title;
    public String subTitle;
    public int size;
    /**
     * Byte count. It changes only under this object's lock, in addProgress and setProgress.
     */
    private int progress;
    public int status;
    public int contentId;
    public int formatId;
    public String attributes;

    public String getCoverLink() {
        return coverLink;
    }

    public File getFile() {
        return new File(path);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Integer division truncates, so 1536 bytes gives 1 KB.
     */
    public int getProgressKB() {
        return progress / 1024;
    }

    public static Download get(long productId) {
        NotificationDownloadDao dao = new NotificationDownloadDao();
        return dao.getDownload(productId);
    }

    public int getSize() {
        return size;
    }

    /**
     * A locally present product overrides whatever status is held in memory.
     */
    public int getStatus() {
        if (LocalProductDao.hasProduct(productId))
            return Download.STATUS_COMPLETE;
        return status;
    }

    /**
     * The argument chooses the label, but the numbers come from this object's progress and size.
     * For example, DOWNLOADING with progress 2048 and size 10240 gives "2 / 10 KB". START,
     * WAITING, NOT_FREE_SPACE and NOT_IN_RANGE give an empty string.
     */
    public String getStatusString(int status) {

        if (status == STATUS_COMPLETE)
            return PersianUtils.getShapedResourceText(R.string.player_lbl_status_downloaded);
        if (status == STATUS_CANCELED)
            return PersianUtils.getShapedResourceText(R.string.public_lbl_cancel);

        if (status == STATUS_PAUSED
                || status == STATUS_INTERRUPTED
                || status == STATUS_DOWNLOADING) {

            return getProgressKB() + " / " + getTotalKB() + " KB";
        }
        return "";
    }

    public int getTotalKB() {
        return size / 1024;
    }

    public void updateStatus() {
        NotificationDownloadDao dao = new NotificationDownloadDao();
        // Persists the in-memory status field, keyed by user and product.
        dao.updateDownloadStatus(userId, productId, status);
    }

    public void reloadStatus() {
        // get returns whatever dao.getDownload gives; if that is null, reading .status throws
        // NullPointerException.
        status = get(productId).status;
    }

    public void addProgress(int value) {
        // The lock makes the read-add-write atomic, so concurrent chunk updates are not lost.
        synchronized (this) {
            progress += value;
        }
    }

    public void setProgress(int value) {
        synchronized (this) {
            progress = value;
        }
    }


    public static void setDownloadStatus(String userId, long productId, int downloadStatus) {
        NotificationDownloadDao dao = new NotificationDownloadDao();
        dao.updateDownloadStatus(userId, productId, downloadStatus);
    }

    /**
     * Checks in order: the stored row (whose getStatus itself defers to a local product), then a
     * local product with no row, else START.
     */
    public static int getDownloadStatus(long productId) {
        NotificationDownloadDao dao = new NotificationDownloadDao();

        Download download = dao.getDownload(productId);
        if (download != null)
            return download.getStatus();

        if (LocalProductDao.hasProduct(productId))
            return Download.STATUS_COMPLETE;
        return Download.STATUS_START;
    }
}
