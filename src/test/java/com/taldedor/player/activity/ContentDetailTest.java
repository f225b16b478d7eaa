/*
 * Opens the content page for seeded content ids against the replacement shop server and checks
 * what it binds: text, people, tags, images, product rows with their buy, notify and options
 * buttons, and the favourite, share, read and download paths. The static helpers are shared with
 * other tests. login stores a session and returns the ticket for direct HTTP checks, shopInfo
 * loads the shop id, open builds the page and waits for its product fragments, product finds one
 * row by id, and tap clicks one option of a MoreDialog.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.OwnerlessCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.TestHost;
import com.taldedor.player.activity.fragment.ShopProductItem;
import com.taldedor.player.utils.UserSession;

import app.data.db.LocalProductDao;
import app.dialog.ContentTocDialog;
import app.dialog.MessageDialog;
import app.dialog.MoreDialog;
import app.net.ApiRequests;

import ir.ac.samt.bookreader.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The content page (ShopContentDetailActivity) and its products against the replacement shop server. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailTest {

    /**
     * A server start before each test, which every helper below assumes is running.
     */
    @Before
    public void server() {
        TestHost.startServer();
    }

    /** Logs a seed user in with the password and keeps the session as the login screen does; returns the ticket. */
    static String login(String username) throws Exception {
        // The same password is sent for each seed user. The response's data object carries the
        // user id, the ticket and an avatar URL.
        JSONObject d = new JSONObject(TestHost.http("POST", "1/login", null, new JSONObject().put("username", username).put("password", "secret").toString())).getJSONObject("data");
        // optString lets the avatar be absent without throwing, while a missing user_id or ticket
        // throws a JSONException and fails the test.
        UserSession.login(d.getString("user_id"), username, d.getString("ticket"), d.optString("avatar_url"));
        return d.getString("ticket");
    }

    /** The shop id and currency, as the shop front loads them at the app's start (ApiRequests.requestShopInfo). */
    static void shopInfo() throws Exception {
        // Skips the request while a shop id is already set in the settings instance.
        if (AppSettings.getInstance().getShopId().isEmpty()) {
            // The request runs without an owning screen, and the wait that follows is what tells
            // the test it has finished.
            ApiRequests.requestShopInfo(null, new OwnerlessCallback(21));
            TestHost.waitFor(() -> !AppSettings.getInstance().getShopId().isEmpty());
        }
    }

    /** Opens the content page and waits until its products are bound. */
    static ShopContentDetailActivity open(int contentId) throws Exception {
        shopInfo();
        // setup takes the activity through create, start and resume.
        ShopContentDetailActivity page = Robolectric.buildActivity(ShopContentDetailActivity.class, new Intent().putExtra("contentId", contentId)).setup().get();
        // productFragments becoming non-null is taken as the page having loaded.
        TestHost.waitFor(() -> page.productFragments != null);
        // Idling the main looper then runs the posted UI work, so the rows are bound before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static ShopProductItem product(ShopContentDetailActivity page, long productId) {
        // A linear search by product id. A missing id throws an AssertionError that names the id,
        // instead of returning null and failing later with less context.
        for (ShopProductItem item : page.productFragments)
            if (item.product.getProductId() == productId)
                return item;
        throw new AssertionError("no product " + productId);
    }

    /** Lays the options menu out and taps the option at that position. */
    static void tap(MoreDialog more, int position) {
        // The looper must idle first so the RecyclerView lays out its children. Before that,
        // getChildAt can return null.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) more.findViewById(R.id.rcyMore)).getChildAt(position).findViewById(R.id.txtTitle).performClick();
    }

    @Test
    public void showsContent() throws Exception {
        ShopContentDetailActivity page = open(101);
        assertEquals(View.VISIBLE, page.scrollView.getVisibility());
        assertEquals("باغ‌های خاموش", page.contentName.getText().toString());
        assertEquals(3, page.productsLayout.getChildCount());
        // the writer is the main person, the publisher a card of its own
        assertEquals("مهرداد رستگار", page.creatorName.getText().toString());
        assertEquals(1, page.personRow2.getChildCount());
        // two tags, the subject on the category card, the table of contents link
        assertEquals(2, page.tagsLayout.getChildCount());
        assertEquals("داستان ایرانی", ((TextView) page.metaRow2.getChildAt(0).findViewById(R.id.txtAttributesMeta)).getText().toString().trim());
        assertEquals(View.VISIBLE, page.tocText.getVisibility());
        // front cover, back cover and two screenshots
        assertEquals(4, page.imageAdapter.getCount());
        // the similar, related (same group) and same-person bands fill
        RecyclerView similar = page.similarItems.findViewById(R.id.lstContents);
        RecyclerView related = page.relatedItems.findViewById(R.id.lstContents);
        RecyclerView person = page.personItems.findViewById(R.id.lstContents);
        // The three bands load separately, so the test waits until each RecyclerView has an
        // adapter before checking the related band's title.
        TestHost.waitFor(() -> similar.getAdapter() != null && related.getAdapter() != null && person.getAdapter() != null);
        assertEquals("مجموعه‌ی داستان‌های رستگار", page.relatedTitle.getText().toString());
    }

    @Test
    public void aWriterWithoutBiographyShowsNone() throws Exception {
        ShopContentDetailActivity page = open(104);
        assertEquals("آرش نیک‌پی", page.creatorName.getText().toString());
        // the server sends no description for this writer: no text and no photo beside the name
        assertEquals("", page.creatorDesc.getText().toString());
        assertEquals(View.GONE, page.creatorDesc.getVisibility());
        assertEquals(View.GONE, page.mainPersonImage.getVisibility());
    }

    @Test
    public void ownStateFromMyContent() throws Exception {
        login("09120000001");
        ShopContentDetailActivity page = open(103);
        // 1031 is owned: bought, downloadable and readable online
        ShopProductItem owned = product(page, 1031);
        // For an owned product, the bought label takes the place of the price.
        assertEquals(page.getString(R.string.shop_lbl_bought), owned.priceText.getText().toString());
        assertTrue(owned.canDownload && owned.canStream);
        assertEquals(View.VISIBLE, owned.optionsButton.getVisibility());
    }

    @Test
    public void missingContentShowsError() throws Exception {
        shopInfo();
        // The page is built directly rather than through open, because open waits for
        // productFragments, which this test does not expect to be filled.
        ShopContentDetailActivity page = Robolectric.buildActivity(ShopContentDetailActivity.class, new Intent().putExtra("contentId", 9999)).setup().get();
        // Only the error layout appearing is awaited. After that, the scroll view must be hidden
        // and the server's message shown as a toast.
        TestHost.waitFor(() -> page.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.scrollView.getVisibility());
        assertEquals("این محتوا پیدا نشد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryOpensImageViewer() throws Exception {
        ShopContentDetailActivity page = open(101);
        // a few frames lay the gallery out, then its first image loads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The first pager child holds the first slide, and its drawable appearing marks the image
        // load.
        ImageView slide = page.imagePager.getChildAt(0).findViewById(R.id.imgSlide);
        TestHost.waitFor(() -> slide.getDrawable() != null);
        slide.performClick();
        // The tap must start ImageViewerActivity, with a url extra under the server's covers path.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").startsWith(ShopServer.BASE + "/covers/"));
        // The viewer is built from the exact intent the page produced, so it receives the same
        // extras.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, viewer.loadingLayout.getVisibility());
        // a second later the big image loads in place of the preview
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.waitFor(() -> viewer.loadingLayout.getVisibility() == View.GONE);
        // assertNotSame shows the viewer replaced the handed-over pendingImage with a new
        // drawable, and a positive width shows the view was laid out.
        assertNotSame(ImageViewerActivity.pendingImage, viewer.imageView.getDrawable());
        assertTrue(viewer.imageView.getWidth() > 0);
    }

    @Test
    public void tableOfContents() throws Exception {
        ShopContentDetailActivity page = open(101);
        page.tocText.performClick();
        // getLatestDialog is cast straight to ContentTocDialog, so a different dialog would fail
        // with a ClassCastException.
        ContentTocDialog toc = (ContentTocDialog) ShadowDialog.getLatestDialog();
        ListView rows = toc.findViewById(R.id.lstContentOfTable);
        assertEquals(3, rows.getAdapter().getCount());
    }

    @Test
    public void favourite() throws Exception {
        String ticket = login("09120000002");
        ShopContentDetailActivity page = open(104);
        // The favorite field changes at once on tap, while the server side is checked by polling
        // the favourites list for the content id. The second tap must remove it again.
        page.favoriteImage.performClick();
        assertTrue(page.favorite);
        TestHost.waitFor(() -> TestHost.http("GET", "1/my_content?skip=0&top=20&kind=favorites&search=", ticket, null).contains("\"content_id\":104"));
        page.favoriteImage.performClick();
        TestHost.waitFor(() -> !TestHost.http("GET", "1/my_content?skip=0&top=20&kind=favorites&search=", ticket, null).contains("\"content_id\":104"));
    }

    @Test
    public void shareLinkOpensTheContent() throws Exception {
        ShopContentDetailActivity page = open(101);
        page.findViewById(R.id.btnShare).performClick();
        // The share tap starts a chooser. The send intent is its EXTRA_INTENT extra, and the text
        // of that intent is the link.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(page.getString(R.string.public_url_official_site) + "content/101", send.getStringExtra(Intent.EXTRA_TEXT));
        // logged in, the link carries the user id as referrer; opening it shows the same content
        login("09120000001");
        page.findViewById(R.id.btnShare).performClick();
        send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // Once logged in, the user id is added as one more path segment after content/101/.
        assertEquals(page.getString(R.string.public_url_official_site) + "content/101/" + UserSession.getUserId(), link);
        // The link is fed back as the data URI of an ACTION_VIEW intent with no contentId extra,
        // so the page must take the id from the path.
        ShopContentDetailActivity opened = Robolectric.buildActivity(ShopContentDetailActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        TestHost.waitFor(() -> opened.productFragments != null);
        assertEquals(101, opened.content.getId());
    }

    @Test
    public void addToBasketFromReadButton() throws Exception {
        String ticket = login("09120000002");
        ShopContentDetailActivity page = open(105);
        // one product that must be bought: the page's main button buys it
        assertTrue(product(page, 1051).purchased);
        page.readButton.performClick();
        // peek checks without consuming the intent, so the following getNextStartedActivity still
        // sees BasketActivity.
        TestHost.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(BasketActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The basket is read back over HTTP and is only checked to contain the product id as text.
        assertTrue(TestHost.http("GET", "3/basket?shop_id=1", ticket, null).contains("1051"));
    }

    @Test
    public void optionsMenuShowsItsOptionsAndDownloads() throws Exception {
        ShopTest.newUser();
        // Registers block counts for external storage, so StatFs queries there report free room
        // for the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShopContentDetailActivity page = open(104);
        product(page, 1041).optionsButton.performClick();
        MoreDialog more = (MoreDialog) ShadowDialog.getLatestDialog();
        // the menu's first layout pass binds its rows: each option's text, a divider between them
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = more.findViewById(R.id.rcyMore);
        // There are exactly two rows, download first and then online read. Only the first row
        // shows its divider, since no row follows the last.
        assertEquals(2, rows.getChildCount());
        assertEquals(page.getString(R.string.shop_lbl_download), ((TextView) rows.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(page.getString(R.string.shop_lbl_online_read), ((TextView) rows.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.divider).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.divider).getVisibility());
        tap(more, 0);
        // Tapping an option dismisses the menu. The download's end is seen when the local product
        // store holds 1041.
        assertTrue(!more.isShowing());
        TestHost.waitFor(() -> LocalProductDao.hasProduct(1041));
    }

    @Test
    public void readOnlineFromMoreDialog() throws Exception {
        ShopContentDetailActivity page = open(101);
        ShopProductItem free = product(page, 1011);
        // Product 1011 is opened without a login, and its options button is still shown.
        assertEquals(View.VISIBLE, free.optionsButton.getVisibility());
        free.optionsButton.performClick();
        MoreDialog more = (MoreDialog) ShadowDialog.getLatestDialog();
        // more.items holds the option titles in menu order, so index 1 matches the row tapped
        // below.
        assertEquals(page.getString(R.string.shop_lbl_online_read), more.items.get(1));
        tap(more, 1);
        TestHost.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ReadActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listenToSample() throws Exception {
        login("09120000002");
        ShopContentDetailActivity page = open(103);
        ShopProductItem audio = product(page, 1031);
        // For this user the product is both purchased and sampleable, and the sample option leads
        // its menu.
        assertTrue(audio.purchased && audio.canSample);
        audio.optionsButton.performClick();
        MoreDialog more = (MoreDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.shop_lbl_skim), more.items.get(0));
        tap(more, 0);
        // the server grants a preview key and the player opens
        TestHost.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(MediaPlayerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutBuyAndNotifyAskForLogin() throws Exception {
        ShopContentDetailActivity page = open(102);
        // Without a session, the buy tap starts LoginActivity, and so does the notify tap on
        // content 107 below.
        product(page, 1021).buyButton.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        ShopContentDetailActivity soon = open(107);
        product(soon, 1071).notifyButton.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(soon).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tellMeWhenAvailable() throws Exception {
        login("09120000002");
        ShopContentDetailActivity page = open(107);
        ShopProductItem soon = product(page, 1071);
        // The notify button must be visible for this product. After the tap, the dialog's message
        // field is compared with a fixed text.
        assertEquals(View.VISIBLE, soon.notifyButton.getVisibility());
        soon.notifyButton.performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("وقتی این محصول موجود شد، خبرتان می‌کنیم.", ((MessageDialog) ShadowDialog.getLatestDialog()).message);
    }

    @Test
    public void download() throws Exception {
        login("09120000001");
        // Storage stats are registered before the page opens, so the download finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShopContentDetailActivity page = open(103);
        ShopProductItem owned = product(page, 1031);
        owned.optionsButton.performClick();
        MoreDialog more = (MoreDialog) ShadowDialog.getLatestDialog();
        // For this owned product the download option comes first, while for the user in
        // listenToSample the sample option led the same product's menu.
        assertEquals(page.getString(R.string.shop_lbl_download), more.items.get(0));
        tap(more, 0);
        TestHost.waitFor(() -> LocalProductDao.hasProduct(1031));
    }
}
