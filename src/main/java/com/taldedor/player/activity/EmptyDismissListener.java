/*
 * Dismiss listener that does nothing when its dialog closes.
 */
package com.taldedor.player.activity;

import android.content.DialogInterface;

public final class EmptyDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
