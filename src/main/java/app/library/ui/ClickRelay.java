/*
 * Forwards a click on a child view to target by calling its performClick, so the target's own
 * click handling runs.
 */
package app.library.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * OnClickListener that relays clicks to a parent view
 */
public final class ClickRelay implements View.OnClickListener {

    public final int kind;
    public final ViewGroup target;

    public ClickRelay(ViewGroup target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Every kind, including 0 and 1 from ReadPagerAdapter, takes the same path.
        switch (kind) {
            case 0:
            default:
                target.performClick();
                break;
        }
    }
}
