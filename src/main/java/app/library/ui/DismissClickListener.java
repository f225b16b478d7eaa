/*
 * Click listener that dismisses the dialog passed to its constructor each time its view is
 * clicked.
 */
package app.library.ui;

import android.view.View;

import app.dialog.BaseDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final BaseDialog dialog;

    public DismissClickListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
