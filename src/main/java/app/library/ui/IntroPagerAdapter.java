/*
 * Feeds a four-page ViewPager with intro fragments and manages the fragment transactions itself.
 * The pager calls startUpdate, then instantiateItem and destroyItem, which all record into one
 * shared pending transaction, then setPrimaryItem, then finishUpdate, which commits that
 * transaction at once. Fragments are only attached and detached, never removed, and each carries a
 * tag built from the container id and position, so a returning page reuses its fragment.
 * currentPrimary tracks the single fragment whose menu and user-visible hint are on.
 */
package app.library.ui;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.taldedor.player.activity.fragment.IntroBookFragment;
import com.taldedor.player.activity.fragment.IntroMovieFragment;
import com.taldedor.player.activity.fragment.IntroMusicFragment;
import com.taldedor.player.activity.fragment.IntroTvFragment;

public final class IntroPagerAdapter extends PagerAdapter {

    public final FragmentManager fragmentManager;
    /**
     * Null between updates; whichever of instantiateItem or destroyItem runs first creates it.
     */
    public FragmentTransaction currTransaction = null;
    public Fragment currentPrimary = null;
    /**
     * Set only while finishUpdate is committing, so a nested finishUpdate skips its own commit.
     */
    public boolean inTransaction;

    public IntroPagerAdapter(FragmentManager mFragmentManager) {
        fragmentManager = mFragmentManager;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // One transaction collects all adds and removals until finishUpdate commits it.
        if (currTransaction == null) {
            currTransaction = fragmentManager.beginTransaction();
        }

        long itemId = (long) position;

        // Do we already have this fragment?
        String name = "android:switcher:" + container.getId() + ":" + itemId;
        // A match is a fragment still held by the manager, such as one detached by destroyItem;
        // attaching it brings its view back without a new instance.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            currTransaction.attach(fragment);
        } else {
            // Position selects the page: 0 music, 1 movie, 2 tv, 3 book, matching getCount of 4.
            switch (position) {
                case 0:
                    fragment = new IntroMusicFragment();
                    break;
                case 1:
                    fragment = new IntroMovieFragment();
                    break;
                case 2:
                    fragment = new IntroTvFragment();
                    break;
                case 3:
                    fragment = new IntroBookFragment();
                    break;
                default:
                    fragment = null;
            }
            currTransaction.add(container.getId(), fragment, "android:switcher:" + container.getId() + ":" + itemId);
        }
        // Each page other than the current primary starts with its menu and user-visible hint off;
        // setPrimaryItem turns them on later.
        if (fragment != currentPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (currTransaction == null) {
            currTransaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment and its tag in the manager, which is what lets
        // instantiateItem find it again.
        currTransaction.detach(fragment);
        // Clearing currentPrimary means setPrimaryItem will not hide a fragment that is no longer
        // shown.
        if (fragment.equals(currentPrimary)) {
            currentPrimary = null;
        }
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        if (currTransaction != null) {
            if (!inTransaction) {
                try {
                    inTransaction = true;
                    FragmentTransaction tr = currTransaction;
                    // Throws if the transaction is already being added to the back stack.
                    tr.commitNowAllowingStateLoss();
                } finally {
                    inTransaction = false;
                }
            }
            // Cleared even when the commit was skipped, so the next update begins a fresh
            // transaction.
            currTransaction = null;
        }
    }

    @Override
    public final Parcelable saveState() {
        // No pager state is saved and restoreState ignores its input; existing fragments are found
        // again only through their tags.
        return null;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public final void startUpdate(ViewGroup container) {
        // -1 is View.NO_ID; the container id is needed both in the tag and as the parent passed to
        // add.
        if (container.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        Fragment prim = currentPrimary;
        // With the same fragment nothing changes; otherwise the previous primary, if any, is
        // hidden before the new one is shown.
        if (fragment != prim) {
            if (prim != null) {
                prim.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimary = fragment;
        }
    }

    @Override
    public final int getCount() {
        return 4;
    }
}
