package app.library.ui;

import android.graphics.Bitmap;

import com.taldedor.player.data_access.structure.LocalProduct;

/**
 * Structure used to hold the cover bitmap of a local product
 */
public final class CoverItem {
    public LocalProduct product;
    /**
     * Null until a cover has been found; index is the value passed to Content.getImageCover.
     */
    public Bitmap cover;
    public int index;
}
