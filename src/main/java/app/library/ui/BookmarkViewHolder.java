package app.library.ui;

import android.widget.ImageView;
import android.widget.TextView;

/*holds the views of a bookmark row*/
public final class BookmarkViewHolder {
    /**
     * Kept as the row view's tag so recycled rows skip lookups.
     */
    public ImageView iconView;
    public TextView pageText;
    public TextView heading;

    public BookmarkViewHolder() {
    }
}
