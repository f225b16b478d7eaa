/*
 * Serves a fixed array of prebuilt view groups as pager pages; each page is added to the container
 * when instantiated and removed when destroyed, with the view itself as the page key.
 */
package app.library.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The reader's action bar: one pager page per view group, in the given order.
 */
public final class ActionPagerAdapter extends PagerAdapter {

    public final ViewGroup[] views;

    public ActionPagerAdapter(ViewGroup[] views) {
        this.views = views;
    }

    @Override
    public final int getCount() {
        return views.length;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Identity works here because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        container.addView(views[position]);
        return views[position];
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
