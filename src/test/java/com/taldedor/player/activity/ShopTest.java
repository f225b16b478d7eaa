/*
 * Drives the shop screens against the local test server that TestHost starts: the home activity's
 * shop and subjects tabs, the list screens, link handling, the filter dialog and the subjects
 * dialog. Before each test the server is started and a shop id is stored. Each test builds
 * activities with Robolectric and then waits in await for the network answers to arrive. The
 * static helpers share most of the work: newUser logs an account in, layout measures a view so its
 * rows bind, startHome reaches the shop tab, and deliver and startList open link and list screens.
 * Delayed work on the main looper runs only when a test idles the looper or moves its clock on.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.TestHost;
import com.taldedor.player.activity.fragment.ShopFragment;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.UserSession;

import ir.ac.samt.bookreader.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/*
 * A list's title label scrolls as a marquee when it is wider than its place; under Robolectric
 * every marquee frame moves the main looper's clock on, past the 5 s that each start has. On a
 * wide screen the titles fit.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1000dp-h1600dp")
public class ShopTest {

    /**
     * Runs before every test, so each one finds the server up and the shop id preference set.
     */
    @Before
    public void server() {
        TestHost.startServer();
        // the shop that HomeActivity's shop info stores at the start
        AppSettings.getInstance().putPreference("1", "shop_id");
    }

    /** TestHost.waitFor with more patience: the host may be busy. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Calls TestHost.waitFor up to six times, with i from 0 to 5. It returns on the first call
        // that succeeds, swallows the first five timeouts and rethrows the sixth.
        for (int i = 0; ; i++) {
            try {
                TestHost.waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 5) throw e;
            }
        }
    }

    /**
     * Runs the tasks that are due now on the main looper without moving its clock, so work posted
     * with a delay stays queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new account, logged in as the login screen leaves it; returns the ticket. */
    static String newUser() throws Exception {
        // Builds a "0936" number plus seven digits. The cast of Math.random() * 8999999 gives 0 to
        // 8999998, so the suffix runs from 1000000 to 9999998 and two calls rarely pick the same
        // account.
        String mobile = "0936" + (1000000 + (int) (Math.random() * 8999999));
        String account = new JSONObject().put("username", mobile).put("mobile", mobile).put("password", "secret").toString();
        // The answer to register is not read; login follows with the same username, mobile and
        // password.
        TestHost.http("POST", "1/register", null, account);
        JSONObject d = new JSONObject(TestHost.http("POST", "1/login", null, account)).getJSONObject("data");
        // Stores the user id, mobile, ticket and avatar in the app's session, so screens built
        // after this see a logged-in user.
        UserSession.login(d.getString("user_id"), mobile, d.getString("ticket"), d.getString("avatar_url"));
        return d.getString("ticket");
    }

    /** Lays a list out on a phone-sized screen so that its rows are bound. */
    static void layout(View v) {
        // The width is exactly 1080 px and the height 8000 px, tall enough that rows far below the
        // first screen are laid out and bound too.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 8000);
    }

    static ShopFragment shopTab(HomeActivity home) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", and
        // position 1 is the shop tab; the result is null until the pager has created that page.
        return (ShopFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
    }

    static HomeActivity startHome() throws Exception {
        // Stores isFirstRun as false before the activity is built, so HomeActivity reads the flag
        // as already set.
        AppSettings.getInstance().putPreference(Boolean.FALSE, "isFirstRun");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // viewPager may still be unset right after setup, so the test waits for it before using
        // it.
        await(() -> home.viewPager != null);
        home.viewPager.setCurrentItem(1);
        // Idling lets the pager create the page it was just switched to.
        idle();
        // The adapter of bandsList appears once the front page has loaded, so waiting for it is
        // waiting for the server's answer.
        await(() -> shopTab(home) != null && shopTab(home).bandsList.getAdapter() != null);
        return home;
    }

    @Test
    public void shopTabShowsTheFrontPageBandsAndBanners() throws Exception {
        HomeActivity home = startHome();
        ShopFragment shop = shopTab(home);
        RecyclerView bands = shop.bandsList;
        layout(bands);
        // the front page of 3/shop: a spacer, 8 bands in the catalog's order, a spacer
        assertEquals(10, bands.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        // getChildCount counts only attached rows, which is why the list was laid out first.
        for (int i = 0; i < bands.getChildCount(); i++) {
            TextView t = bands.getChildAt(i).findViewById(R.id.txtGridTitle);
            if (t != null && t.getVisibility() == View.VISIBLE) titles.add(t.getText().toString());
        }
        // the single content and the banners have no band title
        assertEquals(java.util.Arrays.asList("تازه‌ها", "پرفروش‌ها", "مجموعه‌ها", "رایگان‌ها", "پدیدآورندگان"), titles);
        // Child 0 is the leading spacer, so child 1 is the first content row; the banners' inner
        // list is found there.
        RecyclerView banners = bands.getChildAt(1).findViewById(R.id.lstContents);
        assertEquals(2, banners.getAdapter().getItemCount());
        // a guest gets the login button
        assertEquals(View.VISIBLE, shop.loginButton.getVisibility());
        // With errorLayout gone, the page has loaded rather than failed.
        assertEquals(View.GONE, shop.errorLayout.getVisibility());
    }

    /**
     * A link on the app's site as Android delivers it: to the activity whose manifest filter takes
     * it (URIHandler); returns what that opens.
     */
    static Intent deliver(String path) {
        // The link is the official site's URL from the app's resources plus the path, sent as a
        // VIEW intent with the BROWSABLE category, as a browser sends it.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(app.getString(R.string.public_url_official_site) + path))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Robolectric resolves the intent against the manifest's intent filters, and exactly one
        // activity must take the path.
        List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(path, 1, found.size());
        assertEquals(URIHandler.class.getName(), found.get(0).activityInfo.name);
        // The intent is made explicit for that activity, and setup lets URIHandler handle it and
        // start the screen it opens.
        URIHandler handler = Robolectric.buildActivity(URIHandler.class, view.setClassName(app, found.get(0).activityInfo.name)).setup().get();
        Intent open = shadowOf(handler).getNextStartedActivity();
        // If nothing was started, the failure message is the last toast's text, which shows what
        // the handler reported.
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), open);
        return open;
    }

    @Test
    public void shopLinkOpensShopActivityWithABackButton() throws Exception {
        // The path shop/tab/1 must open ShopActivity with id "1".
        Intent open = deliver("shop/tab/1");
        assertEquals(ShopActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("id"));
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, open).setup().get();
        // ShopActivity holds the shop fragment in its frameLayotut container rather than in a
        // pager.
        ShopFragment shop = (ShopFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayotut);
        await(() -> shop.bandsList.getAdapter() != null);
        // The opened shop shows tab index 0 with the same 10-row front page as the home tab.
        assertEquals(0, shop.tabIndex);
        assertEquals(10, shop.bandsList.getAdapter().getItemCount());
        // opened on its own: back instead of the menu
        assertEquals(View.GONE, shop.getView().findViewById(R.id.btnMenu).getVisibility());
        View back = shop.getView().findViewById(R.id.btnBack);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Clicking back must finish the activity.
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void basketBadgeAndPullToRefresh() throws Exception {
        String ticket = newUser();
        // Two products are put in the server basket before home starts, so the badge should read
        // 2.
        TestHost.http("POST", "2/basket", ticket, "{\"shop_id\":\"1\",\"product_id\":1012}");
        TestHost.http("POST", "2/basket", ticket, "{\"shop_id\":\"1\",\"product_id\":1022}");
        HomeActivity home = startHome();
        ShopFragment shop = shopTab(home);
        // A logged-in user gets no login button.
        assertEquals(View.GONE, shop.loginButton.getVisibility());
        // the count is asked for a second after the page shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        await(() -> shop.basketCountView.getVisibility() == View.VISIBLE);
        // The badge shows the app's local digits, so the expected value goes through the same
        // conversion.
        assertEquals(PersianUtils.toLocalDigits("2"), shop.basketCountView.getText().toString());

        // The old adapter is kept by reference; a reload sets a new adapter instance, which the
        // wait below detects by identity.
        RecyclerView.Adapter before = shop.bandsList.getAdapter();
        // pulled down: the refresh animation runs, then the page is asked for again
        assertTrue(shop.refreshLayout.autoRefresh());
        // Moving the clock 1.5 s carries the refresh animation through to the new request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> shop.bandsList.getAdapter() != before);
    }

    /** A finger drawn down the view from its top quarter and lifted. */
    static void pullDown(View v) {
        // One gesture time base: down at a quarter of the height, then 20 moves 20 ms and 30 px
        // apart. Up comes at 420 ms, 600 px down, which is where the 20th move left the finger.
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 4f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++)
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y + 30 * i, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 420, android.view.MotionEvent.ACTION_UP, x, y + 600, 0));
    }

    @Test
    public void subjectsTabPulledDownShowsTheServersTreeEachTime() throws Exception {
        HomeActivity home = startHome();
        // Position 0 is the subjects tab, reached through the same pager tag scheme.
        home.viewPager.setCurrentItem(0);
        idle();
        com.taldedor.player.activity.fragment.SubjectsFragment subjects = (com.taldedor.player.activity.fragment.SubjectsFragment)
                home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        // treeBuilder is set once the tab has built its first tree.
        await(() -> subjects.treeBuilder != null);
        // The expected children are read straight from the server as the subjects under parent
        // 168.
        org.json.JSONArray tree = new JSONObject(TestHost.http("GET", "3/shop?id=1&subjects=json&subject_parent_id=168", null, null))
                .getJSONObject("data").getJSONArray("subjects");
        // the first load ends its refresh indicator 1 s later (finishRefresh(1000)); a pull made
        // before then is cut short by it, so the user pulls once the tab has settled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Two pulls in a row prove that every pull reloads, not only the first.
        for (int pull = 0; pull < 2; pull++) {
            // the pull-down before has ended, ready for the next
            for (int i = 0; i < 20 && subjects.refreshLayout.getState() != com.scwang.smart.refresh.layout.constant.RefreshState.None; i++)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(com.scwang.smart.refresh.layout.constant.RefreshState.None, subjects.refreshLayout.getState());
            // The old root is kept by reference to tell the reloaded tree from it.
            com.taldedor.player.widget.TreeNode before = subjects.rootNode;
            pullDown(subjects.refreshLayout);
            // 400 ms covers the 420 ms gesture's timestamps once the clock moves, so the pull can
            // start its refresh.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            await(() -> subjects.rootNode != before && subjects.loaded);
            // the new tree replaces the old one
            assertEquals(1, subjects.scrollContainer.getChildCount());
            // By identity, the single child in the container must hold the new root's itemsLayout
            // as its first child, so no old tree view is left.
            assertTrue(((android.view.ViewGroup) subjects.scrollContainer.getChildAt(0)).getChildAt(0)
                    == ((com.taldedor.player.widget.LayoutNodeView) subjects.rootNode.view).itemsLayout);
            assertEquals(tree.length(), subjects.rootNode.children.size());
            // Each child's Subject id matches the server's entry at the same position, so the
            // order is kept.
            for (int i = 0; i < tree.length(); i++)
                assertEquals(tree.getJSONObject(i).getInt("id"),
                        ((com.taldedor.player.data_access.structure.Subject) ((com.taldedor.player.widget.TreeNode) subjects.rootNode.children.get(i)).data).id);
        }
    }

    @Test
    public void bandHeaderOpensItsListPagedBy20UntilAnEmptyPage() throws Exception {
        HomeActivity home = startHome();
        RecyclerView bands = shopTab(home).bandsList;
        layout(bands);
        // header stays null if no band bears the title, and the click below then fails.
        View header = null;
        for (int i = 0; i < bands.getChildCount(); i++) {
            TextView t = bands.getChildAt(i).findViewById(R.id.txtGridTitle);
            // The row's lytHeaderContents is the clickable header of that band.
            if (t != null && t.getText().toString().equals("رایگان‌ها")) header = bands.getChildAt(i).findViewById(R.id.lytHeaderContents);
        }
        header.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopListActivity.class.getName(), open.getComponent().getClassName());
        // The band's request is passed on as request params, here kind=free.
        assertEquals("kind=free", open.getStringExtra("content_list_request_params"));
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, open).setup().get();
        // items is set once the first page arrives.
        await(() -> list.items != null);
        // the free contents; all of them show, so the next page (skip=20) is asked for at once: it is
        // empty and ends the list (the loading row after the rows goes)
        await(() -> list.endReached);
        assertEquals(6, list.items.size());
        assertEquals(6, list.adapter.getItemCount());
        // After the full first page and the empty second one, pageIndex stands at 2.
        assertEquals(2, list.pageIndex);
        // The text is trimmed because the shown search text may carry padding spaces.
        assertEquals("رایگان‌ها", list.txtSearchText.getText().toString().trim());
        layout(list.lstContents);
        TextView first = list.lstContents.getChildAt(0).findViewById(R.id.txtTitle);
        // The first bound row shows the name of the first item.
        assertEquals(((com.taldedor.player.data_access.structure.ShopItem) list.items.get(0)).getName(), first.getText().toString());
        assertEquals(View.GONE, list.lytError.getVisibility());
    }

    /** Waits for a list screen's first answer: its bands (a layout) or its first page. */
    static <T extends ShopListActivity> T startList(Class<T> cls, Intent intent) throws Exception {
        T list = Robolectric.buildActivity(cls, intent).setup().get();
        // An error layout that becomes visible also ends the wait, so a failed load returns at
        // once instead of timing out.
        await(() -> list.lstContents.getAdapter() != null || list.lytError.getVisibility() == View.VISIBLE);
        // Laid out so that bandTitles and row lookups find bound children.
        layout(list.lstContents);
        return list;
    }

    /**
     * Unlike the front-page test, this collects every txtGridTitle present, including hidden ones.
     */
    static List<String> bandTitles(RecyclerView bands) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bands.getChildCount(); i++) {
            TextView t = bands.getChildAt(i).findViewById(R.id.txtGridTitle);
            if (t != null) titles.add(t.getText().toString());
        }
        return titles;
    }

    @Test
    public void subjectTagGroupAndPersonListsShowTheirTitleAndBands() throws Exception {
        // a subject opened without a title: the title comes from 3/subject, the page from its layout
        ShopListSubjectActivity subject = startList(ShopListSubjectActivity.class, new Intent().putExtra("id", "170"));
        // ShopBandAdapter means the subject's layout was shown; the message prints the adapter,
        // the error visibility and the error text when that is not so.
        assertTrue(String.valueOf(subject.lstContents.getAdapter()) + subject.lytError.getVisibility() + subject.txtError.getText(), subject.lstContents.getAdapter() instanceof app.library.ui.ShopBandAdapter);
        await(() -> subject.listTitle.equals("داستان"));
        assertEquals("داستان", subject.txtSearchText.getText().toString().trim());
        // The subject's layout has one band, which bears the subject's title.
        assertEquals(java.util.Collections.singletonList("داستان"), bandTitles(subject.lstContents));

        ShopListTagActivity tag = startList(ShopListTagActivity.class, new Intent().putExtra("id", "3"));
        await(() -> tag.listTitle.equals("کلاسیک"));
        assertEquals(java.util.Collections.singletonList("کلاسیک"), bandTitles(tag.lstContents));

        ShopListGroupActivity group = startList(ShopListGroupActivity.class, new Intent().putExtra("id", "1"));
        await(() -> group.listTitle.equals("مجموعه‌ی داستان‌های رستگار"));

        // a person's page: the person band, then the list of their contents
        ShopListPersonActivity person = startList(ShopListPersonActivity.class,
                new Intent().putExtra("id", "1").putExtra("content_list_title", "مهرداد رستگار"));
        // The person band and the content list both take the person's name as their title.
        assertEquals(java.util.Arrays.asList("مهرداد رستگار", "مهرداد رستگار"), bandTitles(person.lstContents));

        // with search text the subject's own list is paged instead of its layout
        ShopListSubjectActivity found = startList(ShopListSubjectActivity.class,
                new Intent().putExtra("id", "168").putExtra("content_list_title", "همه").putExtra("search_text", "خاموش"));
        // ShopListAdapter here means the paged list, not the band layout.
        assertTrue(found.lstContents.getAdapter() instanceof app.library.ui.ShopListAdapter);
        assertEquals(1, found.items.size());
        assertEquals("باغ‌های خاموش", ((com.taldedor.player.data_access.structure.ShopItem) found.items.get(0)).getName());
        // The shown text is the search text, a space, a dash, then one or more spaces before the
        // list title.
        assertTrue(found.txtSearchText.getText().toString().matches("خاموش - +همه"));
    }

    @Test
    public void myCloudFavouritesAndRecentlyViewed() throws Exception {
        // a guest is sent to log in
        CloudLibraryActivity guest = startList(CloudLibraryActivity.class, new Intent());
        // Waits until the guest's cloud screen has started another activity.
        await(() -> shadowOf(guest).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, guest.lytError.getVisibility());

        String ticket = newUser();
        // The setup below makes one favourite, two views as this user for the recently viewed
        // list, and a basket product followed by a sell, which gives the bought book the cloud
        // list expects.
        TestHost.http("POST", "2/favorite", ticket, "{\"id\":104}");
        TestHost.http("GET", "1/content?shop_id=1&id=102", ticket, null);
        TestHost.http("GET", "1/content?shop_id=1&id=106", ticket, null);
        TestHost.http("POST", "1/sell", ticket, "{\"shop_id\":\"1\"}");
        TestHost.http("POST", "2/basket", ticket, "{\"shop_id\":\"1\",\"product_id\":1041}");
        TestHost.http("POST", "1/sell", ticket, "{\"shop_id\":\"1\"}");

        FavoriteActivity favorites = startList(FavoriteActivity.class, new Intent());
        // The favourites list holds only the one favourite.
        assertEquals(1, favorites.items.size());
        assertEquals(104, ((com.taldedor.player.data_access.structure.ShopItem) favorites.items.get(0)).getId());

        RecentViewedActivity recent = startList(RecentViewedActivity.class, new Intent());
        // Both viewed contents are listed.
        assertEquals(2, recent.items.size());
        // the last one seen first
        assertEquals(106, ((com.taldedor.player.data_access.structure.ShopItem) recent.items.get(0)).getId());

        // The cloud list is narrowed to the book content type.
        CloudLibraryActivity cloud = startList(CloudLibraryActivity.class,
                new Intent().putExtra("content_type", com.taldedor.player.data_access.structure.ContentType.Book));
        // the bought book
        assertEquals(1, cloud.items.size());
        assertEquals(104, ((com.taldedor.player.data_access.structure.ShopItem) cloud.items.get(0)).getId());
    }

    @Test
    public void listSearchWithAdvancedFilters() throws Exception {
        // FilterStore is a single shared instance, so filters from an earlier test are cleared
        // first.
        filter.FilterStore.getInstance().clear();
        // The controller is kept so the filtered intent can be delivered to this same activity
        // later.
        org.robolectric.android.controller.ActivityController<ShopListActivity> controller = Robolectric.buildActivity(ShopListActivity.class,
                new Intent().putExtra("content_list_title", "تازه‌ها").putExtra("content_list_request_params", "kind=newest"));
        ShopListActivity list = controller.setup().get();
        await(() -> list.items != null);
        assertEquals(9, list.items.size());

        list.btnSearch.performClick();
        // The search button opens a FilterDialog2, taken as the latest dialog shown.
        app.dialog.FilterDialog2 dialog = (app.dialog.FilterDialog2) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // the filters of the shop's tab arrive and the panel is built: list, text and radio filters
        await(() -> dialog.filterContainer.getChildCount() == 3);
        assertEquals(View.VISIBLE, dialog.filterContainer.getVisibility());
        // the toggle hidden while they loaded is back
        assertEquals(View.VISIBLE, dialog.advancedToggle.getVisibility());
        // Laid out so the filter rows have their value views bound before they are set.
        layout(dialog.filterContainer);
        ((android.widget.Spinner) dialog.filterContainer.getChildAt(0).findViewById(R.id.spinAdvanceSearchValue)).setSelection(1);
        ((android.widget.EditText) dialog.filterContainer.getChildAt(2).findViewById(R.id.edtAdvanceSearchValue)).setText("30000");
        dialog.confirmButton.performClick();
        // Confirming starts the list activity again with the chosen filters as its query.
        Intent again = shadowOf(list).getNextStartedActivity();
        // The spinner choice is encoded as content_type eq 1 and the text as price lte 30000,
        // joined as two filter params.
        assertEquals("filter=content_type||eq||1&filter=price||lte||30000", again.getStringExtra("query"));
        // The started intent goes to the existing activity as a new intent, so the same list
        // object reloads.
        controller.newIntent(again);
        await(() -> list.items != null);
        // books whose cheapest product costs at most 30000
        List<Integer> ids = new ArrayList<>();
        for (Object item : list.items) ids.add(((com.taldedor.player.data_access.structure.ShopItem) item).getId());
        // The expected ids are in the order the server returns them.
        assertEquals(java.util.Arrays.asList(108, 106, 104, 103, 102, 101), ids);
        // The shown search text names the chosen content type.
        assertTrue(list.txtSearchText.getText().toString().contains("کتاب"));
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        // Each row holds the link, the expected activity, its id extra and its referrer extra; a
        // utm_source query param and the trailing 42 of the book path are both expected as the
        // referrer.
        String[][] links = {
                {"http://127.0.0.1:8642/content/101", ShopContentDetailActivity.class.getName(), "101", null},
                {"http://127.0.0.1:8642/book/view/id/103/42", ShopContentDetailActivity.class.getName(), "103", "42"},
                {"http://127.0.0.1:8642/subject/170?utm_source=telegram", ShopListSubjectActivity.class.getName(), "170", "telegram"},
                {"http://127.0.0.1:8642/person/1", ShopListPersonActivity.class.getName(), "1", null},
                {"http://127.0.0.1:8642/tag/3", ShopListTagActivity.class.getName(), "3", null},
                {"http://127.0.0.1:8642/group/1", ShopListGroupActivity.class.getName(), "1", null},
                {"http://127.0.0.1:8642/?content_id=104", ShopContentDetailActivity.class.getName(), "104", null}};
        for (String[] link : links) {
            // Each link goes to a fresh URIHandler through setup.
            URIHandler handler = Robolectric.buildActivity(URIHandler.class,
                    new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link[0]))).setup().get();
            Intent next = shadowOf(handler).getNextStartedActivity();
            assertNotNull(link[0], next);
            assertEquals(link[0], link[1], next.getComponent().getClassName());
            assertEquals(link[0], link[2], next.getStringExtra("id"));
            assertEquals(link[0], link[3], next.getStringExtra("referrer"));
            // The handler finishes once it has passed the link on.
            assertTrue(handler.isFinishing());
        }
        // a content list by its query path
        URIHandler handler = Robolectric.buildActivity(URIHandler.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("http://127.0.0.1:8642/content/index.kind/free/search/x"))).setup().get();
        // Path segments after content/index. are read as key/value pairs and joined into the
        // list's query.
        Intent next = shadowOf(handler).getNextStartedActivity();
        assertEquals(ShopListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("kind=free&search=x", next.getStringExtra("query"));

        // the front page's banner opens its link in the app, and the link its content
        HomeActivity home = startHome();
        RecyclerView bands = shopTab(home).bandsList;
        layout(bands);
        // Child 1 is the banners row, as in the front-page test; it is laid out so that its first
        // banner has a view to click.
        RecyclerView banners = bands.getChildAt(1).findViewById(R.id.lstContents);
        layout(banners);
        banners.getChildAt(0).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The banner's VIEW intent is limited to the app's own package, so the app's link handling
        // takes it.
        assertEquals(home.getPackageName(), view.getPackage());
        URIHandler fromBanner = Robolectric.buildActivity(URIHandler.class, view).setup().get();
        // Handing it to URIHandler opens the content's detail screen.
        Intent content = shadowOf(fromBanner).getNextStartedActivity();
        assertEquals(ShopContentDetailActivity.class.getName(), content.getComponent().getClassName());
    }

    @Test
    public void contentSubjectsDialogOpensASubjectList() throws Exception {
        // The detail screen takes the content id as an int extra named contentId.
        ShopContentDetailActivity detail = Robolectric.buildActivity(ShopContentDetailActivity.class,
                new Intent().putExtra("contentId", 101)).setup().get();
        // The link appears only after the content has loaded, so the test waits for it.
        await(() -> subjectsLink(detail.getWindow().getDecorView()) != null);
        // the content's subjects, root to leaf, as a link on its page
        subjectsLink(detail.getWindow().getDecorView()).performClick();
        app.dialog.SubjectListDialog dialog = (app.dialog.SubjectListDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView subjects = dialog.findViewById(R.id.lstSubject);
        // On failure, the message gives the dialog's title.
        assertEquals(activityTitle(dialog), 3, subjects.getAdapter().getCount());
        layout(subjects);
        // The subjects are listed root to leaf, so the last index is the leaf: 3 entries give
        // index 2.
        int leaf = subjects.getAdapter().getCount() - 1;
        assertEquals("داستان ایرانی", ((com.taldedor.player.data_access.structure.Subject) subjects.getAdapter().getItem(leaf)).title);
        // performItemClick takes the row view, its position and its id, here both the leaf index.
        subjects.performItemClick(subjects.getChildAt(leaf), leaf, leaf);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopListSubjectActivity.class.getName(), open.getComponent().getClassName());
        // The leaf subject opens with its id and its title as the list title.
        assertEquals("171", open.getStringExtra("id"));
        assertEquals("داستان ایرانی", open.getStringExtra("content_list_title"));
        // Choosing a subject also dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    /**
     * Searches depth-first in child order and returns the first txtAttributesMeta that has a click
     * listener, or null; a txtAttributesMeta without a listener is passed over.
     */
    static TextView subjectsLink(View v) {
        if (v.getId() == R.id.txtAttributesMeta && v.hasOnClickListeners())
            return (TextView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView t = subjectsLink(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    static String activityTitle(android.app.Dialog d) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) d.findViewById(R.id.txtTitle)).getText());
    }
}
