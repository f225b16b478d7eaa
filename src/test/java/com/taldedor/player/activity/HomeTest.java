/*
 * Robolectric tests drive the app's home flow against the local test server: the intro pager, the
 * home tabs and subject tree, the side drawer, the update and release-notes dialogs, double back
 * to leave, and sharing the app's package. startHome marks the first run as over, builds
 * HomeActivity into the shared static controller and waits until its pager exists. Tests then look
 * up pager pages by fragment tag and read saved preferences through prefs() to check what the
 * screen stored. logIn must run before startHome so the home is built for a logged-in user. frames
 * draws and advances the main looper so drawer slides can finish.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.MessageDialog;
import app.net.ApiResponseListener;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.TestHost;
import com.taldedor.player.activity.fragment.LocalFragment;
import com.taldedor.player.activity.fragment.ProfileFragment;
import com.taldedor.player.activity.fragment.ShopFragment;
import com.taldedor.player.activity.fragment.SubjectsFragment;
import com.taldedor.player.data_access.structure.Subject;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.widget.NodeContainerLayout;
import com.taldedor.player.widget.TreeNode;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before each test so the shop and subjects pages, and logIn, reach the local server when
     * they load data.
     */
    @Before
    public void server() {
        TestHost.startServer();
    }

    private static SharedPreferences prefs() {
        // The same preference store the app writes to, so tests can read values the activity
        // saved, such as start_tab and release_notes_version.
        return (SharedPreferences) AppSettings.getInstance().preferences;
    }

    private static void idle() {
        // Runs the tasks due now on the main looper without moving its clock, so posted UI work
        // finishes before the next assertion; delayed tasks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Set by each startHome call, so only the most recently started home can have its lifecycle
     * driven through it.
     */
    private static ActivityController<HomeActivity> controller;

    /** The home screen as the splash hands over to it after the first run. */
    private static HomeActivity startHome() throws Exception {
        // Written before the activity is built, so the home starts as it does once the first run
        // is over.
        AppSettings.getInstance().putPreference(Boolean.FALSE, "isFirstRun");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Setup alone may not have assigned viewPager yet; the wait polls until it has, and the
        // idle then lets the pages attach before tests look them up.
        TestHost.waitFor(() -> home.viewPager != null);
        idle();
        return home;
    }

    /** Logs in with a password through the app's own client, as the password log-in does. */
    private static void logIn(String username, String password) throws Exception {
        // A one-element array lets the anonymous listener hand the response back; the wait below
        // polls until it is filled.
        JSONObject[] answer = new JSONObject[1];
        JSONObject body = new JSONObject().put("username", username).put("password", password)
                .put("viewer_id", AppSettings.getInstance().getViewerId());
        ApiClient.post(null, android.support.v4.media.a_2.x("1", "login"), body, null, new ApiResponseListener() {
            @Override
            public void requestCompleted(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void requestFailed(int code, String message) {
                // Turns a refused log-in into an assertion error that carries the server's code
                // and message.
                throw new AssertionError(code + " " + message);
            }
        });
        TestHost.waitFor(() -> answer[0] != null);
        JSONObject data = answer[0].getJSONObject("data");
        // Stores the session as the app's own log-in does, so a later home shows the user's credit
        // and the log-out button.
        UserSession.login(data.getString("user_id"), username, data.getString("ticket"), data.optString("avatar_url"));
    }

    private static Fragment page(HomeActivity home, int position) {
        // Pages are found by the tag FragmentPagerAdapter gives them, "android:switcher:<pager
        // id>:<position>"; the result is null until that page has been created.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /** Draws a few frames, as a screen does, so that the drawer's slide runs. */
    private static void frames(HomeActivity home) {
        View root = home.getWindow().getDecorView();
        // An offscreen bitmap the size of the decor view; drawing into it is what lets the
        // drawer's slide advance.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty frames of 20 ms move the clock 400 ms, which the drawer tests rely on to finish
        // opening or closing.
        for (int i = 0; i < 20; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Taps go to the container's header layout, where the tree reacts to a tap on a node.
     */
    private static void click(TreeNode node) {
        ((NodeContainerLayout) node.view.getView()).headerLayout.performClick();
    }

    @Test
    public void introPagesTurnSkipAndStartTheApp() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        Fragment page = intro.getSupportFragmentManager().getFragments().get(0);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.imgIntro).getVisibility());
        assertEquals(intro.getString(R.string.intro_music_title), ((TextView) page.getView().findViewById(R.id.txtIntroTitle)).getText().toString());
        // Each press turns one page, so after three presses the pager is on page 3, the last one,
        // where skip is hidden.
        for (int i = 1; i <= 3; i++) {
            intro.nextButton.performClick();
            idle();
            assertEquals(i, intro.viewPager.getCurrentItem());
        }
        assertEquals(View.GONE, intro.skipButton.getVisibility());
        // back from the last page: next turns the page again, it does not start the app
        intro.viewPager.setCurrentItem(2);
        idle();
        assertEquals(View.VISIBLE, intro.skipButton.getVisibility());
        intro.nextButton.performClick();
        idle();
        assertEquals(3, intro.viewPager.getCurrentItem());
        assertNull(shadowOf(intro).getNextStartedActivity());
        // Only a press made while already on page 3 starts HomeActivity and finishes the intro.
        intro.nextButton.performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // the first home: no release notes, and the first run is over
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TestHost.waitFor(() -> home.viewPager != null);
        // Both the update notice and the release notes are MessageDialogs, so none of that type
        // may have been shown.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof MessageDialog);
        // A stored release_notes_version equal to the current version marks this version's notes
        // as handled, so they are not shown later.
        assertEquals(AppSettings.getInstance().getVersion(), prefs().getInt("release_notes_version", 0));
        assertFalse(prefs().getBoolean("isFirstRun", true));

        // A fresh intro opens on its first page, where skip is visible; it goes straight to home
        // and finishes.
        IntroActivity skipped = Robolectric.buildActivity(IntroActivity.class).setup().get();
        skipped.skipButton.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void homeTabsShowTheirScreensAndASubjectLeafOpensItsList() throws Exception {
        HomeActivity home = startHome();
        // Tab positions, as the page casts in this test show: 0 subjects, 1 shop, 2 library, 3
        // profile.
        assertEquals(4, home.tabLayout.getTabCount());
        // the saved start tab (default: my library)
        assertEquals(2, home.viewPager.getCurrentItem());
        assertTrue(page(home, 2) instanceof LocalFragment);
        // the rows that open the library screens head the list of recently opened items
        LocalFragment library = (LocalFragment) page(home, 2);
        // Moves the clock 600 ms so delayed work on the library page runs before its recent-list
        // adapter is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(library.recentAdapter);
        assertEquals(library.recentView, library.firstRow.getParent());
        assertEquals(View.VISIBLE, library.bookMyfileRow.getVisibility());
        // the shop's front page, and the profile asks a guest to log in
        ShopFragment shop = (ShopFragment) page(home, 1);
        // The shop page fills bandsList from the server, so the test polls for it rather than just
        // idling.
        TestHost.waitFor(() -> shop.bandsList.getAdapter() != null);
        assertEquals(View.VISIBLE, ((ProfileFragment) page(home, 3)).loginProfileLayout.getVisibility());

        home.tabLayout.getTabAt(0).select();
        idle();
        SubjectsFragment subjects = (SubjectsFragment) page(home, 0);
        // treeBuilder is set only once the subject tree has come from the server.
        TestHost.waitFor(() -> subjects.treeBuilder != null);
        // the shop's subject tree from the server: a parent opens, its leaf opens the list
        TreeNode story = (TreeNode) subjects.rootNode.children.get(0);
        assertEquals(170, ((Subject) story.data).id);
        click(story);
        for (Object child : story.children)
            if (((Subject) ((TreeNode) child).data).id == 172)
                click((TreeNode) child);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopListSubjectActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("172", list.getStringExtra("id"));
        // a parent subject opens no list
        click((TreeNode) subjects.rootNode.children.get(0));
        assertNull(shadowOf(home).getNextStartedActivity());

        // leaving keeps the tab for the next start
        controller.pause().stop().destroy();
        assertEquals(0, prefs().getInt("start_tab", 2));
    }

    @Test
    public void drawerShowsTheUserAndOpensItsScreens() throws Exception {
        logIn("09120000001", "secret");
        HomeActivity home = startHome();
        // The credit comes from the server, so the test waits until its layout turns visible
        // before reading the text.
        TestHost.waitFor(() -> home.findViewById(R.id.lytCredit).getVisibility() == View.VISIBLE);
        assertFalse(((TextView) home.findViewById(R.id.txtUserCredit)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnLogout).getVisibility());

        // The drawer's menu button sits on the shop page's own view, not on the activity.
        page(home, 1).getView().findViewById(R.id.btnMenu).performClick();
        frames(home);
        assertTrue(home.drawerLayout.isDrawerOpen(home.drawerView));
        // Each pair holds a drawer view id and the activity its click must start.
        Object[][] buttons = {
                {R.id.btnDownloadManager, DownloadsActivity.class}, {R.id.btnDashboardNews, NotificationActivity.class},
                {R.id.btnOrders, OrderActivity.class}, {R.id.btnSettings, SettingsActivity.class},
                {R.id.btnAbout, AboutUsActivity.class}, {R.id.btnDashboardContactUs, ContactUsActivity.class},
                {R.id.btnBasket, BasketActivity.class}, {R.id.imgAvatar, ProfileActivity.class}};
        for (Object[] b : buttons) {
            // Opening without animation makes each button reachable at once, without drawing
            // frames in between.
            home.drawerLayout.openDrawer(home.drawerView, false);
            home.findViewById((Integer) b[0]).performClick();
            idle();
            assertEquals(((Class<?>) b[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // a tap in the drawer closes it; the menu key opens it and the back key closes it
        frames(home);
        assertFalse(home.drawerLayout.isDrawerOpen(home.drawerView));
        // True from onKeyUp means the activity handled the key itself, here by sliding the drawer.
        assertTrue(home.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        frames(home);
        assertTrue(home.drawerLayout.isDrawerOpen(home.drawerView));
        assertTrue(home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        frames(home);
        assertFalse(home.drawerLayout.isDrawerOpen(home.drawerView));
        // Back with the drawer open only closes the drawer; the activity keeps running.
        assertFalse(home.isFinishing());
    }

    @Test
    public void drawerSendsAGuestToLogInForTheBasketAndOrders() throws Exception {
        HomeActivity home = startHome();
        // For a guest, credit and log-out are hidden, and the basket and orders both lead to
        // LoginActivity instead of their own screens.
        assertEquals(View.GONE, home.findViewById(R.id.lytCredit).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnLogout).getVisibility());
        home.findViewById(R.id.btnBasket).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnOrders).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateNoticeThenReleaseNotesOnce() throws Exception {
        // what's-new announced a newer version
        AppSettings.getInstance().putPreference(AppSettings.getInstance().getVersion() + 4, "server_last_version");
        HomeActivity home = startHome();
        MessageDialog notice = (MessageDialog) ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        assertEquals(home.getString(R.string.player_cfm_update_alert_message), notice.message);
        // The optional notice has a visible negative button to decline it.
        assertEquals(View.VISIBLE, notice.negativeButton.getVisibility());
        notice.negativeButton.performClick();
        assertFalse(notice.isShowing());
        home.finish();

        // a forced update can't be refused
        AppSettings.getInstance().putPreference(Boolean.TRUE, "isUpdateRequired");
        // server_last_version is still ahead and isUpdateRequired is now true, so the forced
        // message shows without a decline button.
        startHome();
        MessageDialog forced = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.player_cfm_update_alert_message_force), forced.message);
        assertEquals(View.GONE, forced.negativeButton.getVisibility());
        forced.dismiss();

        // up to date: the notes of this version, once
        AppSettings.getInstance().putPreference(AppSettings.getInstance().getVersion(), "server_last_version");
        startHome();
        MessageDialog notes = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.public_lbl_release_notes), notes.title);
        // The notes must contain the entry at index 1 of the releaseNotes array.
        assertTrue(notes.message.contains(home.getResources().getStringArray(R.array.releaseNotes)[1]));
        notes.dismiss();
        // Dismissing the notes stores the current version as seen; the assertion's message names
        // that version if it fails.
        assertEquals("version " + AppSettings.getInstance().getVersion(), AppSettings.getInstance().getVersion(), prefs().getInt("release_notes_version", 0));
        startHome();
        // No new dialog comes up, so the latest dialog is still the dismissed notes, no longer
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void doubleBackLeaves() throws Exception {
        HomeActivity home = startHome();
        // The first press only shows a toast and keeps the activity running.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // two seconds later the first press has expired
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerSharesTheAppAsACopyOfItsPackage() throws Exception {
        HomeActivity home = startHome();
        home.findViewById(R.id.btnSend).performClick();
        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        Uri uri = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The stream comes from the app's file provider, whose authority is the package name plus
        // ".provider".
        assertEquals(home.getPackageName() + ".provider", uri.getAuthority());
        try (InputStream copy = home.getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver must give exactly the bytes of the installed
            // package file, so what is shared is a full copy.
            assertTrue(Arrays.equals(Files.readAllBytes(new File(home.getPackageCodePath()).toPath()), copy.readAllBytes()));
        }
    }
}
