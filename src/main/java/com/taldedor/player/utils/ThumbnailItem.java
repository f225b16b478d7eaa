/*
 * Pairs a thumbnail bitmap with an integer position, with no logic.
 */
package com.taldedor.player.utils;

import android.graphics.Bitmap;

public final class ThumbnailItem {
    public Bitmap thumbnail;
    public int position;
}
