/*
 * Callback that receives the id and text of a selected comment.
 */
package app.library.ui;

public interface OnCommentSelectedListener
{
    void onCommentSelected(int commentId, String commentText);
}
