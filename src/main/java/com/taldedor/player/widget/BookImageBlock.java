/*
 * Lays out and draws one book image followed by its description text. The constructor takes the
 * image bytes from the fragment of the given HeaderSearchIndex. performLayout decodes them, fits
 * the bitmap to the width between the paddings, and lays out the text below the image through the
 * inherited generateText. render and getElementAt use the left, width and imageHeight that
 * performLayout sets, so they only show or hit the image after a layout that decoded it. A zoom
 * icon is decoded once and kept in a static field shared by all instances.
 */
package com.taldedor.player.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.reader.HeaderSearchIndex;
import app.reader.TextIndex;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.AppUtils;

import ir.ac.samt.bookreader.R;

public class BookImageBlock extends ContentBlock implements BookBlock {
    private byte[] image;
    private Bitmap bitmap;
    private float imageHeight;
    private float left;
    private float width;
    private static Bitmap zoomBitmap;
    private HeaderSearchIndex content;

    /**
     * Returns 1 when the image already fits both bounds, and otherwise the smaller of the two
     * rounded ratios. Example: a 4000x3000 image with w=h=1000 gives widthRatio 4 and heightRatio
     * 3, so the method returns 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int w, int h) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > h || width > w) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) h);
            final int widthRatio = Math.round((float) width / (float) w);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(byte[] data, int w, int h) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, which calculateInSampleSize reads,
        // and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, w, h);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * On the first call the icon is decoded through PlayerApp.context's resources and scaled to a
     * 64dp square. Later calls reuse it.
     */
    private static Bitmap getZoomBitmap() {
        if (zoomBitmap == null) {
            zoomBitmap = BitmapFactory.decodeResource(PlayerApp.context.getResources(), R.drawable.imgzoom);
            int h = AppUtils.dpToPxDefault(64);
            zoomBitmap = Bitmap.createScaledBitmap(zoomBitmap, h, h, true);
        }
        return zoomBitmap;
    }

    public BookImageBlock(HeaderSearchIndex con) {
        content = con;
        // The fragment's instance must hold a byte[], or this cast throws.
        image = (byte[]) con.fragment.instance;
    }

    public TextIndex getDescription() {
        return content.index;
    }

    @Override
    public void generateGlyphs() {
        layoutSentence(content.index);
    }

    @Override
    public int getDirection() {
        return content.direction;
    }

    @Override
    public boolean getJustification() {
        return content.enabled;
    }

    @Override
    public int getPadding() {
        return TextRenderer.getPadding();
    }

    /**
     * This is the drawn image height plus one padding, which is how far the text is pushed down.
     */
    public float getTopPadding() {
        return imageHeight;
    }

    @Override
    public void performLayout(int w, int h, int pos, float top, int align, boolean justify, Paint paint) {
        this.paint = paint;

        setGlyphPosition(pos);
        // A full-size decode is tried first; the sampled decode runs when it returns null or runs
        // out of memory. If both fail, layout stops before setTop/setHeight and render skips the
        // image.
        try {
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        if (bitmap == null) {
            bitmap = decodeSampledBitmapFromResource(image, w, h);
            if (bitmap == null)
                return;
        }
        setTop(top);

        // Example with w=1000 and padding 20: maxWidth is 960. A 480x300 bitmap stays unscaled and
        // is centered at left=260 with imageHeight=320. A 1920x1080 bitmap is shrunk by 2 to 960
        // wide, giving imageHeight=560 and left=20.
        int maxWidth = w - getPadding() * 2;
        float realWidth = bitmap.getWidth();
        if (realWidth <= maxWidth) {
            left = (maxWidth - realWidth) / 2 + getPadding();
            imageHeight = bitmap.getHeight() + getPadding();
            width = realWidth;
        } else {
            imageHeight = (bitmap.getHeight() / (realWidth / maxWidth)) + getPadding();
            left = getPadding();
            width = maxWidth;
        }

        // The text starts right under the image. The block height adds two more paddings to the
        // text height and the image height.
        float h2 = generateText(w, top + imageHeight, align, justify);
        setHeight(h2 + imageHeight + getPadding() * 2);
    }

    @Override
    public void render(Canvas canvas) {
        if (bitmap != null && paint != null) {
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // imageHeight includes one padding, so it is subtracted here to leave that padding as
            // a gap under the picture.
            RectF dest = new RectF(left, getTop(), left + width, getTop() + imageHeight - getPadding());
            canvas.drawBitmap(bitmap, src, dest, paint);
        }
        super.render(canvas);
    }

    @Override
    public BookBlock getElementAt(float x, float y) {
        // The hit area includes the padding strip under the image. Taps outside it fall through to
        // the text.
        if (y >= getTop() && y <= (getTop() + imageHeight) && x >= left && x <= (left + width))
            return this;
        return super.getElementAt(x, y);
    }

    public byte[] getImage() {
        return image;
    }
}
