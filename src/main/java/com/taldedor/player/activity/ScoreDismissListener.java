/*
 * Click handler that stores Boolean.TRUE under the isScoredBefore preference and then dismisses
 * the given dialog, so the flag is written before the dialog closes.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.dialog.MessageDialog;

import com.taldedor.player.AppSettings;

public final class ScoreDismissListener implements View.OnClickListener {
    public final AppSettings preferences;
    public final MessageDialog dialog;

    public ScoreDismissListener(AppSettings preferences, MessageDialog dialog) {
        this.preferences = preferences;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        preferences.putPreference(Boolean.TRUE, "isScoredBefore");
        dialog.dismiss();
    }
}
