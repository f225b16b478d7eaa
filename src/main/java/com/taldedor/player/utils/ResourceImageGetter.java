/*
 * Resolves an image source from HTML to one of the app's drawable resources and scales it to fit
 * the screen width. The part after the last dot is dropped before the name is looked up, so
 * "logo.png" is looked up as "logo". A name with no matching drawable yields null.
 */
package com.taldedor.player.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.WindowManager;

public final class ResourceImageGetter implements Html.ImageGetter {
    @Override
    public Drawable getDrawable(String source) {
        Drawable d = null;

        Resources r = PersianUtils.app.getResources();
        if (r != null) {
            int dot = source.lastIndexOf('.');
            if (dot >= 0) {
                source = source.substring(0, dot);
            }
            int id = r.getIdentifier(source, "drawable", PersianUtils.app.getPackageName());
            if (id > 0) {
                d = r.getDrawable(id);

                // resize drawable width if exceeds page width
                WindowManager wm = (WindowManager) PersianUtils.app.getSystemService(Context.WINDOW_SERVICE);
                //noinspection deprecation
                int contentWidth = wm.getDefaultDisplay().getWidth() - 30;

                // Images narrower than the screen width minus 30 keep their size. Wider images are
                // scaled down with their aspect ratio kept: a 1000x500 image on a 630-pixel screen
                // gets a content width of 600 and a ratio of 0.6, so it becomes 600x300.
                if (contentWidth > d.getIntrinsicWidth()) {
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                } else {
                    float ratio = (float) contentWidth / d.getIntrinsicWidth();
                    d.setBounds(0, 0, contentWidth, (int) (d.getIntrinsicHeight() * ratio));
                }
            }
        }
        return d;
    }
}
