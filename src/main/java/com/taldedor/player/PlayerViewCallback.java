/*
 * Contract for a player view so it can be reset and given control state, skim visibility, duration
 * and artwork.
 */
package com.taldedor.player;

import android.graphics.drawable.Drawable;

public interface PlayerViewCallback
    {
        void reset();
        void setControlsEnabled(boolean fastMode, boolean finished);
        void setSkimVisibility(int visibility);
        void setDuration(int duration);
        void setArtwork(Drawable drawable);
    }
