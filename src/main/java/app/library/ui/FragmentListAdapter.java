/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry, with page titles taken
 * by position from a parallel array.
 */
package app.library.ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;
import java.util.Vector;

/**
 * Adapter holding a list of fragments with optional page titles
 */
public final class FragmentListAdapter extends FragmentPagerAdapter {

    public final List fragments;
    public final String[] titles;

    public FragmentListAdapter(FragmentManager fm, Vector fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        String[] s = titles;
        // An empty titles array means every page has an empty title; otherwise it needs an entry
        // for each position, or the array lookup throws.
        if (s.length > 0)
            return s[position];
        return "";
    }

    @Override
    public final int getItemPosition(Object object) {
        int idx = fragments.indexOf(object);
        // -2 is PagerAdapter.POSITION_NONE, so the pager drops a page whose fragment is no longer
        // in the list; a fragment still present reports its current index.
        return idx >= 0 ? idx : -2;
    }

    /**
     * Keeps the fragments instead of destroying them
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
    }
}
