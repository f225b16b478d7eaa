/*
 * Shows a loading image and runs its frame animation on start, and hides the image on stop. Both
 * modes do the same work; they differ only in how imageView gets set.
 */
package com.taldedor.player.activity.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import app.dialog.TermsDialog;

import com.taldedor.player.utils.StartStopListener;

import ir.ac.samt.bookreader.R;

public final class LoadingAnimator implements StartStopListener {

    public final int mode;

    /**
     * The no-argument constructor leaves this null, so a caller must assign it before start or
     * stop. Its drawable must be an AnimationDrawable, or start throws ClassCastException.
     */
    public ImageView imageView;

    public LoadingAnimator() {
        this.mode = 0;
    }

    @Override
    public final void start() {
        switch (this.mode) {
            case 0:
                ImageView imageView = this.imageView;
                imageView.setVisibility(View.VISIBLE);
                ((AnimationDrawable) imageView.getDrawable()).start();
                return;
            default:
                ImageView imageView2 = this.imageView;
                imageView2.setVisibility(View.VISIBLE);
                ((AnimationDrawable) imageView2.getDrawable()).start();
                return;
        }
    }

    @Override
    public final void stop() {
        switch (this.mode) {
            case 0:
                this.imageView.setVisibility(View.GONE);
                break;
            default:
                this.imageView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Mode 1 looks up the imgLoading view inside the dialog at construction time.
     */
    public LoadingAnimator(TermsDialog termsDialog) {
        this.mode = 1;
        this.imageView = (ImageView) termsDialog.findViewById(R.id.imgLoading);
    }
}
