/*
 * Renders bookmark rows in a list and lets the user mark each bookmark for removal or keep it.
 * getView inflates or reuses a row, then fills the heading, the position text and the icon from
 * the bookmark at that index. onClick toggles that bookmark's action between ADD and DELETE when
 * its icon is tapped. Both methods read the public fields activity, bookmarks and reader, which
 * must be set before the list is drawn. The icon's tag carries the row position, which is how
 * onClick finds the bookmark behind a tapped icon.
 */
package app.library.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.reader.BookContent;
import app.reader.ContentType2;

import com.taldedor.player.data_access.structure.Bookmark;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkAdapter extends ArrayAdapter implements View.OnClickListener {
    /**
     * Used both to get the inflater service and to look up label strings, so it cannot be null
     * when getView runs.
     */
    public FragmentActivity activity;
    /**
     * Rows are read from this list by position, while the row count comes from the list given to
     * the constructor, so every counted position must also exist here.
     */
    public ArrayList bookmarks;
    /**
     * When null, the heading falls back to the stored text and the second line shows only the
     * stored page plus one.
     */
    public BookContent reader;

    /**
     * The objects list goes to ArrayAdapter and decides how many rows getView is asked for.
     */
    public BookmarkAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public final android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        BookContent content = this.reader;
        Context context = this.activity;
        BookmarkViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_bookmark, parent, false);

            holder = new BookmarkViewHolder();
            holder.heading = (TextView) convertView.findViewById(R.id.txtTocHeading);
            holder.pageText = (TextView) convertView.findViewById(R.id.txtTocPage);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imgIcon);

            convertView.setTag(holder);
        } else {
            holder = (BookmarkViewHolder) convertView.getTag();
        }

        Bookmark bookmark = (Bookmark) this.bookmarks.get(position);
        // Epub bookmarks with version above zero get a computed label instead of their stored
        // text, e.g. pageFromBookmark returning 4 gives the page label followed by 5.
        holder.heading.setText(((content != null && content.type == ContentType2.Epub && bookmark.version > 0) ? context.getString(R.string.player_lbl_page) + " " + (content.pageFromBookmark(bookmark) + 1) : bookmark.text));

        boolean isAudioType = false;
        String text = "";
        TextView textView = holder.pageText;
        if (content != null) {
            ContentType2 type = content.type;
            // A bookmark with a positive audioPosition counts as audio even when the content type
            // is neither audio kind.
            isAudioType = (type == ContentType2.AvaStory || type == ContentType2.AvaAudio || bookmark.audioPosition > 0);

            long length = 0;
            boolean flag = true;

            if (isAudioType) {
                // audioLength is trusted only from version 2 and later bookmarks; otherwise the
                // length comes from the content metadata.
                length = bookmark.version > 1 ? bookmark.audioLength : 0;
                if (length == 0) {
                    // Converts milliseconds to whole minutes, truncating, e.g. 300000 gives 5 and
                    // 119999 gives 1.
                    length = (int) content.metadata.getAudioLength() / 1000 / 60;
                }

                // With no usable length, the row falls back to the page text below.
                if (length <= 0) {
                    flag = false;
                }
            }

            if (isAudioType && flag) {
                // For example, audioPosition 3 and a length of 5 produce the minute label, 3, the
                // "of" label, and 5.
                text = context.getString(R.string.player_lbl_minute) + " " + bookmark.audioPosition + " " + context.getString(R.string.player_lbl_page_of) + " " + length;
            } else {
                int page = content.pageFromBookmark(bookmark) + 1;
                text = context.getString(R.string.player_lbl_page) + " " + page + " " + context.getString(R.string.player_lbl_page_of) + " " + content.getPageCount();
            }
        } else {
            // Stored pages are zero-based, so page 0 shows as 1.
            text = String.valueOf(bookmark.page + 1L);
        }

        textView.setText(text);
        // The listener and tag are reset on every bind because a recycled icon still holds the
        // previous row's position.
        holder.iconView.setOnClickListener(this);
        holder.iconView.setTag(Integer.valueOf(position));
        // Any action other than DELETE, including null, shows the red icon.
        holder.iconView.setImageResource("DELETE".equals(bookmark.action) ? R.drawable.ic_bookmark_dark : R.drawable.ic_bookmark_red);
        PersianUtils.applyFontRecursive(convertView, "IRANSansMobile.ttf");

        return convertView;
    }

    @Override
    public void onClick(View view) {
        ImageView imageView = (ImageView) view;
        int position = ((Integer) imageView.getTag()).intValue();
        Bookmark bookmark = (Bookmark) this.bookmarks.get(position);
        // Only ADD moves to DELETE and sets isDirty; any other action, including null, becomes ADD
        // with isDirty cleared. The icon is updated in place without notifying the adapter.
        if ("ADD".equals(bookmark.action)) {
            bookmark.action = "DELETE";
            bookmark.isDirty = true;
            imageView.setImageResource(R.drawable.ic_bookmark_dark);
        } else {
            bookmark.action = "ADD";
            bookmark.isDirty = false;
            imageView.setImageResource(R.drawable.ic_bookmark_red);
        }
    }
}
