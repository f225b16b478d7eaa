/*
 * Plain container for a row's views: heading, page and note text, a nested list and a divider.
 */
package app.library.ui;

import android.view.View;
import android.widget.TextView;

import com.taldedor.player.utils.ui.NestedListView;

public final class ChapterRowHolder
{
    public View rootView;
    public TextView headingView;
    public TextView pageView;
    public TextView noteView;
    public NestedListView childList;
    public View divider;
}
