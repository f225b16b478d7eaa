/*
 * Drives the review screen, the rate-and-review dialog and the content page's rating popup under
 * Robolectric against the test host's server. Each outcome is checked both on screen and by
 * reading the reviews back over HTTP. Most tests first log a seed user in through
 * ContentDetailTest.login, which stores the session the screens read. comments loads the shop info
 * before building its screen, so the server started in the @Before method must be up first.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.TestHost;
import com.taldedor.player.data_access.structure.Comment;
import com.taldedor.player.utils.PersianUtils;

import app.dialog.CommentDialog;
import app.dialog.MessageDialog;

import ir.ac.samt.bookreader.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reviews (CommentActivity), the rate-and-review dialog and the rating summary of a content page. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /**
     * Runs before each test so the HTTP helpers and the screens below have a server to talk to.
     */
    @Before
    public void server() {
        TestHost.startServer();
    }

    /**
     * Builds a CommentActivity for the given content and takes it through its lifecycle with
     * setup, passing the id and the name x as extras. shopInfo runs first, so the shop id is
     * already set when the screen sends its requests.
     */
    static CommentActivity comments(int contentId) throws Exception {
        ContentDetailTest.shopInfo();
        return Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("content_id", contentId).putExtra("content_name", "x")).setup().get();
    }

    /**
     * Reads the reviews straight from the server without a ticket, asking for up to 100 from the
     * start along with the writers' names. Assertions therefore check what was stored rather than
     * what the screen shows. The raw response body is returned, for substring checks or JSON
     * parsing.
     */
    static String reviews(int contentId) {
        return TestHost.http("GET", "1/review?content_id=" + contentId + "&user_field=name&skip=0&top=100", null, null);
    }

    @Test
    public void reviewsPageByPage() throws Exception {
        // Posts 21 reviews, one more than the 20 the screen shows on its first load, so a second
        // page must exist.
        String ticket = ContentDetailTest.login("09120000002");
        for (int i = 0; i < 21; i++)
            TestHost.http("POST", "1/review", ticket, new JSONObject().put("content_id", 105).put("comment", "page " + i).toString());
        CommentActivity screen = comments(105);
        // Waits for the first page, then asserts it stopped at exactly 20, which shows the rest is
        // not fetched until asked for.
        TestHost.waitFor(() -> screen.comments.size() >= 20);
        assertEquals(20, screen.comments.size());
        // the list's end is reached: the next page follows
        new CommentScrollListener(screen, 0).onScroll(screen.commentsListView, 0, 20, 20);
        // The scroll call reports first visible 0, 20 visible and 20 in total, and the list grows
        // past 20. The adapter must then report the same count, showing the new page was appended
        // to the list it displays.
        TestHost.waitFor(() -> screen.comments.size() > 20);
        assertEquals(screen.comments.size(), screen.commentsListView.getAdapter().getCount());
    }

    @Test
    public void postReviewAndReply() throws Exception {
        ContentDetailTest.login("09120000001");
        CommentActivity screen = comments(101);
        // Waits for the adapter because the answer button used below is taken from one of its
        // rows.
        TestHost.waitFor(() -> screen.commentsAdapter != null);
        screen.commentEditText.setText("نظر تازه");
        screen.submitImage.performClick();
        // A MessageDialog marks the end of the post, and only then is the server checked for the
        // new text.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertTrue(reviews(101).contains("نظر تازه"));
        // an answer to the first review, through its answer button
        Comment first = (Comment) screen.comments.get(0);
        // Builds a fresh row view for position 0 with the list as parent. Its answer button puts
        // the screen into reply mode, which shows as answeredLayout becoming visible.
        screen.commentsAdapter.getView(0, null, screen.commentsListView).findViewById(R.id.btn_answer_to_comment).performClick();
        assertEquals(View.VISIBLE, screen.answeredLayout.getVisibility());
        screen.commentEditText.setText("پاسخ تازه");
        screen.submitImage.performClick();
        // answerToCommentId returning to -1 is taken as the reply having been sent and reply mode
        // left.
        TestHost.waitFor(() -> screen.answerToCommentId == -1);
        // Looks up the first review by id among the stored reviews and checks that the reply text
        // sits in its children array.
        JSONArray all = new JSONObject(reviews(101)).getJSONObject("data").getJSONArray("reviews");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("id") == first.getId())
                assertTrue(all.getJSONObject(i).getJSONArray("children").toString().contains("پاسخ تازه"));
    }

    @Test
    public void reviewDateInThePersianCalendar() throws Exception {
        CommentActivity screen = comments(101);
        TestHost.waitFor(() -> screen.comments.size() > 0);
        // the seeded review of 2024-03-22 (a leap year) was written on 3 Farvardin 1403
        Comment seeded = null;
        // Picks the seeded review by the prefix of its stored date string. If none matches, seeded
        // stays null and the next line fails.
        for (Object c : screen.comments)
            if (((Comment) c).getDate().startsWith("2024-03-22"))
                seeded = (Comment) c;
        // Parses the stored date with the app's date format and formats it as a Jalali date. Only
        // the leading digits are compared, after conversion to Persian digits, so whatever follows
        // them is ignored.
        assertTrue(PersianUtils.formatJalaliDate(PlayerApp.dateFormat.parse(seeded.getDate())).startsWith(PersianUtils.toPersianDigits("03/01/03")));
    }

    @Test
    public void emptyReviewRefused() throws Exception {
        ContentDetailTest.login("09120000001");
        CommentActivity screen = comments(101);
        // The field holds only spaces, so submit must treat whitespace as empty.
        screen.commentEditText.setText("   ");
        screen.submitImage.performClick();
        // nothing is sent: the field is cleared only when a review goes out
        assertEquals("   ", screen.commentEditText.getText().toString());
        // No dialog at all means no review went out, since a sent review ends in a MessageDialog.
        assertNull(ShadowDialog.getLatestDialog());
        // the dialog: no text and no stars
        ShopContentDetailActivity page = ContentDetailTest.open(101);
        // The dialog is built with null and zero arguments, and its content field is set to the
        // page's content before show.
        CommentDialog dialog = new CommentDialog(page, null, 0, null);
        dialog.content = page.content;
        dialog.show();
        // Zero stars with an empty review box is the refused case. The toast is compared with the
        // app's own string resource.
        dialog.ratingBar.setRating(0);
        dialog.confirmButton.performClick();
        assertEquals(page.getString(R.string.product_lbl_fill_review_required), ShadowToast.getTextOfLatestToast());
        // refused: the dialog stays open for the user to fill it
        assertTrue(dialog.isShowing());
    }

    @Test
    public void rateAndReviewDialog() throws Exception {
        String ticket = ContentDetailTest.login("09120000002");
        ShopContentDetailActivity page = ContentDetailTest.open(106);
        // Same construction as in the refused case, this time with four stars and text.
        CommentDialog dialog = new CommentDialog(page, null, 0, null);
        dialog.content = page.content;
        dialog.show();
        dialog.ratingBar.setRating(4);
        dialog.reviewEdit.setText("کتاب خوبی برای بچه‌ها");
        dialog.confirmButton.performClick();
        // Two separate waits follow: the review must land in the review list, and the four stars
        // in the user's own record for this content, matched as the integer rate 4 in the JSON.
        TestHost.waitFor(() -> reviews(106).contains("کتاب خوبی برای بچه‌ها"));
        TestHost.waitFor(() -> TestHost.http("GET", "1/my_content?shop_id=1&id=106", ticket, null).contains("\"rate\":4"));
    }

    @Test
    public void ratingSummary() throws Exception {
        ContentDetailTest.login("09120000001");
        ShopContentDetailActivity page = ContentDetailTest.open(101);
        // Tapping the rate icon opens the popup. Its views are reached through
        // basketButtonLayout's root view, so that layout is taken to be part of the popup.
        page.rateImage.performClick();
        View popup = page.basketButtonLayout.getRootView();
        TextView commentCount = popup.findViewById(R.id.txtCommentCount);
        JSONObject reviews = new JSONObject(reviews(101)).getJSONObject("data");
        // The review count is fetched before the wait but compared only once the popup's text is
        // filled. Both counts are shown in local digits.
        TestHost.waitFor(() -> commentCount.getText().length() > 0);
        assertEquals(PersianUtils.toLocalDigits(String.valueOf(reviews.getInt("count"))), commentCount.getText().toString());
        assertEquals(PersianUtils.toLocalDigits(String.valueOf(page.content.getRateCount())), ((TextView) popup.findViewById(R.id.txtRateCount)).getText().toString());
        // save three stars: the summary takes the server's new average
        page.ratingBar.setRating(3);
        // Inside the popup, basketButtonLayout acts as the save control, and the toast from the
        // app's string resource marks the save.
        page.basketButtonLayout.performClick();
        TestHost.waitFor(() -> page.getString(R.string.product_msg_rate_saved).equals(ShadowToast.getTextOfLatestToast()));
        // Reads the new average back from the server and formats it with two decimals to match
        // totalRate, for example 3.5 becomes 3.50.
        double avg = new JSONObject(TestHost.http("GET", "1/content?shop_id=1&id=101", null, null)).getJSONObject("data").getJSONObject("rate").getDouble("avg");
        assertEquals(new DecimalFormat("0.00").format(avg), page.totalRate.getText().toString());
        assertEquals(3f, page.content.getMyRate(), 0f);
    }

    @Test
    public void loggedOutRateAndReviewAskForLogin() throws Exception {
        ShopContentDetailActivity page = ContentDetailTest.open(101);
        page.rateImage.performClick();
        page.basketButtonLayout.performClick();
        // Both the popup's save and the review submit below are expected to start LoginActivity
        // instead of saving.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        CommentActivity screen = comments(101);
        screen.commentEditText.setText("بدون ورود");
        screen.submitImage.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // the text stays for after the login
        assertEquals("بدون ورود", screen.commentEditText.getText().toString());
    }
}
