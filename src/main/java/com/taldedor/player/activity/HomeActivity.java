/*
 * Main screen of the app: it builds a four-tab pager, wraps the whole window in a help overlay and
 * drives the app-update flow. Tabs are set up at once when a shop id is stored, otherwise after
 * the shop info request answers through continueAfterShopInfo. The update flow either resumes a
 * partial download or offers an update dialog, or else shows release notes once per version.
 * Download progress reaches the panel through updateListener, registered only between onResume and
 * onPause. From the second start on, the newest matching APK in Downloads is renamed and its
 * product opened, with shared state kept in the app preferences (start_tab, isFirstRun,
 * release_notes_version, downloaded_apk_time, isScoredBefore).
 */
package com.taldedor.player.activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.library.ui.MainPagerAdapter;
import analytics.AnalyticsTracker;
import app.net.ApiRequests;
import app.net.ShopApi;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.DownloadTask;
import com.taldedor.player.utils.EncryptionUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.SelectionListener;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.TextFlag;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.utils.ui.ClearableRelativeLayout;
import com.taldedor.player.utils.ui.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.DialogDismissListener;
import app.dialog.LogoutDialog;
import app.dialog.MessageDialog;
import app.events.ActionListener;
import app.tasks.TaskRunnable;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends DrawerActivity implements StartStopListener {
    public static final int HOME_TAB_INDEX = 0;
    /** Request code of SettingsActivity. */
    public static final int REQUEST_CODE = 4921;

    /**
     * Armed by the first back press and cleared later by a posted HelpHintRunnable; while true,
     * the next back press leaves the screen or asks for a rating.
     */
    public Boolean busy = false;
    /**
     * Read by openContentDetail, which does nothing while this is zero or negative.
     */
    int contentId;
    String referrer;
    TabLayout tabLayout;
    /** Help overlay over the whole screen; its first child is the screen itself. */
    public ClearableRelativeLayout clearableLayout;
    public ClearableRelativeLayout helpLayout;
    /** The view the update hint points at. */
    public View hintTargetView;
    /**
     * Update progress panel; made visible by startUpdateDownload and by events 0 and 1, and hidden
     * again by events 4 and 2.
     */
    public RelativeLayout updateLayout;
    /** Set by HomeContentLoadCallback for openPendingContent. */
    public int pendingContentId;
    public long pendingMediaId;
    public String pendingMediaTitle;

    /**
     * Each registered state (0, 1, 4, 2) is handled and answered with true; unknown states also
     * return true without changing the screen.
     */
    private ActionListener updateListener = new ActionListener() {
        @Override
        public boolean onEvent(int state, Object data) {
            if (state == 0) {
                updateLayout.setVisibility(View.VISIBLE);
                updateImage = (ImageView) findViewById(R.id.imgUpdate);
                // An AnimationDrawable only plays after start() is called on it, so the drawable
                // is set first and then fetched back from the view to be started.
                updateImage.setImageResource(R.drawable.app_download_anim);
                ((AnimationDrawable)updateImage.getDrawable()).start();
                updateText.setText(PersianUtils.reshapeText(getString(R.string.player_msg_application_update_processing)));
            } else if (state == 1) {
                if (updateLayout.getVisibility() == View.GONE)
                    updateLayout.setVisibility(View.VISIBLE);
                updateImage = (ImageView) findViewById(R.id.imgUpdate);
                updateImage.setImageResource(R.drawable.app_download_light);
                // Stays 0 while the total size is unknown, which also keeps the division from
                // running with a zero total.
                int percent = 0;
                if (DownloadTask.totalBytes > 0) {
                    // Example: a 2,500,000-byte partial file with totalBytes 10,000,000 gives 0.25
                    // × 100 = 25, shown as the processing text followed by " 25%".
                    percent = (int) ((float) DownloadTask.getTempFile(false).length() / DownloadTask.totalBytes * 100.0);
                }

                updateText.setText(percent == 0 ?
                        PersianUtils.getShapedResourceText(R.string.player_msg_application_update_processing) :
                            PersianUtils.getShapedResourceText(R.string.player_msg_application_update_processing) + " " + percent + "%");
            } else if (state == 4) {
                // State 4 only hides the panel, while state 2 also deletes the partial download
                // file so the next start does not resume it.
                updateLayout.setVisibility(View.GONE);
                resetWelcomeDialog();
            } else if (state == 2) {
                updateLayout.setVisibility(View.GONE);
                File f = DownloadTask.getTempFile(false);
                if (f.exists())
                    f.delete();
                resetWelcomeDialog();
            }
            return true;
        }
    };

    public ImageView updateImage;

    public TextView updateText;

    /**
     * Swaps each tab between its selected and plain icon and shows the underline view only on the
     * selected tab; the title is read again from the adapter each time.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener =
            new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                    int pos = tab.getPosition();
                    setTabView(pos, MainPagerAdapter.getSelectedTabIcon(pos), adapter.getPageTitle(pos), true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                    int pos = tab.getPosition();
                    setTabView(pos, MainPagerAdapter.getTabIcon(pos), adapter.getPageTitle(pos), false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };

    CustomViewPager viewPager;

    /**
     * Does nothing before setupTabs has found the tab layout. The custom view is inflated only the
     * first time a tab is touched and reused afterwards, so repeated calls only change its icon,
     * title and underline.
     */
    private void setTabView(int index, int icon, CharSequence title, boolean selected) {
        if (tabLayout == null)
            return;

        TabLayout.Tab tab = tabLayout.getTabAt(index);
        View view = tab.getCustomView();
        if (view == null) {
            final View v = getLayoutInflater().inflate(R.layout.tablayout_item, null);
            tab.setCustomView(v);
            view = v;
        }
        ImageView image = view.findViewById(R.id.svg_image_tab_icon);
        image.setImageResource(icon);
        TextView titleText = view.findViewById(R.id.txtTabTitle);
        titleText.setText(title);
        final View selectedView = view.findViewById(R.id.tabColor);
        // INVISIBLE rather than GONE keeps the tab's height the same whether it is selected or
        // not.
        selectedView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Must run after setContentView, since the pager and tab layout are looked up from act_home.
     * Swiping between pages is turned off, so pages change only through the tabs.
     */
    final void setupTabs() {

        viewPager = findViewById(R.id.viewPager);
        final MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setSwipeEnabled(false);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        // Online, the tab saved in onDestroy is reopened (tab 2 when none was saved); offline, tab
        // 1 is always opened.
        int startTab;
        if (AppUtils.isNetworkConnected())
            startTab = prefs().getInt("start_tab", 2);
        else
            startTab = 1;
        viewPager.setCurrentItem(startTab);

        // The listener is not attached yet, so the starting tab's selected look is drawn here for
        // each of the first four tabs rather than by onTabSelected.
        for (int i = 0; i < 4; i++) {
            setTabView(i, i == startTab ? MainPagerAdapter.getSelectedTabIcon(i) : MainPagerAdapter.getTabIcon(i), adapter.getPageTitle(i), i == startTab);
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Runs after the custom tab views exist so the font also reaches their titles.
        PersianUtils.applyFontToActivity(this, "IRANSansMobile.ttf");
    }

    /** The shop and currency are known (or could not be had): the tabs can be built. */
    public final void continueAfterShopInfo() {
        setupTabs();
    }

    /** Opens the shop page of the product of a downloaded APK, ready to download it. */
    public final void openPendingContent() {
                            // Uses the fields set just before by the load callback; downloadAction
                            // asks the detail screen to start the download, and CLEAR_TOP reuses
                            // an open detail screen.
                            Intent intent = new Intent(HomeActivity.this, ShopContentDetailActivity.class);
                            intent.putExtra("contentId", pendingContentId);
                            intent.putExtra("productId", pendingMediaId);
                            intent.putExtra("referrer", pendingMediaTitle);
                            intent.putExtra("downloadAction", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
    }

    /** The app's preferences, where the settings of this screen are kept. */
    private static SharedPreferences prefs() {
        // Cast from the preferences field of the AppSettings singleton; every setting of this
        // screen is read through here.
        return (SharedPreferences) AppSettings.getInstance().preferences;
    }

    /**
     * The referrer extra is put only when one is known.
     */
    final void openContentDetail() {
        if (contentId <= 0)
            return;

        Intent intent = new Intent(this, ShopContentDetailActivity.class);
        intent.putExtra("contentId", contentId);
        if (referrer != null)
            intent.putExtra("referrer", referrer);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Without the storage permission nothing happens, not even openContentDetail. The Downloads
     * folder is listed through RecentFileFilter with the pattern and the time of the last file
     * handled.
     */
    final void handleDownloadedApk() {
        boolean permitted = AppUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!permitted)
            return;
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final Pattern pattern=Pattern.compile("samta.*_(.+)__(\\d+).*\\.apk");

        final long willReadAfter = prefs().getLong("downloaded_apk_time", 0L);
        // listFiles gives null when the folder cannot be read, which falls to the else branch like
        // an empty result.
        File[] apks = root.listFiles(new RecentFileFilter(pattern, willReadAfter));
        if (apks != null && apks.length > 0) {
            int index = 0;
            // Picks the most recently modified match; on equal times the earlier one in the list
            // is kept.
            for (int i = 1; i < apks.length; i++) {
                if (apks[index].lastModified() < apks[i].lastModified()) {
                    index = i;
                }
            }
            // The handled file's time is saved so RecentFileFilter gets it as the lower bound on
            // the next call.
            AppSettings.getInstance().putPreference(apks[index].lastModified(), "downloaded_apk_time");
            final Matcher matcher = pattern.matcher(apks[index].getName());
            matcher.find();
            final String path = apks[index].getPath();
            // Example: ".../Download/samtaplayer_shop__1234.apk" is renamed to
            // ".../Download/samtaplayer.apk", cut at the first underscore of the whole path; an
            // older file of that name is deleted first.
            final File newname = new File(path.substring(0, path.indexOf("_")) + ".apk");
            if (newname.exists())
                newname.delete();
            apks[index].renameTo(newname);
            // With two groups, groupCount() is 2, so for the example name the referrer is "shop"
            // and the product id is 1234; a product id too large for int makes parseInt throw.
            final String referrerName = matcher.group(matcher.groupCount() - 1);
            final int productId = Integer.parseInt(matcher.group(matcher.groupCount()));

            // Failures are ignored: no "data" key, a JSON error or a failed request leave the
            // screen as it is. An answer opens the product through openPendingContent.
            ShopApi.requestProduct(null, productId, new HomeContentLoadCallback(this, productId, referrerName));
        } else {
            openContentDetail();
        }
    }

    public static void startUpdate(final HomeActivity activity, final MessageDialog dlg, View v) {
        // MultiActionClickListener 0 starts the download, shows the panel, posts the hint 200 ms
        // later and closes the dialog.
        new MultiActionClickListener(0, activity, dlg).onClick(v);
    }

    /**
     * The flags are reset before the overlay's click handler is called with a null view, so that
     * handler sees a clean, clearable overlay.
     */
    protected void resetWelcomeDialog() {
        clearableLayout.dirty = false;
        clearableLayout.clearAllowed = true;
        clearableLayout.onClick(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return here, and so do results from LoginActivity, which are
        // started with request code 0 and never handled.
        if (resultCode != RESULT_OK)
            return;
        // REQUEST_CODE is the request code used for SettingsActivity in onClick. The settings are
        // read from the preferences whenever they are needed, so nothing is reloaded here.
        if (requestCode == REQUEST_CODE) {
            // The recreate is posted instead of run inline, so it happens after this callback
            // returns. The format names are cleared first so the recreated activity reads them
            // again.
            new Handler().postDelayed(new HelpHintRunnable(this, 0), 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: the first press only arms busy and shows a toast; a second press within 2000 ms
        // reaches this branch.
        if (busy) {
            final AppSettings settings = AppSettings.getInstance();
            // Leaves at once when a rating was already recorded or when the package name differs
            // from the one compared here, so only that build can ask for a rating.
            if (prefs().getBoolean("isScoredBefore", false) || !getPackageName().equals("ir.faraketab.player")) {

                super.onBackPressed();

            } else {

                // getPackageInfo throws NameNotFoundException when the market app is absent, and
                // then the screen is simply left.
                PackageManager pm = getPackageManager();
                boolean app_installed;
                try {
                    pm.getPackageInfo("com.farsitel.bazaar", PackageManager.GET_ACTIVITIES);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }
                if (app_installed) {
                    final MessageDialog dialog = new MessageDialog(this, getString(R.string.home_score_title), getString(R.string.home_score_msg));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.home_score_positive_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The market's details URI is built with this app's package name in
                            // place of {0}; NEW_TASK opens the market in its own task.
                            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(StringUtils.format("bazaar://details?id={0}", getPackageName())));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                                // isScoredBefore is stored only when starting the market did not
                                // throw, so a failed launch shows the toast and asks again next
                                // time.
                                settings.putPreference(Boolean.TRUE, "isScoredBefore");
                            } catch (Exception ignored) {
                                PlayerApp.showToast(1, StringUtils.formatResourcePairs(new String[]{""}, R.string.player_err_market_not_installed));
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.home_score_negative_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refusing also stores isScoredBefore, so the question is not asked
                            // again.
                            settings.putPreference(Boolean.TRUE, "isScoredBefore");
                            dialog.dismiss();
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.home_score_neutral_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Neutral stores nothing, so the rating question returns on the next
                            // double back press.
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    // Every way the dialog closes, including a tap outside or the back key,
                    // finishes the activity.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    dialog.showRegular();
                } else
                    super.onBackPressed();

            }
        } else {
            busy = true;
            PlayerApp.showToast(0, "\u0628\u0631\u0627\u06cc \u062e\u0631\u0648\u062c \u062f\u06a9\u0645\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f");
            // HelpHintRunnable 2 clears the flag again.
            new Handler().postDelayed(new HelpHintRunnable(this, 2), 2000);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each button id is checked in turn after DrawerActivity.onClick has had the view; ids not
        // listed here do nothing more.
        if (view.getId() == R.id.btnDashboardContactUs)
            startActivity(new Intent(HomeActivity.this, ContactUsActivity.class));
        else if (view.getId() == R.id.btnDashboardNews)
            startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
        else if (view.getId() == R.id.btnDownloadManager)
            startActivity(new Intent(HomeActivity.this, DownloadsActivity.class));
        else if (view.getId() == R.id.btnOrders) {
            // Logged-out users get the login screen instead of the orders screen and must tap
            // again after logging in.
            if (UserSession.isLoggedOut())
                startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), 0);
            else
                startActivity(new Intent(HomeActivity.this, OrderActivity.class));
        } else if (view.getId() == R.id.btnBookCode) {
            if (UserSession.isLoggedOut())
                startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), 0);
            else {
                Intent intent = new Intent(HomeActivity.this, BasketActivity.class);
                intent.setAction("BookCode");
                startActivity(intent);
            }
        } else if (view.getId() == R.id.btnSettings) {
            // Started with REQUEST_CODE so onActivityResult can react when settings return with
            // RESULT_OK.
            startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_CODE);
        } else if (view.getId() == R.id.btnSend) {
            // For one referrer only a text with a market link is shared; otherwise the installed
            // APK file itself is sent.
            Intent sendIntent;
            if ("Cafebazaar.ir".equals(AppSettings.getInstance().getFirstReferrer())) {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.public_app_name));

                sendIntent.putExtra(Intent.EXTRA_TEXT, "\u0644\u06cc\u0646\u06a9 \u062f\u0627\u0646\u0644\u0648\u062f " + getString(R.string.public_app_name) + " \u062f\u0631 :\n\nbazaar://details?id=" + getPackageName() + "\n\n\u0646\u0635\u0628 \u06a9\u0646 \u0644\u0637\u0641\u0627!");
            } else {
                sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> imageUris = new ArrayList<>();
                sendIntent.setType("application/vnd.android.package-archive");
                File file = new File(getPackageCodePath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File destDir = PlayerApp.getCacheDirectory();
                    File dest = new File(destDir, "samta.apk");
                    FileChannel inputChannel = null;
                    FileChannel outputChannel = null;
                    try {
                        inputChannel = new FileInputStream(file).getChannel();
                        outputChannel = new FileOutputStream(dest).getChannel();
                        // The whole APK is copied in one transfer from position 0 for its full
                        // size.
                        outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
                        inputChannel.close();
                        outputChannel.close();
                    } catch (FileNotFoundException e) {
                        e.getMessage();
                        e.fillInStackTrace();
                        // A failed copy leaves without opening the chooser, so nothing
                        // half-written is shared.
                        return;
                    } catch (IOException e) {
                        e.getMessage();
                        e.fillInStackTrace();
                        return;
                    } catch (IllegalArgumentException e) {
                        e.getMessage();
                        e.fillInStackTrace();
                        return;
                    } finally {
                        try {
                            if (inputChannel != null)
                                inputChannel.close();
                        } catch (IOException ignored) {
                        }
                        try {
                            if (outputChannel != null)
                                outputChannel.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // The authority must match the provider declared for this package, package
                    // name plus ".provider".
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", dest);
                    imageUris.add(uri);
                } else {
                    imageUris.add(Uri.fromFile(file));
                }
                // The read grant lets the receiving app open the shared URI.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            }
            startActivity(Intent.createChooser(sendIntent, getString(R.string.player_lbl_send_app)));
        } else if (view.getId() == R.id.btnAbout)
            startActivity(new Intent(this, AboutUsActivity.class));
        else if (view.getId() == R.id.btnLogout) {
            // Logging out is left to LogoutDialog.
            final LogoutDialog dialog = new LogoutDialog(this);
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        // A progress dialog of an earlier screen is not this screen's.
        PlayerApp.progressDialog = null;

        updateLayout = (RelativeLayout) findViewById(R.id.panelUpdate);
        updateImage = (ImageView) findViewById(R.id.imgUpdate);
        updateText = (TextView) findViewById(R.id.txtUpdate);

        // With no shop known yet, the shop info is fetched first (HomeRequestCallback 1) and the
        // tabs are set up in continueAfterShopInfo.
        if (AppSettings.getInstance().getShopId().equals(""))
            ApiRequests.requestShopInfo(this, new HomeRequestCallback(this, 1));
        else
            setupTabs();

        // Requested on every creation, whether or not the shop info is fetched first; the answer
        // goes to HomeRequestCallback 2.
        HomeRequestCallback callback = new HomeRequestCallback(this, 2);
        ArrayList<String> parts = android.support.v4.media.a_2.x("1", "format");
        ApiClient.get(null, parts, callback);

        // The drawer must exist before the help overlay is built, since its layout is moved into
        // the overlay.
        setupDrawer();

        // The help overlay wraps the whole screen: the screen stays its first child and the hints
        // are drawn over it.
        helpLayout = clearableLayout = new ClearableRelativeLayout(this);
        helpLayout.layoutInflater = getLayoutInflater();
        helpLayout.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // A view can have only one parent, so the drawer layout is taken out of the content frame
        // before it is added to the overlay.
        content.removeView(drawerLayout);
        helpLayout.addView(drawerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(helpLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The update hint points at the update panel.
        hintTargetView = updateLayout;
        clearableLayout.dirty = false;

        AppSettings appSettings = AppSettings.getInstance();
        // The installed version and the newest one the server announced.
        int lastVersion = appSettings.getVersion();
        int currentVersion = prefs().getInt("server_last_version", 0);
        // An update partly downloaded for a version change is resumed from the part's length. In
        // every other case, leftover update and partial files are deleted first.
        if ((lastVersion != currentVersion) && DownloadTask.getTempFile(false).exists()) {
            startUpdateDownload();
        } else {
            File tempFile = DownloadTask.getTempFile(false);
            File updateFile = DownloadTask.getApkFile();
            if (updateFile.exists())
                updateFile.delete();
            if (tempFile.exists())
                tempFile.delete();
            // The update dialog is offered only when online and the server's announced version is
            // newer than the installed one.
            if (AppUtils.isNetworkConnected() && currentVersion > lastVersion) {
                boolean isForce = prefs().getBoolean("isUpdateRequired", false);
                MessageDialog msgDialog = new MessageDialog(this,
                        getString(R.string.public_lbl_update),
                        getString(isForce ? R.string.player_cfm_update_alert_message_force : R.string.player_cfm_update_alert_message),
                        !isForce);
                // Yes, or Confirm when the update is forced, starts the download through
                // MultiActionClickListener 0.
                msgDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(isForce ? R.string.public_lbl_confirm : R.string.public_lbl_yes), new MultiActionClickListener(0, this, msgDialog));

                // A forced update gets no No button, so the dialog can only be closed by starting
                // the update.
                if (!isForce)
                    msgDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.public_lbl_no), new DialogDismissListener(msgDialog, 2));

                // Not cancelable in either case, so back or an outside tap cannot close it.
                msgDialog.setCancelable(false);
                msgDialog.showRegular();
            } else if (lastVersion > prefs().getInt("release_notes_version", 0)) {
                int version = prefs().getInt("release_notes_version", 0);
                StringBuilder builder = new StringBuilder();
                // Entries "ver:N:label" are headers and the other non-blank entries are note
                // lines; the array must run newest first, as the loop stops at the first header
                // not above the stored version.
                for (String s : getResources().getStringArray(R.array.releaseNotes)) {
                    if (s.startsWith("ver:")) {
                        if (builder.length() > 0)
                            builder.append("<br/>\uFE0E");
                        String[] parts1 = s.split(":");
                        // Example: stored version 3 and entries "ver:5:5.0", "a", "ver:4:4.0",
                        // "b", "ver:3:3.0", "c" collect 5.0, a, 4.0 and b, then stop at ver 3, so
                        // "c" is left out.
                        int ver = Integer.parseInt(parts1[1]);
                        if (ver > version)
                            builder.append(StringUtils.format("<font color=\"#52b65e\">{0}</font>\uFE0E", parts1[2]));
                        else
                            break;
                    } else if (!StringUtils.isEmpty(s.trim())) {
                        if (builder.length() > 0)
                            builder.append("<br/>\uFE0E");
                        builder.append(StringUtils.format("  \u29BF {0}", s));
                    }
                }
                // Notes are not shown on the first run, but the version is still stored below so
                // they are not shown later either.
                if (builder.length() > 0 && !prefs().getBoolean("isFirstRun", true))
                    PlayerApp.showConfirmDialog(this, getString(R.string.public_lbl_release_notes), Html.fromHtml(builder.toString()).toString());
                // Stored even when nothing was shown, so each version's notes appear at most once.
                appSettings.putPreference(lastVersion, "release_notes_version");
            }
        }

        final AppSettings settings = AppSettings.getInstance();
        // Skipped once isAttributionSent is true; the answer goes to HomeRequestCallback 3.
        if (!prefs().getBoolean("isAttributionSent", false)) {
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            DisplayMetrics metrics = PlayerApp.context.getResources().getDisplayMetrics();
            // Screen area in dp: 1080 × 2280 px at density 3.0 gives 360 × 760 = 273600, so the
            // fingerprint reads "273600;2;Android;" followed by the release.
            int opix = (int) Math.ceil(metrics.widthPixels / metrics.density) *
                    (int) Math.ceil(metrics.heightPixels / metrics.density);
            // The second field is the screen size class (1 small to 4 extra large).
            String fingerprint = String.format(Locale.US, "%d;%d;%s;%s", opix, getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK, "Android", Build.VERSION.RELEASE);
            String deviceId = PlayerApp.getDeviceId();
            HomeRequestCallback callback1 = new HomeRequestCallback(this, 3);
            ArrayList<String> parts1 = new ArrayList<>();
            parts1.add("2");
            parts1.add("attribution");
            parts1.add("attribution");
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                data.put("finger_print", fingerprint);
                data.put("device_id", deviceId);
                // Fingerprint and device id travel together as one encrypted string under "data";
                // a JSONException skips the request.
                json.put("data", EncryptionUtils.encryptHc128(data.toString()));
                ApiClient.post(null, parts1, json, null, callback1);
            } catch (JSONException e) {
                e.getMessage();
                e.fillInStackTrace();
            }
        }


        // Only the first run fetches the viewer configuration and asks for storage; later starts
        // look for a downloaded APK.
        if (prefs().getBoolean("isFirstRun", true)) {
            if (AppUtils.isNetworkConnected()) {
                HomeRequestCallback callback1 = new HomeRequestCallback(this, 0);
                // The viewer id and get_config=1 are appended as the last part of the request
                // path.
                ArrayList<String> parts1 = android.support.v4.media.a_2.w("1");
                parts1.add("viewer?id=" + AppSettings.getInstance().getViewerId() + "&get_config=1");
                ApiClient.get(null, parts1, callback1);
            }
            ArrayList<TextFlag> requests = new ArrayList<>();
            requests.add(new TextFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE, true));
            AppUtils.requestPermissions(this, requests, new SelectionListener() {
                @Override
                public void onSelectionChanged(ArrayList changedItems, boolean selected) {
                    // Refused: the app works on without the Downloads folder check.
                }

                @Override
                public void onItemsRemoved(ArrayList removedItems) {
                    // Granted: the Downloads folder is checked from the next start on.
                }
            });
            // Cleared right after the permission request is made, whatever the user answers.
            settings.putPreference(Boolean.FALSE, "isFirstRun");
        } else {
            // With no matching APK, this falls back to openContentDetail.
            this.handleDownloadedApk();
        }

        // Once a day, ask for the permission to post notifications where it is needed.
        new Handler().post(new TaskRunnable(3, this, settings));

    }

    @Override
    public void onDestroy() {
        // Remembered so setupTabs reopens this tab on the next start when online.
        if (viewPager != null)
            AppSettings.getInstance().putPreference(viewPager.getCurrentItem(), "start_tab");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered here so update events stop touching this screen's views while it is not in
        // front.
        AnalyticsTracker.updates.unregister(updateListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered for events 0, 1, 4 and 2, the states updateListener handles.
        AnalyticsTracker.updates.register(updateListener, 0, 1, 4, 2);
    }

    //Loading indicator implementation
    @Override
    public void start() {
        // Called when a loading starts; stop() dismisses the same progress dialog.
        PlayerApp.showProgressDialog(this, getString(R.string.public_lbl_wait));
    }

    @Override
    public void stop() {
        PlayerApp.dismissProgressDialog(this);
    }


    /**
     * Starts downloading the app update (the update dialog's Yes, or a part left by a cut-off
     * download at the next start) and shows its progress panel.
     */
    public void startUpdateDownload() {
        AppSettings settings = AppSettings.getInstance();
        // The download URL is the server-given update URL when stored, otherwise the official site
        // address with "download" appended.
        DownloadTask.downloadUrl = ((SharedPreferences) settings.preferences)
                .getString("isUpdateUrl",
                ((Context) settings.context).getString(R.string.public_url_official_site) + "download");
        DownloadTask current = DownloadTask.instance;
        // A new task is created only when none exists or the last one has finished, so a running
        // download is never started twice; the new task is kept in DownloadTask.instance for the
        // next check.
        if (current == null || current.getStatus() == AsyncTask.Status.FINISHED) {
            DownloadTask downloadTask = DownloadTask.instance = new DownloadTask(this);
            Void[] params = new Void[0];
            downloadTask.executeOnExecutor(ApiClient.executor, params);
        }
        updateLayout.setVisibility(View.VISIBLE);
        // The hint is posted 200 ms after the panel is made visible.
        new Handler().postDelayed(new HelpHintRunnable(this, 1), 200L);
    }
}
