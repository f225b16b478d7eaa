package androidx.appcompat.widget;

import android.database.DataSetObserver;

import android.view.View;

import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.utils.ui.InkPageIndicator;
import com.taldedor.player.utils.ui.VerticalListView;

/**
 * The app's merged DataSetObserver: kind selects what reacts to the adapter, target is the object
 * it works on.
 */
public final class AdapterChangeObserver extends DataSetObserver {
    public final Object target;
    public final int kind;

    public AdapterChangeObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged() {
        switch (kind) {
            case 1: {
                // The gallery of a content page changed: a single image, or none, needs no
                // page indicator.
                ShopContentDetailActivity activity = (ShopContentDetailActivity) target;
                activity.pageIndicator.setVisibility(activity.imageAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
                return;
            }
            case 3:
                // The pager's adapter changed: the indicator counts its pages again.
                ((InkPageIndicator) target).refreshCurrentPage();
                return;
            case 4: {
                // The list rebuilds its rows at the next layout, keeping the scroll position.
                VerticalListView list = (VerticalListView) target;
                synchronized (list) {
                    list.needsReset = true;
                }
                list.invalidate();
                list.requestLayout();
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onInvalidated() {
        switch (kind) {
            case 4: {
                // The data is gone: the list starts again from the top.
                VerticalListView list = (VerticalListView) target;
                list.reset();
                list.invalidate();
                list.removeAllViewsInLayout();
                list.requestLayout();
                return;
            }
            default:
                return;
        }
    }
}
