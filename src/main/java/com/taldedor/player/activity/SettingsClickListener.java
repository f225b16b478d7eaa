/*
 * Opens network settings from a dialog. Mode 0 first tries to turn mobile data on, and only when
 * that reports failure does it open the wireless settings and dismiss the dialog. Any other mode
 * opens Wi-Fi settings and dismisses it.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.taldedor.player.utils.AppUtils;

public final class SettingsClickListener implements View.OnClickListener {

    public final AvaaActivity activity;
    public final int mode;

    public SettingsClickListener(AvaaActivity activity, int mode) {

        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        int i = AvaaActivity.DEFAULT_VALUE;
        switch (mode) {
            case 0:
                // If enabling succeeds, the dialog is left open.
                if (!AppUtils.setMobileDataEnabled()) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    activity.startActivity(intent);
                    activity.dialog.dismiss();
                }
                break;

            default:
                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                activity.dialog.dismiss();
                break;
        }

    }
}
