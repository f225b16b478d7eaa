/*
 * Robolectric tests of the messages screen that drive NotificationActivity through its list and
 * content fragments. The server is started before each test. Small helpers read whichever fragment
 * currently fills the container, the list fragment's ListView and the items of the latest popup
 * window. A fourth helper injects messages through MyFirebaseMessagingService as if they were
 * pushed. The first test fetches, reads, filters and deletes messages. The second opens pushed
 * messages straight from an intent, once with an HTML body and once with a link body.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.taldedor.player.ApiClient;
import com.taldedor.player.TestHost;
import com.taldedor.player.activity.fragment.NotificationContentFragment;
import com.taldedor.player.activity.fragment.NotificationListFragment;
import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.notify.MyFirebaseMessagingService;

import app.data.db.NotificationDownloadDao;
import ir.ac.samt.bookreader.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages screen: the list (fetch, unread/all, delete) and a message's content. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test can fetch from and report to the server.
        TestHost.startServer();
    }

    /**
     * Returns whatever fragment is in the container at the time of the call, so it changes as the
     * screen navigates.
     */
    private static Fragment top(NotificationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.lytFragmentContainer);
    }

    private static ListView list(NotificationActivity activity) {
        return ((NotificationListFragment) top(activity)).listView;
    }

    /**
     * Reads the most recent popup window from the application's shadow, so it must be called after
     * the popup-opening click.
     */
    private static View popupItem(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Delivers a data-only RemoteMessage straight to onMessageReceived, with no Firebase
     * connection involved.
     */
    private static void push(String id, String subject, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("subject", subject);
        data.put("body", body);
        data.put("create_date", "2024-03-23 14:00:00");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void listFetchesReadsFiltersAndDeletes() throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        NotificationListFragment fragment = (NotificationListFragment) top(activity);
        // Before any fetch the list is empty, so the empty view shows.
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());

        // the update button fetches the messages from the server
        fragment.updateButton.performClick();
        // Polls until the adapter holds both fetched messages, because the fetch finishes off the
        // test thread.
        TestHost.waitFor(() -> list(activity).getAdapter().getCount() == 2);
        ListView listView = list(activity);
        // Gives the list a real size before rows are built and clicked on it.
        listView.measure(0, 0);
        listView.layout(0, 0, 480, 800);
        assertEquals("کتاب صوتی تازه", ((TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.txtSubject)).getText().toString());

        // a message opens with its text, and is marked read on the server
        listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
        // Idles the main looper so the fragment switch commits before top() reads the container.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationContentFragment content = (NotificationContentFragment) top(activity);
        assertEquals("به تالدور خوش آمدید", content.titleView.getText().toString());
        assertEquals("کتاب‌های رایگان فروشگاه را ببینید.", content.bodyView.getText().toString());
        assertEquals(View.VISIBLE, content.bodyLayout.getVisibility());
        // Status 1 appears only after the read report completes, so this waits rather than
        // asserts.
        TestHost.waitFor(() -> NotificationDownloadDao.getNotification(1).getStatus() == 1);

        // back to the list, then only the unread ones
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list(activity).getAdapter().getCount());
        ((NotificationListFragment) top(activity)).rootView.findViewById(R.id.btnPopup).performClick();
        // The popup's filter entry is found under the id txtEnterCode.
        TextView filter = (TextView) popupItem(R.id.txtEnterCode);
        assertEquals("Show unread messages", filter.getText().toString());
        filter.performClick();
        assertEquals(1, list(activity).getAdapter().getCount());
        // Message 1 was read above, so only message 2 passes the unread filter.
        assertEquals(2, ((Notification) list(activity).getAdapter().getItem(0)).getId());

        // a long press offers delete
        ListView unread = list(activity);
        // Calls the long-click listener directly, since Robolectric offers no long-press on list
        // rows.
        unread.getOnItemLongClickListener().onItemLongClick(unread, unread.getAdapter().getView(0, null, unread), 0, 0);
        popupItem(R.id.btnDelete).performClick();
        assertNull(NotificationDownloadDao.getNotification(2));
        assertEquals(1, list(activity).getAdapter().getCount());
        // With message 2 deleted, the only item left is message 1, the one already read.
        assertEquals(1, ((Notification) list(activity).getAdapter().getItem(0)).getId());
    }

    @Test
    public void contentShowsAWebPageOrOpensALink() throws Exception {
        push("80", "راهنما", "<h3>راهنمای خرید</h3><p>از سبد خرید پرداخت کنید.</p>");
        // The second body is a URL line followed by text, which the content screen treats as a
        // link.
        push("81", "وبگاه", "https://taldedor.example/help\nراهنمای کامل");

        // as the shown notification opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("open_notification", 80).putExtra("isFromNotification", true);
        // The open_notification extra makes the screen start on that message's content instead of
        // the list.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        NotificationContentFragment content = (NotificationContentFragment) top(activity);
        WebView page = content.webView;
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, content.bodyLayout.getVisibility());
        // The HTML body is loaded into the WebView, and the plain-text layout stays hidden.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("راهنمای خرید"));
        TestHost.waitFor(() -> NotificationDownloadDao.getNotification(80).getStatus() == 1);

        // a link: the screen goes back to the list and the page opens outside
        Intent link = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("open_notification", 81);
        NotificationActivity second = Robolectric.buildActivity(NotificationActivity.class, link).setup().get();
        // Idles the looper so the fragment transactions and the link handling run before anything
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(second).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the URL from the first line of the body becomes the intent's data.
        assertEquals(Uri.parse("https://taldedor.example/help"), view.getData());
        assertTrue(top(second) instanceof NotificationListFragment);
        // Waits until ApiClient's executor has no active task, so requests started in this test
        // end before the next test begins.
        TestHost.waitFor(() -> ApiClient.executor.getActiveCount() == 0);
    }
}
