/*
 * Removes one download entry when its delete button or delete text is tapped. The item at the
 * stored list position is dropped from the activity's list, its record is deleted by product id,
 * and the adapter is told to redraw.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.data.db.NotificationDownloadDao;
import com.taldedor.player.data_access.structure.Download;

import ir.ac.samt.bookreader.R;

public final class DownloadDeleteListener implements View.OnClickListener {

    public final DownloadsActivity activity;
    public final int position;

    public DownloadDeleteListener(DownloadsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDelete || v.getId() == R.id.txtDelete) {
            Download download = (Download) activity.downloads.get(position);
            activity.downloads.remove(download);
            new NotificationDownloadDao().deleteDownload(download.productId);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
