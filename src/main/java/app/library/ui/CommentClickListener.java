/*
 * Forwards a click on a comment row to the owning CommentAdapter's listener, passing the comment's
 * id and text. The listener is read at click time, and while it is null a click does nothing.
 */
package app.library.ui;

import android.view.View;

import com.taldedor.player.data_access.structure.Comment;

public final class CommentClickListener implements View.OnClickListener
{
    public final Comment comment;
    public final CommentAdapter owner;

    public CommentClickListener(CommentAdapter owner, Comment comment)
    {
        this.owner = owner;
        this.comment = comment;
    }

    @Override
    public void onClick(View v)
    {
        OnCommentSelectedListener listener = this.owner.listener;
        if (listener != null)
            listener.onCommentSelected(this.comment.getId(), this.comment.getComment());
    }
}
