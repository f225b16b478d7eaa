/*
 * Click listener that dismisses the MessageDialog it was built with, whichever view is clicked.
 */
package app.dialog;

import android.view.View;

public final class DismissListener2 implements View.OnClickListener {
    public final MessageDialog dialog;

    public DismissListener2(MessageDialog d) {
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
