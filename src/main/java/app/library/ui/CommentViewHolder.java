/*
 * Holds the views of one comment row for a RecyclerView. The constructor only passes the item view
 * to the superclass, so every field stays null until the code that creates the holder looks up and
 * assigns the views.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class CommentViewHolder extends RecyclerView.ViewHolder
{
	public TextView nameText, dateText, timeText, commentText, countText, answerButton;
	public ImageView badgeImage, avatarImage, likeImage, menuImage, shareImage;
	public View containerView, dividerView;
	public LinearLayout answersContainer;
	public TextView detailsText;

	public ConstraintLayout commentLayout;

	public CommentViewHolder(@NonNull View itemView)
	{
		super(itemView);
	}
}
