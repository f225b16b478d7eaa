/*
 * Leaves the intro screens for HomeActivity. FLAG_ACTIVITY_CLEAR_TOP clears the activities above
 * it, and the intro is finished so Back does not return to it.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.view.View;

public final class IntroHomeClickListener implements View.OnClickListener {
	public final IntroActivity activity;

	@Override
	public void onClick (View v)
	{
		IntroActivity w = this.activity;
    Intent intent = new Intent(w, HomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    w.startActivity(intent);
    w.finish();
	}

	public IntroHomeClickListener (IntroActivity activity)
	{
		super();
		this.activity = activity;
	}
}
