package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldedor.player.TestHost;

import app.dialog.CommentDialog;

import ir.ac.samt.bookreader.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reviews (CommentActivity), the rate-and-review dialog and the rating summary of a content page. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Before
    public void server() {
        TestHost.startServer();
    }

    static CommentActivity comments(int contentId) throws Exception {
        ContentDetailTest.shopInfo();
        return Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("content_id", contentId).putExtra("content_name", "x")).setup().get();
    }

    static String reviews(int contentId) {
        return ContentDetailTest.http("GET", "1/review?content_id=" + contentId + "&user_field=name&skip=0&top=100", null);
    }

    @Test
    public void reviewsPageByPage() throws Exception {
        String ticket = ContentDetailTest.login("09120000002");
        for (int i = 0; i < 21; i++)
            ContentDetailTest.http("POST", "1/review?_ticket_=" + ticket, new JSONObject().put("content_id", 105).put("comment", "page " + i).toString());
        CommentActivity screen = comments(105);
        TestHost.waitFor(() -> screen.comments.size() >= 20);
        assertEquals(20, screen.comments.size());
        new CommentScrollListener(screen, 0).onScroll(screen.commentsListView, 0, 20, 20);
        TestHost.waitFor(() -> screen.comments.size() > 20);
    }

    @Test
    public void postReviewAndReply() throws Exception {
        ContentDetailTest.login("09120000001");
        CommentActivity screen = comments(101);
        TestHost.waitFor(() -> screen.commentsAdapter != null);
        screen.commentEditText.setText("نظر تازه");
        screen.submitImage.performClick();
        TestHost.waitFor(() -> reviews(101).contains("نظر تازه"));
        // reply to the first review through its answer button
        View row = screen.commentsAdapter.getView(0, null, screen.commentsListView);
        row.findViewById(R.id.btn_answer_to_comment).performClick();
        assertEquals(View.VISIBLE, screen.answeredLayout.getVisibility());
        screen.commentEditText.setText("پاسخ تازه");
        screen.submitImage.performClick();
        TestHost.waitFor(() -> screen.answerToCommentId == -1);
        assertTrue(reviews(101).contains("پاسخ تازه"));
    }

    @Test
    public void emptyReviewRefused() throws Exception {
        ContentDetailTest.login("09120000001");
        CommentActivity screen = comments(101);
        screen.commentEditText.setText("   ");
        screen.submitImage.performClick();
        // CommentDialog: no text and no stars
        ShopContentDetailActivity page = ContentDetailTest.open(101);
        CommentDialog dialog = new CommentDialog(page, null, 0, null);
        dialog.content = page.content;
        dialog.show();
        dialog.ratingBar.setRating(0);
        dialog.confirmButton.performClick();
        assertEquals(page.getString(R.string.product_lbl_fill_review_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateAndReviewDialog() throws Exception {
        ContentDetailTest.login("09120000002");
        ShopContentDetailActivity page = ContentDetailTest.open(106);
        CommentDialog dialog = new CommentDialog(page, null, 0, null);
        dialog.content = page.content;
        dialog.show();
        dialog.ratingBar.setRating(4);
        dialog.reviewEdit.setText("کتاب خوبی برای بچه‌ها");
        dialog.confirmButton.performClick();
        TestHost.waitFor(() -> reviews(106).contains("کتاب خوبی برای بچه‌ها"));
        TestHost.waitFor(() -> ContentDetailTest.http("GET", "1/content?shop_id=1&id=106", null).contains("\"count\":1"));
    }

    @Test
    public void ratingSummary() throws Exception {
        ContentDetailTest.login("09120000001");
        ShopContentDetailActivity page = ContentDetailTest.open(101);
        page.rateImage.performClick();
        TextView commentCount = page.basketButtonLayout.getRootView().findViewById(R.id.txtCommentCount);
        TestHost.waitFor(() -> commentCount.getText().length() > 0);
        System.out.println("COUNT " + commentCount.getText());
        page.ratingBar.setRating(3);
        page.basketButtonLayout.performClick();
        TestHost.waitFor(() -> page.getString(R.string.product_msg_rate_saved).equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("TOTAL " + page.totalRate.getText());
    }
}
