/*
 * Reacts to ViewPager page selection, and mode chooses the screen. Mode 0 updates the intro
 * buttons of an IntroActivity, mode 1 switches the matching tab in LocalContentDetailActivity, and
 * any other mode asks a WrapContentViewPager to lay itself out again. Scroll and scroll-state
 * events are ignored. In mode 0 the next button's listener is replaced on each selection, so its
 * action always follows the page now shown.
 */
package com.taldedor.player.activity;

import android.view.KeyEvent;

import android.view.View;
import androidx.viewpager.widget.ViewPager;

import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.ui.WrapContentViewPager;

import ir.ac.samt.bookreader.R;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
	/**
	 * Typed as KeyEvent.Callback so that both Activities and Views fit; each mode casts it to its
	 * own class.
	 */
	public final KeyEvent.Callback target;
	public final int mode;

	@Override
	public final void onPageScrolled (int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public final void onPageScrollStateChanged (int state)
	{
	}

	@Override
	public final void onPageSelected (int position)
	{
		switch (this.mode)
    {
    case 0:
      IntroActivity intro = (IntroActivity) this.target;
      // Index 3 is treated as the final intro page: Skip is hidden, and Next gets a fixed label
      // and a listener that opens HomeActivity.
      if (position == 3)
      {
        intro.skipButton.setVisibility(View.GONE);
        intro.nextLabel.setText("ورود به برنامه");
        intro.nextButton.setOnClickListener(new IntroStartClickListener(this));
      }
      else
      {
        intro.skipButton.setVisibility(View.VISIBLE);
        intro.nextLabel.setText(intro.getResources().getString(R.string.next_lbl));
        // Back from the last page: next turns the page again instead of starting the app.
        intro.nextButton.setOnClickListener(new IntroNextClickListener(intro));
      }
      break;

    case 1:
      LocalProduct item = LocalContentDetailActivity.currentProduct;
      ((LocalContentDetailActivity) this.target).selectTab(position);
      break;

    default:
      WrapContentViewPager w = (WrapContentViewPager) this.target;
      // requestLayout makes the pager measure again for the page now selected.
      w.requestLayout();
      break;
    }
	}

	private void ignoreDrag(float current, int pageIndex, int pageCount) {}

  private void ignoreSlide(float current, int pageIndex, int pageCount) {}

  private void ignoreScroll(float current, int pageIndex, int pageCount) {}

	private void ignorePosition (int arg0) {
	}

	private void ignoreIndex(int position) {
	}

	private void ignoreState(int state) {
	}

	public PageChangeListener (KeyEvent.Callback target, int mode)
	{
		super();
		this.mode = mode;
		this.target = target;
	}
}
