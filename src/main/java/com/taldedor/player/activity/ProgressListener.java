/*
 * Reacts to progress events for one of two screens, chosen by the constructor's type. Type 0
 * updates the matching entry in the downloads list and reports whether it was found. Any other
 * type drives the home screen's app-update banner, where the event type passed to onEvent selects
 * showing the animation, showing a percentage, or hiding the banner.
 */
package com.taldedor.player.activity;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.utils.DownloadTask;
import com.taldedor.player.utils.PersianUtils;
import app.events.ActionListener;

import ir.ac.samt.bookreader.R;

import java.io.File;

public final class ProgressListener implements ActionListener {

    public final int type;
    public final AvaaActivity activity;


    public ProgressListener(AvaaActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final boolean onEvent(int type, Object data) {

        // The switch is on the listener's own type; the onEvent parameter of the same name is the
        // event code and is read only in the home branch.
        switch (this.type) {
            case 0:
                boolean found = false;
                DownloadsActivity downloadsActivity = (DownloadsActivity) activity;
                for (Object entry : downloadsActivity.downloads) {
                    Download item = (Download) entry;
                    // Entries are matched by productId and only status and progress are copied;
                    // the adapter is refreshed even when no entry matched.
                    if (item.productId == ((Download) data).productId) {
                        item.status = ((Download) data).status;
                        item.setProgress(((Download) data).getProgress());
                        found = true;
                        break;
                    }
                }
                downloadsActivity.adapter.notifyDataSetChanged();
                return found;

            default:

                final HomeActivity homeActivity = (HomeActivity) activity;
                if (type == 0) {
                    homeActivity.updateLayout.setVisibility(View.VISIBLE);
                    ImageView updateImage = (ImageView) homeActivity.findViewById(R.id.imgUpdate);
                    updateImage.setImageResource(R.drawable.app_download_anim);
                    final AnimationDrawable drawableBrightness = (AnimationDrawable) updateImage.getDrawable();
                    drawableBrightness.start();
                    ((TextView) homeActivity.findViewById(R.id.txtUpdate)).setText(PersianUtils.reshapeText(homeActivity.getString(R.string.player_msg_application_update_processing)));
                } else if (type == 1) {
                    if (homeActivity.updateLayout.getVisibility() == View.GONE) {
                        homeActivity.updateLayout.setVisibility(View.VISIBLE);
                    }
                    ImageView updateImage = (ImageView) homeActivity.findViewById(R.id.imgUpdate);
                    updateImage.setImageResource(R.drawable.app_download_light);
                    int value = 0;
                    // The percent is the temp file's size over the expected total; for example,
                    // 2500000 of 10000000 bytes gives 25. With no known total it stays 0 and the
                    // text shows no percentage.
                    if (DownloadTask.totalBytes > 0)
                        value = (int) ((float) DownloadTask.getTempFile(false).length() / DownloadTask.totalBytes * 100.0);
                    ((TextView) homeActivity.findViewById(R.id.txtUpdate)).setText(value == 0
                            ? PersianUtils.getShapedResourceText(R.string.player_msg_application_update_processing)
                            : PersianUtils.getShapedResourceText(R.string.player_msg_application_update_processing) + " " + value + "%");
                } else if (type == 4) {
                    homeActivity.updateLayout.setVisibility(View.GONE);

                    homeActivity.resetWelcomeDialog();

                } else if (type == 2) {
                    // Event 2 also deletes any partly downloaded temp file before resetting the
                    // welcome dialog; event 4 keeps it.
                    homeActivity.updateLayout.setVisibility(View.GONE);
                    File file = DownloadTask.getTempFile(false);
                    if (file.exists()) file.delete();
                    homeActivity.resetWelcomeDialog();
                }
                // Event codes other than 0, 1, 2 and 4 change nothing but are still reported as
                // handled.
                return true;

        }
    }
}
