/*
 * Shows ReadActivity's page loading image while any start lacks a matching stop. Nested starts are
 * counted, so the animation hides only when the count returns to zero. Both methods are
 * synchronized, and the owner must be a ReadActivity for them to work.
 */
package com.taldedor.player.activity;

import android.graphics.drawable.AnimationDrawable;

import android.view.View;
import com.taldedor.player.utils.StartStopListener;

import java.util.ArrayList;
import java.util.Collections;

public final class LoadingAnimationController implements StartStopListener {
	public int activeCount;
	public final Object owner;

	public LoadingAnimationController(Object obj) {
		this.owner = obj;
		this.activeCount = 0;
	}

	public LoadingAnimationController(ArrayList list) {
		this.owner = list;
	}

	public LoadingAnimationController() {
		this.activeCount = 1;
		this.owner = Collections.singletonList(null);
	}

	@Override
	public synchronized void start() {
		this.activeCount++;
		// A repeated start only raises the count; the animation is started once, when the image
		// first becomes visible.
		if (((ReadActivity) this.owner).pageLoadingImage.getVisibility() == View.VISIBLE) {
			return;
		}
		((ReadActivity) this.owner).pageLoadingImage.setVisibility(View.VISIBLE);
		((AnimationDrawable) ((ReadActivity) this.owner).pageLoadingImage.getBackground()).start();
	}

	@Override
	public synchronized void stop() {
		this.activeCount--;
		// Hiding needs the count back at exactly zero, so every start must be paired with one
		// stop.
		if (this.activeCount == 0 && ((ReadActivity) this.owner).pageLoadingImage.getVisibility() == View.VISIBLE) {
			((ReadActivity) this.owner).pageLoadingImage.setVisibility(View.GONE);
		}
	}
}
