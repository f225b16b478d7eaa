/*
 * Runs the app's HTTP client against the server that TestHost starts before each test, under
 * Robolectric. Reply acts as both the result listener and the progress host, so each test can
 * check the order in which start, stop and the result arrive. The logIn and lookUpShop helpers set
 * up the account and shop state that later requests depend on. The tests cover parsed GETs with
 * their cached repeats, POST bodies, the failure paths including logout on 401, and a segmented
 * download checked against a plain fetch of the same link.
 */
package com.taldedor.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.core.view.OwnerlessCallback;

import com.taldedor.player.data_access.structure.Comment;
import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.data_access.structure.ShopItem;
import com.taldedor.player.data_access.structure.User;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.UserSession;

import app.callbacks.AppDatabase;
import app.download.DownloadManager;
import app.download.SegmentDownloader;
import app.net.ApiRequests;
import app.net.ApiResponseListener;
import app.net.ShopApi;
import ir.ac.samt.bookreader.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own HTTP client (ApiClient, ApiRequestTask, ShopApi, ApiRequests) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** Records what the client reports, and the start/stop calls of its progress listener. */
    static final class Reply implements ApiResponseListener, StartStopListener {
        /**
         * Written by the callbacks and read by the test thread once await returns; json stays null
         * after a failure, and code and msg stay unset after a success.
         */
        JSONObject json;
        int code;
        String msg;
        final List<String> events = new ArrayList<>();

        /**
         * Each callback appends to events, so a test can compare whole call sequences with List.of
         * instead of checking flags.
         */
        @Override public void requestCompleted(JSONObject response) { json = response; events.add("completed"); }
        @Override public void requestFailed(int code, String message) { this.code = code; msg = message; events.add("failed"); }
        @Override public void start() { events.add("start"); }
        @Override public void stop() { events.add("stop"); }

        /**
         * Polls until either terminal event has been recorded, then returns this so a call can
         * chain straight into its fields.
         */
        Reply await() throws InterruptedException {
            TestHost.waitFor(() -> events.contains("completed") || events.contains("failed"));
            return this;
        }
    }

    @Before
    public void setUp() {
        // The server is started again before every test, so no test relies on another having run
        // first.
        TestHost.startServer();
    }

    /** A new account (RegisterFragment's POST 1/register), then OldLoginActivity's POST 1/login and its session. */
    private static String logIn() throws Exception {
        // Makes a fresh username for each call so registration does not clash with earlier
        // accounts; for example, nanoTime 12345678 gives 12345678 % 9000000 = 3345678, plus
        // 1000000 gives 4345678, so the mobile is "09134345678".
        String mobile = "0913" + (1000000 + System.nanoTime() % 9000000);
        Reply registered = new Reply();
        ApiClient.post(registered, android.support.v4.media.a_2.x("1", "register"), new JSONObject().put("viewer_id", AppSettings.getInstance().getViewerId())
                .put("username", mobile).put("email", "").put("mobile", mobile).put("password", "pw").put("terms_accepted_version", 1), null, registered);
        // Registration must stop the progress host before it reports completion; any other order
        // fails here.
        assertEquals(List.of("start", "stop", "completed"), registered.await().events);
        Reply r = new Reply();
        ApiClient.post(r, android.support.v4.media.a_2.x("1", "login"), new JSONObject().put("viewer_id", AppSettings.getInstance().getViewerId())
                .put("username", mobile).put("password", "pw"), null, r);
        // The login answer's data holds user_id, ticket and an optional avatar_url, which
        // UserSession.login stores so that later account requests are made as this user.
        JSONObject data = r.await().json.getJSONObject("data");
        UserSession.login(data.getString("user_id"), mobile, data.getString("ticket"), data.optString("avatar_url"));
        return mobile;
    }

    /** The shop lookup of a first start, read by the app's own handler into the preferences. */
    private static void lookUpShop() throws InterruptedException {
        // Started with a null progress host, so nothing records its events; the only sign that it
        // has finished is the shop id appearing in the settings.
        ApiRequests.requestShopInfo(null, new OwnerlessCallback(21));
        // Blocks until the handler has written a non-empty shop id, so a test never reads the
        // preferences before the lookup lands.
        TestHost.waitFor(() -> !AppSettings.getInstance().getShopId().isEmpty());
    }

    @Test
    public void getReturnsParsedContent() throws Exception {
        lookUpShop();
        assertEquals("1", AppSettings.getInstance().getShopId());
        assertEquals("ریال", AppSettings.getInstance().getCurrency());

        Reply r = new Reply();
        // The Reply is passed both as host and as listener, so the events list holds the progress
        // calls and the result together.
        ShopApi.requestContent(r, 101, r);
        ShopContent content = ShopContent.parse(r.await().json.getJSONObject("data"));
        assertEquals(List.of("start", "stop", "completed"), r.events);
        assertEquals("باغ‌های خاموش", content.getName());
        assertEquals(3, content.getProducts().size());
        assertEquals(1011, content.getProducts().get(0).getProductId());

        // Persian words and a space go through buildUrl's encoding and the server's decoding
        Reply list = new Reply();
        // Besides the query text, the call passes only empty strings and zeros, so the query is
        // the only filter, and exactly one item, content 101, is expected back.
        ShopApi.requestContentList(list, 0, "", "خاموش باغ", "", 0, 0, list);
        ArrayList<ShopItem> items = AppDatabase.parseShopItems(list.await().json.getJSONArray("data"));
        assertEquals(1, items.size());
        assertEquals(101, items.get(0).getId());

        // the answer had an ETag: asked again, the unchanged answer (304) is read from the request
        // cache, and offline the cache answers without the server
        for (boolean online : new boolean[] { true, false }) {
            // Connectivity is removed only on the second pass, so the online request fills the
            // cache before the offline one depends on it.
            if (!online)
                shadowOf((ConnectivityManager) PlayerApp.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            Reply again = new Reply();
            ShopApi.requestContentList(again, 0, "", "خاموش باغ", "", 0, 0, again);
            // Offline, the expected list holds only completed: the cached answer arrives without
            // the progress host being started or stopped.
            assertEquals(online ? List.of("start", "stop", "completed") : List.of("completed"), again.await().events);
            assertEquals(101, AppDatabase.parseShopItems(again.json.getJSONArray("data")).get(0).getId());
        }
    }

    @Test
    public void postSendsItsBody() throws Exception {
        lookUpShop();
        logIn();
        assertFalse(UserSession.isLoggedOut());

        Reply rate = new Reply();
        ShopApi.submitRate(105, 4, rate);
        JSONObject data = rate.await().json.getJSONObject("data");
        // The count is checked with >= 1 and not == 1, so the test still passes when content 105
        // already carries other ratings on the server.
        assertTrue(data.getInt("count") >= 1);
        assertTrue(data.getDouble("avg") > 0);
        Reply own = new Reply();
        // Reading back the user's own detail shows that the rate value 4 reached the server in the
        // POST body.
        ShopApi.requestMyContentDetail(own, "105", own);
        assertEquals(4, own.await().json.getJSONObject("data").getInt("rate"));

        // the body's Persian digits are sent as Latin ones
        Reply review = new Reply();
        ShopApi.submitReview(review, 105, "۵ ستاره برای این کتاب", -1, review);
        assertEquals(List.of("start", "stop", "completed"), review.await().events);
        Reply reviews = new Reply();
        ShopApi.requestReviews(reviews, 105, 0, 20, reviews);
        boolean found = false;
        // Scans every returned review, because the list can hold other reviews; a match needs both
        // the converted text and content id 105.
        for (Comment c : AppDatabase.parseComments(reviews.await().json.getJSONObject("data").getJSONArray("reviews")))
            found |= c.getComment().equals("5 ستاره برای این کتاب") && c.getContentId() == 105;
        assertTrue(found);
    }

    @Test
    public void errorsReachRequestFailed() throws Exception {
        // the server's msg, with its status
        Reply missing = new Reply();
        ShopApi.requestContent(missing, 999, missing);
        assertEquals(List.of("start", "stop", "failed"), missing.await().events);
        assertEquals(404, missing.code);
        assertEquals("این محتوا پیدا نشد.", missing.msg);

        // logged out, an account request is refused with 401 and its msg
        UserSession.logout();
        Reply anonymous = new Reply();
        ApiRequests.fetchProfile(anonymous, anonymous);
        assertEquals(401, anonymous.await().code);
        assertEquals("لطفاً ابتدا وارد حساب کاربری شوید.", anonymous.msg);

        // no server at all: 500 with the app's connection message
        Reply down = new Reply();
        // The task is built directly, bypassing ApiClient's URL building, so it can target an
        // address where nothing listens; it still runs on ApiClient's executor.
        new ApiRequestTask(down, new URL("http://127.0.0.1:9/fa_IR/1/content"), "GET", null, null, down).executeOnExecutor(ApiClient.executor);
        assertEquals(500, down.await().code);
        assertEquals(PlayerApp.context.getString(R.string.public_err_connection), down.msg);
    }

    @Test
    public void unauthorizedLogsOut() throws Exception {
        String mobile = logIn();
        // the ticket rides on every request: the profile is the user's
        Reply profile = new Reply();
        ApiRequests.fetchProfile(profile, profile);
        assertEquals(mobile, User.parse(profile.await().json.getJSONObject("data")).mobile);

        // a ticket the server no longer knows: 401, and the app logs out
        UserSession.login(UserSession.getUserId(), mobile, "expired-ticket", "");
        Reply again = new Reply();
        ApiRequests.fetchProfile(again, again);
        assertEquals(401, again.await().code);
        assertTrue(UserSession.isLoggedOut());
        // Logging out leaves an empty ticket and user id "0", not removed keys, which is why the
        // assertions compare against "" and "0".
        assertEquals("", UserSession.getPreferences().getString("ticket", null));
        assertEquals("0", UserSession.getUserId());
    }

    /**
     * Builds a Download by hand with an explicit byte size; the dl folder under the cache
     * directory is created before any segment runs.
     */
    private static Download download(long productId, String link, int size) {
        Download d = new Download();
        d.productId = productId;
        d.downloadUrl = link;
        d.size = size;
        d.path = new File(PlayerApp.context.getCacheDir(), "dl/book" + productId + ".pdf").getPath();
        new File(d.path).getParentFile().mkdirs();
        return d;
    }

    /**
     * Runs the segment synchronously on the test thread through run(), so resultCode is already
     * final when this returns.
     */
    private static int segment(Download d, int index) {
        SegmentDownloader s = new SegmentDownloader();
        s.download = d;
        s.index = index;
        s.run();
        return s.resultCode;
    }

    @Test
    public void rangedDownload() throws Exception {
        Reply product = new Reply();
        ShopApi.requestProduct(null, 1012, product);
        JSONObject p = product.await().json.getJSONObject("data");
        String link = p.getString("download_link");
        int size = p.getInt("file_size");

        // DownloadTask's probe: a one-byte range answered with 206 and length 1 allows 5 segments
        HttpURLConnection probe = (HttpURLConnection) new URL(link).openConnection();
        probe.setRequestMethod("HEAD");
        probe.setRequestProperty("Range", "bytes=0-0");
        assertEquals(206, probe.getResponseCode());
        assertEquals(1, probe.getContentLength());
        probe.disconnect();

        // five segments; the last asks for one byte past the end, which the server clamps
        DownloadManager.segmentCount = 5;
        Download d = download(1012, link, size);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < 5; i++) {
            // Each segment must end with result code 5, the same code that the resumed segment
            // below returns.
            assertEquals(5, segment(d, i));
            joined.write(Files.readAllBytes(DownloadManager.getPartFile(d, i).toPath()));
        }
        assertEquals(size, d.getProgress());
        byte[] whole;
        try (InputStream in = new URL(link).openStream()) {
            whole = in.readAllBytes();
        }
        assertEquals(size, whole.length);
        // The five part files, joined in index order, must match the unranged download byte for
        // byte.
        assertArrayEquals(whole, joined.toByteArray());
        assertEquals("%PDF", new String(whole, 0, 4, "US-ASCII"));

        // a resumed segment that is already whole sends nothing and stays complete
        assertEquals(5, segment(d, 2));
        // After the repeated segment, the bytes on disk still add up to the file size, so nothing
        // was appended twice.
        assertEquals(size, DownloadManager.getDownloadedBytes(d));

        // a stale size past the file's end: 416, the open-ended retry 416 too, so "not in range"
        Download stale = download(1041, link, size * 2);
        assertEquals(Download.STATUS_NOT_IN_RANGE, segment(stale, 4));
        assertFalse(DownloadManager.getPartFile(stale, 4).exists());
    }
}
