/*
 * Runs one of two download actions for a shop product row, chosen by mode. Mode 0 cancels the
 * product's download in DownloadManager by its product id. Any other mode disables the row's
 * options and resume buttons. It then looks up the product's download record, and if none exists
 * it inserts a new row into the "download" table, built from the detail screen's content and the
 * product. Finally it hands the record to DownloadManager.enqueue. When the row has no detail
 * activity nothing is queued, but the buttons stay disabled.
 */
package com.taldedor.player.activity.fragment;

import android.content.ContentValues;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.data_access.structure.ShopProduct;
import com.taldedor.player.utils.UserSession;

import app.callbacks.AppDatabase;
import app.data.db.NotificationDownloadDao;
import app.download.DownloadManager;

public final class DownloadStartTask implements Runnable {

    public final int mode;
    public final ShopProductItem item;

    public DownloadStartTask(ShopProductItem shopProductItem, int i) {
        this.mode = i;
        this.item = shopProductItem;
    }

    @Override
    public final void run() {
        ShopProductItem shopProductItem;
        switch (mode) {
            case 0:
                DownloadManager.instance.cancel(this.item.product.getProductId());
                return;
            default:
                shopProductItem = this.item;
                shopProductItem.optionsButton.setEnabled(false);
                shopProductItem.resumeButton.setEnabled(false);
                ShopContentDetailActivity detailActivity = shopProductItem.detailActivity;
                if (detailActivity != null) {
                    DownloadManager downloadManager = DownloadManager.instance;
                    ShopContent content = detailActivity.content;
                    ShopProduct product = shopProductItem.product;
                    // The partial file lives in the user's directory and is named after the
                    // product id; for example, product 42 gives <userDir>/42.tmp.
                    String path = PlayerApp.getUserDir() + "/" + product.getProductId() + ".tmp";
                    NotificationDownloadDao downloadDao = new NotificationDownloadDao();
                    String userId = UserSession.getUserId();
                    int contentId = content.getId();
                    String name = content.getName();
                    String subtitle = content.getSubtitle();
                    String smallCoverLink = content.getSmallCoverLink();
                    Download download;
                    synchronized (downloadDao) {
                        // An existing record is reused as it is, whatever its status, so starting
                        // the same product a second time inserts no duplicate row.
                        download = downloadDao.getDownload(product.getProductId());
                        if (download == null) {
                            // The database is opened only on the insert path, before
                            // AppDatabase.database is written to.
                            AppDatabase.open();
                            ContentValues values = new ContentValues();
                            values.put("product_id", Long.valueOf(product.getProductId()));
                            values.put("content_id", Integer.valueOf(contentId));
                            values.put("format_id", Integer.valueOf(product.getFormatId()));
                            values.put("user_id", userId);
                            values.put("title", name);
                            values.put("sub_title", subtitle);
                            values.put("size", Integer.valueOf(product.getFileSize()));
                            // A new row starts at status 0 and is read back after the insert, so
                            // enqueue() gets the row as stored.
                            values.put("status", Integer.valueOf(0));
                            values.put("path", path);
                            values.put("cover_link", smallCoverLink);
                            // Attributes are stored as the JSON text of the product's attributes
                            // object.
                            values.put("attributes", product.getAttributesJson().toString());
                            values.put("url", product.getDownloadLink());
                            AppDatabase.database.insert("download", null, values);
                            download = downloadDao.getDownload(product.getProductId());
                        }
                    }
                    // enqueue receives either the record that already existed or the one just read
                    // back after the insert.
                    downloadManager.enqueue(download);
                }
                return;
        }
    }
}
