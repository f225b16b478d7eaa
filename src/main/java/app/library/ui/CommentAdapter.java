/*
 * Fills comment rows with the author, text and date of each Comment and styles them by mode. In
 * "comment" mode a row gets the answer button, a boxed background and a nested list of replies.
 * The reply list is built by a second CommentAdapter in "reply" mode, which hides the answer
 * button and uses the reply background. Each row's answer button is wired to a
 * CommentClickListener that holds this adapter and the row's comment.
 */
package app.library.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.taldedor.player.data_access.structure.Comment;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import java.util.List;

public final class CommentAdapter extends ArrayAdapter
{
	public final List comments;
	public final String mode;
	public final OnCommentSelectedListener listener;
	public final int layoutResId;
	public final Context context;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ChapterRowHolder holder;
		Context ctx = context;
		// Remembers whether the row was just inflated, so padding that is added relative to the
		// current value is applied only once and does not grow on each reuse.
		boolean inflated = convertView == null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(ctx).inflate(layoutResId, parent, false);
			holder = new ChapterRowHolder();
			holder.headingView = convertView.findViewById(R.id.txtCommentDescription);
			holder.pageView = convertView.findViewById(R.id.txtCommentDetails);
			holder.noteView = convertView.findViewById(R.id.txtCommentTime);
			holder.childList = convertView.findViewById(R.id.lst_answers);
			holder.rootView = convertView.findViewById(R.id.container_view);
			holder.divider = convertView.findViewById(R.id.btn_answer_to_comment);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ChapterRowHolder) convertView.getTag();
		}

		Comment comment = (Comment) comments.get(position);
		holder.headingView.setText(Html.fromHtml(comment.getComment()));
		String name = comment.getName();
		// A blank author name is shown as the guest label.
		if (name.equals(""))
			name = ctx.getString(R.string.player_lbl_guest);
		holder.pageView.setText(name);
		// Each space in the formatted date becomes " - " so its parts read as separate fields.
		holder.noteView.setText(PersianUtils.formatDateString(comment.getDate()).replace(" ", " - "));

		int padding = AppUtils.dpToPxDefault(5);
		if (mode.equals("comment"))
		{
			holder.divider.setVisibility(View.VISIBLE);
			holder.rootView.setBackground(ctx.getResources().getDrawable(R.drawable.shadow_box_fill));
			if (inflated)
				holder.rootView.setPadding(holder.rootView.getPaddingLeft(), holder.rootView.getPaddingTop() + padding, holder.rootView.getPaddingRight(), holder.rootView.getPaddingBottom() + padding);
			if (comment.getChildren() != null && comment.getChildren().size() > 0)
			{
				holder.childList.setVisibility(View.VISIBLE);
				// Replies are shown by a new adapter in "reply" mode with no listener, so reply
				// rows never show nested replies of their own.
				holder.childList.setAdapter(new CommentAdapter(context, comment.getChildren(), "reply", null));
			}
			else
				holder.childList.setVisibility(View.GONE);
		}
		else
		{
			holder.divider.setVisibility(View.GONE);
			holder.rootView.setBackground(ctx.getResources().getDrawable(R.drawable.shape_reply_box));
			// Reply padding is set to fixed values, not added, so recycled rows keep the same
			// padding.
			holder.rootView.setPadding(holder.rootView.getPaddingLeft(), padding, holder.rootView.getPaddingRight(), padding);
		}

		// Set right typeface
		PersianUtils.applyFontRecursive(convertView, "IRANSansMobile.ttf");
		// holder.divider holds the answer-to-comment button, and its listener is replaced on every
		// bind so it always refers to the comment now shown.
		holder.divider.setOnClickListener(new CommentClickListener(this, comment));

		return convertView;
	}

	/**
	 * The row layout is always row_content_comment; the mode string decides the styling, and the
	 * listener is stored for the click listeners to use.
	 */
	public CommentAdapter(Context context, List data, String mode, OnCommentSelectedListener listener)
	{
		super(context, R.layout.row_content_comment, data);
		this.context = context;
		this.comments = data;
		this.layoutResId = R.layout.row_content_comment;
		this.mode = mode;
		this.listener = listener;
	}
}
