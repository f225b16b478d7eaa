package app.reader.highlight;

import android.view.View;
import android.widget.PopupWindow;

import com.taldedor.book.TaldeDorView;

public final class ClearOnDismissListener implements PopupWindow.OnDismissListener {

    public final View view;

    public final int kind;

    public ClearOnDismissListener(View view, int kind) {
        this.kind = kind;

        this.view = view;
    }

    @Override
    public final void onDismiss() {
        // Kind 0 expects an TaldeDorView and every other kind a ReadPageView; a view of the wrong
        // type throws ClassCastException.
        switch (kind) {
            case 0: {
                ((TaldeDorView) this.view).actionMenu = null;
                break;
            }
            default: {
                ((ReadPageView) this.view).actionMenu = null;
                break;
            }
        }
    }
}
