/*
 * Click listener that dismisses its dialog. Mode 0 and every other mode do the same thing, so the
 * mode makes no difference to the result.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.dialog.BaseDialog;

public final class DialogDismissActionListener implements View.OnClickListener {
    public final int mode;
    public final BaseDialog dialog;

    public DialogDismissActionListener(BaseDialog baseDialogValue, int i) {
        this.mode = i;
        this.dialog = baseDialogValue;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            default:
                int i = ShelfActivity.DEFAULT_TYPE;
                this.dialog.dismiss();
                return;
            case 0:
                int i2 = ShelfActivity.DEFAULT_TYPE;
                this.dialog.dismiss();
        }
    }
}
