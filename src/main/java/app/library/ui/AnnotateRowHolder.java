/*
 * Caches one annotation row's views so recycled rows skip repeated lookups; ShelfListAdapter keeps
 * it as the row tag.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class AnnotateRowHolder {
    public View rowView;
    public TextView contentText;
    public TextView pageText;
    public ImageView deleteImage;
    public ImageView editImage;
    public ImageView undoImage;
    public View undoLayout;
}
