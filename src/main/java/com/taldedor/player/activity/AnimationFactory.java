/*
 * Builds a fresh Animation each time invoke() runs, and mode picks the variant. Mode 0 gives
 * fade_in as loaded, mode 1 gives fade_in at 300 ms with acceleration, and any other mode gives
 * fade_out at 300 ms with deceleration.
 */
package com.taldedor.player.activity;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import kotlin.jvm.functions.Function0;

import ir.ac.samt.bookreader.R;

public final class AnimationFactory implements Function0 {
  public final int mode;
	public final ShareActivity activity;

	public AnimationFactory (ShareActivity activity, int mode)
	{
		super();
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final Object invoke()
	{
    ShareActivity w = this.activity;
    int i = ShareActivity.defaultValue;
		switch (this.mode)
		{
		case 0:
			return AnimationUtils.loadAnimation (w, R.anim.fade_in);

		case 1:
			Animation show = AnimationUtils.loadAnimation (w, R.anim.fade_in);
			// The 300 ms set here replaces whatever duration the resource defines.
			show.setDuration (300);
			show.setInterpolator (new AccelerateInterpolator ());

			return show;

    default:
      Animation hide = AnimationUtils.loadAnimation (w, R.anim.fade_out);
      hide.setDuration(300);
      hide.setInterpolator(new DecelerateInterpolator());

      return hide;
		}
	}
}
