/*
 * Counts down a duration and passes each tick and the end to an owner chosen by mode: 0 is a
 * MediaPlayerService, 1 a ReadActivity, and any other value a LoginCodeFragment. start and resume
 * compute targetTime from remaining and send message 1 to the handler. pause stores the time left
 * and removes that message, so resume continues from the paused point. onTick stops the countdown
 * early when the owner has nothing left to skim, and finish closes the service or activity or
 * re-enables the fragment's button.
 */
package com.taldedor.player;

import android.content.ComponentCallbacks;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.j_2;

import com.taldedor.player.activity.ReadActivity;
import com.taldedor.player.activity.fragment.LoginCodeFragment;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import java.util.Locale;

public final class SkimTimer
{
	public final long         interval;
	public final j_2 handler;
	public       boolean      isPaused;
	public       long         targetTime;
	public       long         remaining;          // Remaining (millisecond) until the end
	public ComponentCallbacks owner;              // Reference to service, activity or any other instance
	public int 	mode;

	/**
	 * Uses mode 2 with no owner, so both onTick and finish do nothing.
	 */
	public SkimTimer(long duration)
	{
		this(duration, (byte)0);
		mode =2;
	}

	/**
	 * The ContextWrapper is cast to ComponentCallbacks; the casts in onTick and finish then
	 * require the owner's type to match mode.
	 */
	public SkimTimer(ContextWrapper oCallback, long duration, int _mode)
	{
		this(duration, (byte)0);
		this.mode = _mode;
		this.owner = (ComponentCallbacks) oCallback;
	}

	public SkimTimer(long duration, byte dummy)
	{
		remaining = duration;
		interval = 1000;
		handler = new j_2(this);
		isPaused = false;
	}

	// Callback method invoked on each tick:
	public void onTick(long toRemain)
	{
		switch (mode){
			// Mode == 0: This is a MediaPlayerService
			case 0:
				// Example: toRemain 125000 puts 2 whole minutes in nextIndex and shows 5 seconds
				// on the widget.
				int seconds = (int) (toRemain / 1000 % 60);

				MediaPlayerService mediaPlayerService = (MediaPlayerService)this.owner;

				mediaPlayerService.nextIndex = (int)(toRemain / 60000);
				if (mediaPlayerService.widgetController != null)
					mediaPlayerService.widgetController.setDuration(seconds);

				// Ends early when windowIndex drops to 0 or below: the pending message 1 is
				// removed and the service's progressTimer reference is cleared before playback
				// stops.
				if (mediaPlayerService.windowIndex <=0 ){
					handler.removeMessages(1);
					isPaused = true;
					mediaPlayerService.progressTimer = null;
					PlayerApp.showShortToast(R.string.player_msg_skim_pages_finished);
					mediaPlayerService.stopPlayback();

				}
				break;
			// Mode == 1: Activity (ReadActivity)
			case 1:
				ReadActivity readActivity = (ReadActivity)this.owner;
				if(!readActivity.isFinishing())
				{
					int seconds1 = (int) (toRemain / 1000 % 60);

					readActivity.skimMinutes = (int)(toRemain / 60000);
					readActivity.setDuration(seconds1);

					if (readActivity.skimPageCount <=0 ){
						handler.removeMessages(1);
						isPaused = true;
						readActivity.persianTextView = null;
						PlayerApp.showShortToast(R.string.player_msg_skim_pages_finished);
						readActivity.finish();
					}
				}
				else
				{
					// If the activity is already finishing, the countdown only stops, without a
					// toast.
					handler.removeMessages(1);
					isPaused = true;
					readActivity.persianTextView = null;
				}
				break;
			default:
				LoginCodeFragment loginCodeFragment =   (LoginCodeFragment)this.owner;

				if (loginCodeFragment != null){
					// Example: toRemain 125000 gives sec 125, then min 2 and sec 5, formatted with
					// Locale.US as "02:05" before reshaping.
					long sec = toRemain/1000;
					long min =  (sec % 3600 ) /60;
					sec =  (sec % 60 );

					String newCodeTimeLeft = String.format(Locale.US, "%02d:%02d", min, sec);
					newCodeTimeLeft = PersianUtils.reshapeText(newCodeTimeLeft);


					loginCodeFragment.requestNewCodeButton.setText( loginCodeFragment.newCodeRequestText
							+" ("+newCodeTimeLeft+")");

					// The problem text appears once fewer than 30 seconds are left, and only when
					// sendByMobile is set; finish shows it without that condition.
					if (toRemain < 30000 && loginCodeFragment.problemText.getVisibility() != View.VISIBLE && loginCodeFragment.sendByMobile) {
						loginCodeFragment.problemText.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
	}

	// Callback method invoked on finishing:
	public void finish()
	{
		switch (mode){
			// Mode 0: In service
			case 0:
				((MediaPlayerService)this.owner).progressTimer = null;
				PlayerApp.showShortToast(R.string.player_msg_skim_finished);
				((MediaPlayerService)this.owner).stopPlayback();
				break;
			// Mode 1: In Read Activity
			case 1:
				ReadActivity readActivity = (ReadActivity)this.owner;
				if(!readActivity.isFinishing())
				{
					PlayerApp.showShortToast(R.string.player_msg_skim_finished);
					readActivity.finish();
				}
				break;
			default:

				if (this.owner != null) {
					((LoginCodeFragment) this.owner).requestNewCodeButton.setText(((LoginCodeFragment) this.owner).newCodeRequestText);
					((LoginCodeFragment) this.owner).requestNewCodeButton.setEnabled(true);
					((LoginCodeFragment) this.owner).problemText.setVisibility(View.VISIBLE);
				}

		}
	}

	/**
	 * Start the countdown.
	 */
	public synchronized void start()
	{
		// A duration of zero or less skips the countdown and calls finish at once.
		if (remaining <= 0)
			finish();
		else
		{
			targetTime = SystemClock.elapsedRealtime() + remaining;
			handler.sendMessage(handler.obtainMessage(1));
			isPaused = false;
		}
	}

	/**
	 * Pause the countdown
	 */
	public synchronized void pause()
	{
		// remaining becomes the time left now, which resume turns back into a new targetTime.
		remaining = targetTime - SystemClock.elapsedRealtime();
		handler.removeMessages(1);
		isPaused = true;
	}

	/**
	 * Resume the countdown after being paused.
	 */
	public synchronized void resume()
	{
		if (remaining <= 0)
			finish();
		else
		{
			targetTime = SystemClock.elapsedRealtime() + remaining;
			handler.sendMessage(handler.obtainMessage(1));
			isPaused = false;
		}
	}
}
