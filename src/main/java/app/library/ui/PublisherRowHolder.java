/*
 * Caches a publisher row's name and cover views and is kept as the row tag.
 */
package app.library.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class PublisherRowHolder {
    public TextView nameText;
    public ImageView coverImage;
}
