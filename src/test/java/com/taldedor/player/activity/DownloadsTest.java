package com.taldedor.player.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.taldedor.player.ApiClient;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.TestHost;
import com.taldedor.player.data_access.structure.BasketProduct;
import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.UserSession;

import app.data.db.LocalProductDao;
import app.download.DownloadManager;
import app.notification.NotificationHelper;
import app.reader.TaldeDorFile;
import ir.ac.samt.bookreader.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import shopserver.ShopServer;

/**
 * Downloads (DownloadManager, DownloadTask, the downloads screen) and activation (3/activate)
 * against the replacement shop server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    static final String SERVER = "http://127.0.0.1:8642";

    static JSONObject call(String method, String path, JSONObject body) throws Exception {
        return new JSONObject(TestHost.http(method, path, null, body == null ? null : body.toString()));
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Logs in with the password (seed users), then keeps the session as the app's login does. */
    static void login(String username) throws Exception {
        TestHost.startServer();
        JSONObject data = call("POST", "1/login", new JSONObject().put("username", username).put("password", "secret").put("viewer_id", "1")).getJSONObject("data");
        UserSession.login(data.getString("user_id"), username, data.getString("ticket"), data.optString("avatar_url"));
        // the host's external storage has room for the downloads
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** The download record that a paid basket leaves for one product (DownloadManager.addDownloadRecord). */
    static Download addRecord(long productId) throws Exception {
        JSONObject p = call("GET", "1/product?id=" + productId + "&shop_id=1", null).getJSONObject("data");
        BasketProduct product = new BasketProduct();
        product.setProductId(productId);
        product.setName(p.getString("name"));
        product.setContentId(p.getLong("content_id"));
        product.setFormatId(p.getInt("format_id"));
        product.setFileSize(p.getInt("file_size"));
        product.setDownloadLink(p.getString("download_link"));
        product.setCoverLink(SERVER + "/covers/c" + p.getLong("content_id") + ".png");
        DownloadManager.addDownloadRecord(product);
        return Download.get(productId);
    }

    static View button(DownloadsActivity screen, int row, int id) {
        return screen.adapter.getView(row, null, screen.listView).findViewById(id);
    }

    static void waitIdle() throws InterruptedException {
        TestHost.waitFor(() -> DownloadManager.instance.current == null);
    }

    /** Downloads a product through the downloads screen and returns the imported product. */
    static LocalProduct download(long productId) throws Exception {
        addRecord(productId);
        DownloadsActivity screen = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        button(screen, 0, R.id.btnDownload).performClick();
        TestHost.waitFor(() -> DownloadManager.instance.current == null && LocalProductDao.hasProduct(productId));
        return new LocalProductDao().getProduct(productId, true);
    }

    /** Holds every thread of ApiClient.executor until the latch opens, so a queued task waits. */
    static CountDownLatch holdExecutor() {
        CountDownLatch latch = new CountDownLatch(1);
        for (int i = 0; i < ApiClient.executor.getMaximumPoolSize(); i++)
            ApiClient.executor.execute(() -> {
                try {
                    latch.await();
                } catch (InterruptedException ignored) {
                }
            });
        return latch;
    }

    @Test
    public void downloadRunsInFiveRangedSegmentsWithNotificationAndImports() throws Exception {
        login("09120000001");
        JSONObject p = call("GET", "1/product?id=1031&shop_id=1", null).getJSONObject("data");
        byte[] served = fetch(p.getString("download_link"));

        // a download link (deep link, referrer) opens the content page with "downloadAction":
        // its product starts downloading at once
        ShopContentDetailActivity page = Robolectric.buildActivity(ShopContentDetailActivity.class, new Intent()
                .putExtra("contentId", 103).putExtra("productId", 1031L).putExtra("downloadAction", true)).setup().get();
        TestHost.waitFor(() -> Download.get(1031) != null && DownloadManager.instance.current == null && LocalProductDao.hasProduct(1031));
        Download record = Download.get(1031);
        assertEquals(served.length, record.getSize());

        // the server answered the one-byte probe with 206, so five ranged segments ran
        assertEquals(5, DownloadManager.segmentCount);
        // the progress notification was built on the "download" channel, opening the downloads
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("download"));
        assertEquals("download", NotificationHelper.downloadNotification.getChannelId());
        assertEquals(DownloadsActivity.class.getName(),
                shadowOf(NotificationHelper.downloadNotification.contentIntent).getSavedIntent().getComponent().getClassName());

        // the joined file is the served file, imported into the library with the book's header
        LocalProduct product = new LocalProductDao().getProduct(1031, true);
        assertArrayEquals(served, Files.readAllBytes(new File(product.getPath()).toPath()));
        assertEquals(1031, product.getAbn());
        assertEquals(103, product.getContentId());
        assertFalse(DownloadManager.getPartFile(record, 0).exists());
        assertEquals(5, record.status);

        // the downloads screen lists it, finished: it offers reading
        DownloadsActivity screen = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        assertEquals(1, screen.adapter.getCount());
        assertEquals(View.VISIBLE, button(screen, 0, R.id.btnRead).getVisibility());
        assertEquals(View.GONE, button(screen, 0, R.id.btnDownload).getVisibility());
    }

    @Test
    public void pausedDownloadResumesByRangesAndCancelRemovesParts() throws Exception {
        login("09120000001");
        Download record = addRecord(1031);
        byte[] served = fetch(record.downloadUrl);
        DownloadsActivity screen = Robolectric.buildActivity(DownloadsActivity.class).setup().get();

        // pause: the task waits for a thread, is paused, then runs its segments but is not joined
        CountDownLatch latch = holdExecutor();
        button(screen, 0, R.id.btnDownload).performClick();
        DownloadManager.instance.pause();
        latch.countDown();
        waitIdle();
        assertEquals(2, Download.get(1031).status);
        assertFalse(LocalProductDao.hasProduct(1031));
        assertFalse(record.getFile().exists());

        // cut every part short, as an interrupted transfer leaves it; resume asks for the rest
        int block = served.length / 5;
        for (int i = 0; i < 5; i++) {
            File part = DownloadManager.getPartFile(record, i);
            assertTrue(part.exists());
            try (RandomAccessFile raf = new RandomAccessFile(part, "rw")) {
                raf.setLength(100 * (i + 1));
            }
        }
        screen = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        View resume = button(screen, 0, R.id.btnResume);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        TestHost.waitFor(() -> DownloadManager.instance.current == null && LocalProductDao.hasProduct(1031));
        assertArrayEquals(served, Files.readAllBytes(new File(new LocalProductDao().getProduct(1031, true).getPath()).toPath()));
        // (each part asked only for what it lacked: no range starts at a part's beginning)
        long from = Long.parseLong(ShopServer.lastRange().replaceAll("bytes=([0-9]+)-.*", "$1"));
        assertTrue(ShopServer.lastRange(), from % block != 0);

        // cancel: a running download of another product stops and leaves no parts behind
        Download other = addRecord(1011);
        screen = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        int row = screen.downloads.indexOf(null);
        for (int i = 0; i < screen.downloads.size(); i++)
            if (((Download) screen.downloads.get(i)).productId == 1011)
                row = i;
        latch = holdExecutor();
        button(screen, row, R.id.btnDownload).performClick();
        DownloadManager.instance.cancel(1011);
        latch.countDown();
        waitIdle();
        assertEquals(4, Download.get(1011).status);
        assertFalse(LocalProductDao.hasProduct(1011));
        for (int i = 0; i < 5; i++)
            assertFalse(DownloadManager.getPartFile(other, i).exists());
    }

    @Test
    public void cancelOfADownloadNotRunningStartsNothingAndLeavesTheRunningOne() throws Exception {
        login("09120000001");
        addRecord(1011);
        // with nothing running, cancel (the product page's button) cancels the record, starts nothing
        DownloadManager.instance.cancel(1011);
        assertNull(DownloadManager.instance.current);
        assertEquals(4, Download.get(1011).status);

        // a download queued behind a running one is cancelled; the running one goes on and finishes
        addRecord(1031);
        DownloadsActivity screen = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        int row = ((Download) screen.downloads.get(0)).productId == 1031 ? 0 : 1;
        CountDownLatch latch = holdExecutor();
        button(screen, row, R.id.btnDownload).performClick();
        button(screen, 1 - row, R.id.btnDownload).performClick();
        assertEquals(8, Download.get(1011).status);
        DownloadManager.instance.cancel(1011);
        latch.countDown();
        TestHost.waitFor(() -> DownloadManager.instance.current == null && LocalProductDao.hasProduct(1031));
        assertEquals(4, Download.get(1011).status);
        assertFalse(LocalProductDao.hasProduct(1011));
        assertTrue(DownloadManager.instance.queue.isEmpty());
    }

    @Test
    public void downloadsScreenOpensDeletesAndClears() throws Exception {
        login("09120000001");
        LocalProduct product = download(1031);
        addRecord(1011);
        DownloadsActivity screen = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        assertEquals(2, screen.adapter.getCount());
        int done = ((Download) screen.downloads.get(0)).productId == 1031 ? 0 : 1;

        // a finished download opens its local page
        screen.listView.performItemClick(null, done, 0);
        assertEquals(LocalContentDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(product.getProductId(), LocalContentDetailActivity.currentProduct.getProductId());
        // one that is not downloaded opens the shop page of its content
        screen.listView.performItemClick(null, 1 - done, 0);
        Intent shop = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShopContentDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(101, shop.getIntExtra("contentId", 0));

        // long press, delete: the row and its record go
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = screen.listView.getChildAt(1 - done);
        assertTrue(row.performLongClick());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnDelete).performClick();
        assertEquals(1, screen.adapter.getCount());
        assertNull(Download.get(1011));

        // clear all, confirmed: the list is empty
        screen.findViewById(R.id.btnRemoveAll).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals(0, screen.adapter.getCount());
        assertNull(Download.get(1031));
        assertTrue(LocalProductDao.hasProduct(1031));
    }

    @Test
    public void activationGetsTheKeyFromTheServerAndOpensTheBook() throws Exception {
        login("09120000001");
        LocalProduct product = download(1031);
        assertEquals("", product.getKey());

        // a wrong key is refused by the book's key check
        try {
            new TaldeDorFile(product, product.getPath(), null, new byte[16]);
            fail("a zero key opened the book");
        } catch (RuntimeException expected) {
            assertEquals("This activation code is not valid.", expected.getMessage());
        }

        // "read" activates through 3/activate (HC-128 both ways), stores the key and opens the player
        DownloadsActivity screen = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        button(screen, 0, R.id.btnRead).performClick();
        TestHost.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1031L, next.getLongExtra("productId", 0));

        product = new LocalProductDao().getProduct(1031, true);
        assertEquals(LocalProduct.ActivationType.Server, product.getActivationType());
        assertEquals(32, product.getKey().length());
        // the stored key opens the book and its little-endian tables read through
        TaldeDorFile book = new TaldeDorFile(product, product.getPath(), null, product.readKey());
        assertTrue(book.isRemote);
        assertTrue(product.getName().startsWith(book.trackName));
        assertFalse(book.getAuthorText().isEmpty());
        assertFalse(((java.util.List) book.metadata.toc).isEmpty());
        // its first page decrypts to the book's text
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/catalog.json").toPath()), StandardCharsets.UTF_8));
        String text = null;
        for (int i = 0; i < catalog.getJSONArray("contents").length(); i++)
            if (catalog.getJSONArray("contents").getJSONObject(i).getInt("id") == 103)
                text = catalog.getJSONArray("contents").getJSONObject(i).getJSONArray("text").getString(0);
        java.util.List blocks = (java.util.List) book.createAudioRequest(0).preferences;
        // (the reader shows a zero-width non-joiner as a space)
        assertEquals(text.split("\n")[0].replace('\u200c', ' '), ((app.reader.SingleSearchIndex) blocks.get(0)).index.text);
    }
}
