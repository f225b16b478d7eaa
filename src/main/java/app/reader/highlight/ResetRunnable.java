/*
 * Resets zoom-related scroll state on a ReadPageView. Both kinds record the current scale as
 * lastScale, drop the pending scroll position and adjustment, and then request a layout and a
 * redraw. Kinds other than 0 also set horizontalScrollRequested.
 */
package app.reader.highlight;

import androidx.activity.DelayedTask;

public final class ResetRunnable implements Runnable {
    public final DelayedTask holder;

    public final int kind;

    public ResetRunnable(DelayedTask holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Each step casts holder.b to ReadPageView, so any other object there throws
            // ClassCastException.
            case 0: {
                ((ReadPageView) this.holder.b).lastScale = ((ReadPageView) this.holder.b).scale;
                ((ReadPageView) this.holder.b).scrollPosition = null;
                ((ReadPageView) this.holder.b).scrollAdjust = null;
                ((ReadPageView) this.holder.b).requestLayout();
                ((ReadPageView) this.holder.b).invalidate();
                break;
            }
            default: {
                ((ReadPageView) this.holder.b).lastScale = ((ReadPageView) this.holder.b).scale;
                ((ReadPageView) this.holder.b).scrollPosition = null;
                ((ReadPageView) this.holder.b).scrollAdjust = null;
                ((ReadPageView) this.holder.b).horizontalScrollRequested = true;
                ((ReadPageView) this.holder.b).requestLayout();
                ((ReadPageView) this.holder.b).invalidate();
                break;
            }
        }
    }
}
