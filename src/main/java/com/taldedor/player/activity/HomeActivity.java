package com.taldedor.player.activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import adapters.HomeTabsAdapter;
import analytics.AnalyticsTracker;
import api.AccountChecker;
import api.ContentApi;
import api.ContentCallback;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.StructureCache;
import com.taldedor.player.utils.EncryptionUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.ui.CustomViewPager;
import com.taldedor.player.utils.ui.HelpDialog;
import com.google.android.material.tabs.TabLayout;
import core.ApiClient;
import core.AppSettings;
import dialogs.LogoutDialog;
import dialogs.MessageDialog;
import events.EventDispatcher;
import events.UpdateStateListener;
import helpers.ApiPathList;
import helpers.ApiPathListBuilder;
import helpers.ApkFileFilter;
import helpers.DialogButtonListener;
import update.UpdateFileManager;
import util.AppResources;
import util.ConnectionState;
import util.DeviceInfo;
import util.LoadingIndicator;
import util.LoginState;
import util.PermissionRequest;
import util.PermissionUtils;
import util.UpdateChecker;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen with four tabs, the update progress panel, the double-back exit and the first-run
 * work started from onCreate.
 */
public class HomeActivity extends DrawerActivity implements LoadingIndicator {
    public static final int HOME_TAB_INDEX = 0;

    Boolean backPressedOnce = false;
    int contentId;
    String referrer;
    TabLayout tabLayout;
    HelpDialog welcomeDialog;
    RelativeLayout updatePanel;

    /**
     * The states handled here must match the ids registered in onResume (0, 1, 4, 2).
     */
    private UpdateStateListener updateListener = new UpdateStateListener() {
        @Override
        public boolean onStateChanged(int state, Object data) {
            if (state == 0) {
                updatePanel.setVisibility(View.VISIBLE);
                updateImage = (ImageView) findViewById(R.id.imgUpdate);
                updateImage.setImageResource(R.drawable.app_download_anim);
                ((AnimationDrawable)updateImage.getDrawable()).start();
                updateText.setText(AppResources.reshape(getString(R.string.player_msg_application_update_processing)));
            } else if (state == 1) {
                if (updatePanel.getVisibility() == View.GONE)
                    updatePanel.setVisibility(View.VISIBLE);
                updateImage = (ImageView) findViewById(R.id.imgUpdate);
                updateImage.setImageResource(R.drawable.app_download_light);
                int percent = 0;
                if (UpdateFileManager.expectedSize > 0) {
                    // The float division keeps fractions from truncating to 0. For example,
                    // 2,500,000 bytes of 10,000,000 expected gives 25. The expectedSize > 0 check
                    // avoids dividing by zero.
                    percent = (int) ((float) UpdateFileManager.getUpdateFile(false).length() / UpdateFileManager.expectedSize * 100.0);
                }

                // A percent of 0 shows the bare message, with no "0%" suffix.
                updateText.setText(percent == 0 ?
                        AppResources.getReshapedString(R.string.player_msg_application_update_processing) :
                            AppResources.getReshapedString(R.string.player_msg_application_update_processing) + " " + percent + "%");
            } else if (state == 4) {
                updatePanel.setVisibility(View.GONE);
                resetWelcomeDialog();
            } else if (state == 2) {
                // State 2 hides the panel and also deletes the downloaded update file. State 4
                // only hides the panel.
                updatePanel.setVisibility(View.GONE);
                File f = UpdateFileManager.getUpdateFile(false);
                if (f.exists())
                    f.delete();
                resetWelcomeDialog();
            }
            return true;
        }
    };

    private ImageView updateImage;

    private TextView updateText;

    private TabLayout.OnTabSelectedListener tabSelectedListener =
            new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    HomeTabsAdapter adapter = (HomeTabsAdapter) viewPager.getAdapter();
                    int pos = tab.getPosition();
                    setTabView(pos, adapter.getActiveIcon(pos), adapter.getTitle(pos), true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    HomeTabsAdapter adapter = (HomeTabsAdapter) viewPager.getAdapter();
                    int pos = tab.getPosition();
                    setTabView(pos, adapter.getInactiveIcon(pos), adapter.getTitle(pos), false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };

    CustomViewPager viewPager;

    private void setTabView(int index, int icon, CharSequence title, boolean selected) {
        // tabLayout is null until setupTabs runs, which onCreate skips when there is no account
        // token.
        if (tabLayout == null)
            return;

        TabLayout.Tab tab = tabLayout.getTabAt(index);
        View view = tab.getCustomView();
        // The custom tab view is inflated once, on first use. Later calls only restyle it.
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
        selectedView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    final void setupTabs() {

        viewPager = findViewById(R.id.viewPager);
        final HomeTabsAdapter adapter = new HomeTabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setSwipeEnabled(false);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        int startTab;
        // When offline, tab 1 is always opened and the saved start tab is ignored.
        if (ConnectionState.isConnected())
            startTab = AppSettings.getInstance().getStartTab();
        else
            startTab = 1;
        viewPager.setCurrentItem(startTab);

        // Assumes the adapter has exactly four tabs.
        for (int i = 0; i < 4; i++) {
            setTabView(i, i == startTab ? adapter.getActiveIcon(i) : adapter.getInactiveIcon(i), adapter.getTitle(i), i == startTab);
        }
        // The listener is added after the loop above has styled the initial tab. Later selections
        // restyle both the old and the new tab through it.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        AppResources.setFont(this, "IRANSansMobile.ttf");
    }

    final void openContentDetail() {
        // A contentId of 0 or below means there is no content to open.
        if (contentId <= 0)
            return;

        Intent intent = new Intent(this, ShopContentDetailActivity.class);
        intent.putExtra("contentId", contentId);
        if (referrer != null)
            intent.putExtra("referrer", referrer);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    final void handleDownloadedApk() {
        boolean permitted = PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without storage permission this returns early and openContentDetail is not reached
        // either.
        if (!permitted)
            return;
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Group 1 is taken as the referrer and group 2 as the product id. For example,
        // "samta_ref__42.apk" gives "ref" and 42.
        final Pattern pattern=Pattern.compile("samta.*_(.+)__(\\d+).*\\.apk");

        // Passed to the filter along with the pattern. The newest matching file's time is saved
        // below for the next run.
        long willReadAfter = AppSettings.getInstance().getDownloadedApkTime();
        File[] apks = root.listFiles(new ApkFileFilter(pattern, willReadAfter));
        if (apks != null && apks.length > 0) {
            int index = 0;
            // Picks the file with the latest lastModified. Only that one is handled.
            for (int i = 1; i < apks.length; i++) {
                if (apks[index].lastModified() < apks[i].lastModified()) {
                    index = i;
                }
            }
            AppSettings.getInstance().setDownloadedApkTime(apks[index].lastModified());
            final Matcher matcher = pattern.matcher(apks[index].getName());
            // The matcher must run before group() is read.
            matcher.find();
            final String path = apks[index].getPath();
            // Cuts at the first "_" anywhere in the path. For example,
            // ".../Download/samta_ref__42.apk" becomes ".../Download/samta.apk", replacing any
            // file already there.
            final File newname = new File(path.substring(0, path.indexOf("_")) + ".apk");
            if (newname.exists())
                newname.delete();
            apks[index].renameTo(newname);
            // With two groups, groupCount() is 2, so these read group 1 and group 2.
            final String referrerName = matcher.group(matcher.groupCount() - 1);
            final int productId = Integer.parseInt(matcher.group(matcher.groupCount()));

            ContentApi.fetchProduct(PlayerApp.getApiBase(this), productId, new ContentCallback() {
                @Override
                public void onResult(JSONObject json) {
                    // Failures are ignored: no "data" key, a JSON error or onError all leave the
                    // screen as it is.
                    if (json != null && json.has("data")) {
                        try {
                            JSONObject prods = json.getJSONObject("data");
                            Intent intent = new Intent(HomeActivity.this, ShopContentDetailActivity.class);
                            intent.putExtra("contentId", prods.getInt("content_id"));
                            intent.putExtra("productId", productId);
                            intent.putExtra("referrer", referrerName);
                            intent.putExtra("downloadAction", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onError(int statusCode, String errorMessage) {

                }
            });
        } else {
            // Reached only when no APK matched, not when permission is missing.
            openContentDetail();
        }
    }

    /**
     * Starts the download, shows the panel, then runs UpdateStarter 200 ms later and closes the
     * confirm dialog.
     */
    public static void startUpdate(final HomeActivity activity, final MessageDialog dlg, View v) {
        AnalyticsTracker.logUpdateAccepted();
        UpdateFileManager.startDownload(activity);
        activity.updatePanel.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new UpdateStarter(activity), 200);
        dlg.dismiss();
    }

    protected void resetWelcomeDialog() {
        welcomeDialog.setShowAgain(false);
        welcomeDialog.setEnabled(true);
        welcomeDialog.onClick(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        // 4921 is the request code used for SettingsActivity in onClick.
        if (requestCode == 4921) {
            AppSettings.getInstance().onSettingsChanged();
            // The recreate is posted instead of run inline, so it happens after this callback
            // returns. StructureCache is cleared first so the recreated activity builds a new one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StructureCache.setInstance(null);
                    HomeActivity.this.recreate();
                }
            }, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms of the first exits. The first press only shows a
        // toast and arms the flag.
        if (backPressedOnce) {
            final AppSettings settings = AppSettings.getInstance();
            // The rating prompt appears only for the "ir.faraketab.player" package, only while not
            // yet rated, and only if the store package checked below is installed. Otherwise back
            // behaves normally.
            if (settings.isRated() || !getPackageName().equals("ir.faraketab.player")) {

                super.onBackPressed();

            } else {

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
                            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(StringUtils.format("bazaar://details?id={0}", getPackageName())));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The app is marked as rated only if the store page actually opened.
                            try {
                                startActivity(intent);
                                settings.setRated();
                            } catch (Exception ignored) {
                                PlayerApp.showToast(StringUtils.getResourceString(R.string.player_err_market_not_installed, ""));
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.home_score_negative_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settings.setRated();
                            dialog.dismiss();
                        }
                    });
                    // The neutral button does not mark the app as rated, so the prompt returns on
                    // the next exit.
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.home_score_neutral_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    // Every way of closing the dialog, including cancel and touching outside it,
                    // finishes the activity.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    dialog.setFont("IRANYekanMobileRegular.ttf");
                } else
                    super.onBackPressed();

            }
        } else {
            backPressedOnce = true;
            PlayerApp.showToast("\u0628\u0631\u0627\u06cc \u062e\u0631\u0648\u062c \u062f\u06a9\u0645\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btnDashboardContactUs)
            startActivity(new Intent(HomeActivity.this, ContactUsActivity.class));
        else if (view.getId() == R.id.btnDashboardNews)
            startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
        else if (view.getId() == R.id.btnDownloadManager)
            startActivity(new Intent(HomeActivity.this, DownloadsActivity.class));
        else if (view.getId() == R.id.btnOrders) {
            // Request code 0 is not acted on in onActivityResult. After logging in, the user has
            // to tap again.
            if (LoginState.needsLogin())
                startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), 0);
            else
                startActivity(new Intent(HomeActivity.this, OrderActivity.class));
        } else if (view.getId() == R.id.btnBookCode) {
            if (LoginState.needsLogin())
                startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), 0);
            else {
                Intent intent = new Intent(HomeActivity.this, BasketActivity.class);
                intent.setAction("BookCode");
                startActivity(intent);
            }
        } else if (view.getId() == R.id.btnSettings) {
            startActivityForResult(new Intent(this, SettingsActivity.class), 4921);
        } else if (view.getId() == R.id.btnSend) {
            Intent sendIntent;
            if ("Cafebazaar.ir".equals(AppSettings.getInstance().getStore())) {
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
                    File destDir = PlayerApp.tempDirectory;
                    File dest = new File(destDir, "samta.apk");
                    FileChannel inputChannel = null;
                    FileChannel outputChannel = null;
                    try {
                        inputChannel = new FileInputStream(file).getChannel();
                        outputChannel = new FileOutputStream(dest).getChannel();
                        outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
                        inputChannel.close();
                        outputChannel.close();
                    } catch (FileNotFoundException e) {
                        e.getMessage();
                        e.fillInStackTrace();
                    } catch (IOException e) {
                        e.getMessage();
                        e.fillInStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.getMessage();
                        e.fillInStackTrace();
                    }
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", dest);
                    imageUris.add(uri);
                } else {
                    imageUris.add(Uri.fromFile(file));
                }
                // Lets the receiving app read the shared content Uri.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            }
            startActivity(Intent.createChooser(sendIntent, getString(R.string.player_lbl_send_app)));
        } else if (view.getId() == R.id.btnAbout)
            startActivity(new Intent(this, AboutUsActivity.class));
        else if (view.getId() == R.id.btnLogout) {
            final LogoutDialog dialog = new LogoutDialog(this);
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        PlayerApp.attach(this);
        PlayerApp.setDialog(null);

        updatePanel = (RelativeLayout) findViewById(R.id.panelUpdate);
        updateImage = (ImageView) findViewById(R.id.imgUpdate);
        updateText = (TextView) findViewById(R.id.txtUpdate);

        // With no account token, AccountChecker runs with AccountCallback and tabs are not set up
        // here.
        if (AppSettings.getInstance().getAccountToken().equals(""))
            AccountChecker.check(this, new AccountCallback(this));
        else
            setupTabs();

        DataCallback callback = new DataCallback(this);
        ArrayList<String> parts = ApiPathList.create("1", "format");
        try {
            ApiClient.get(null, parts, null, callback);
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        }

        setupDrawer();

        welcomeDialog = new HelpDialog(this);
        welcomeDialog.setMessage(getString(R.string.player_hlp_welcome_message));
        welcomeDialog.setShowAgain(false);

        AppSettings appSettings = AppSettings.getInstance();
        int lastVersion = appSettings.getSavedVersion();
        int currentVersion = appSettings.getCurrentVersion();
        // An update already downloaded for a version change is resumed. In every other case,
        // leftover update and partial files are deleted first.
        if ((lastVersion != currentVersion) && UpdateFileManager.hasPendingUpdate()) {
            updatePanel.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new UpdateStarter(this), 200);
        } else {
            File tempFile = UpdateFileManager.getPartialFile();
            File updateFile = UpdateFileManager.getUpdateFile(false);
            if (updateFile.exists())
                updateFile.delete();
            if (tempFile.exists())
                tempFile.delete();
            // A forced update has no "No" button and cannot be cancelled.
            if (ConnectionState.isConnected() && currentVersion > lastVersion) {
                boolean isForce = appSettings.isForceUpdate();
                MessageDialog msgDialog = new MessageDialog(this,
                        getString(R.string.public_lbl_update),
                        getString(isForce ? R.string.player_cfm_update_alert_message_force : R.string.player_cfm_update_alert_message),
                        !isForce);
                msgDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(isForce ? R.string.public_lbl_confirm : R.string.public_lbl_yes), new UpdateConfirmListener(this, msgDialog));

                if (!isForce)
                    msgDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.public_lbl_no), new DialogButtonListener(msgDialog, 2));

                msgDialog.setCancelable(false);
                msgDialog.setFont("IRANYekanMobileRegular.ttf");
            } else if (lastVersion > appSettings.getReleaseNotesVersion()) {
                // Entries of the form "ver:N:title" start a block, and the lines after it are its
                // items. Blocks are read top-down until a header with N at or below the saved
                // notes version. For example, with version 5 and headers 7, 6, 5, only the 7 and 6
                // blocks are shown.
                int version = appSettings.getReleaseNotesVersion();
                StringBuilder builder = new StringBuilder();
                for (String s : getResources().getStringArray(R.array.releaseNotes)) {
                    if (s.startsWith("ver:")) {
                        if (builder.length() > 0)
                            builder.append("<br/>\uFE0E");
                        String[] parts1 = s.split(":");
                        int ver = Integer.parseInt(parts1[1]);
                        if (ver > version)
                            builder.append(StringUtils.format("<font color=\"#52b65e\">{0}</font>\uFE0E", parts1[2]));
                        else
                            break;
                    } else if (!StringUtils.isBlank(s)) {
                        if (builder.length() > 0)
                            builder.append("<br/>\uFE0E");
                        builder.append(StringUtils.format("  \u29BF {0}", s));
                    }
                }
                if (builder.length() > 0 && !appSettings.isFirstRun())
                    PlayerApp.showDialog(this, getString(R.string.public_lbl_release_notes), builder.toString());
                // Saved even when the dialog is skipped on first run, so these notes are never
                // shown later.
                appSettings.setReleaseNotesVersion(lastVersion);
            }
        }

        final AppSettings settings = AppSettings.getInstance();
        if (!settings.isAttributionSent()) {
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            DisplayMetrics metrics = PlayerApp.getAppContext().getResources().getDisplayMetrics();
            // Screen area in dp, each side rounded up. For example, 1080x1920 px at density 3
            // gives 360 × 640 = 230400.
            int opix = (int) Math.ceil(metrics.widthPixels / metrics.density) *
                    (int) Math.ceil(metrics.heightPixels / metrics.density);
            // %d requires DeviceInfo.getDeviceModel() to return an integer type. Otherwise format
            // throws.
            String fingerprint = String.format(Locale.US, "%d;%d;%s;%s", opix, DeviceInfo.getDeviceModel(), "Android", Build.VERSION.RELEASE);
            String deviceId = PlayerApp.getDeviceId();
            AttributionCallback callback1 = new AttributionCallback(this, settings);
            ArrayList<String> parts1 = new ArrayList<>();
            parts1.add("2");
            parts1.add("attribution");
            parts1.add("attribution");
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                data.put("finger_print", fingerprint);
                data.put("device_id", deviceId);
                // Only the encrypted string of the fingerprint and device id is sent, under
                // "data".
                json.put("data", EncryptionUtils.encrypt(data.toString()));
                ApiClient.post(null, parts1, json, null, callback1);
            } catch (JSONException | UnsupportedEncodingException e) {
                e.getMessage();
                e.fillInStackTrace();
            }
        }


        if (settings.isFirstRun()) {
            // The config fetch needs a connection. The permission request and clearing the
            // first-run flag happen either way.
            if (ConnectionState.isConnected()) {
                ConfigCallback callback1 = new ConfigCallback(this);
                ArrayList<String> parts1 = ApiPathListBuilder.create("1");
                parts1.add("viewer?id=" + AppSettings.getInstance().getUserId() + "&get_config=1");
                try {
                    ApiClient.get(null, parts1, null, callback1);
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                }
            }
            ArrayList<PermissionRequest> requests = new ArrayList<>();
            requests.add(new PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, true));
            PermissionUtils.requestPermissions(this, requests, new PermissionCallback(this));
            settings.setFirstRun(false);
        } else {
            // Downloaded APKs are checked only after the first run, since storage permission is
            // first requested on that run.
            this.handleDownloadedApk();
        }

        new UpdateChecker(this, this).check();

    }

    @Override
    protected void onDestroy() {
        if (viewPager != null)
            AppSettings.getInstance().setStartTab(viewPager.getCurrentItem());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registered in onResume and unregistered here, so update events only reach a visible
        // activity.
        EventDispatcher.getInstance().unregister(updateListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventDispatcher.getInstance().register(updateListener, 0, 1, 4, 2);
    }

    //Loading indicator implementation
    @Override
    public void start() {
        PlayerApp.showProgress(this, getString(R.string.public_lbl_wait));
    }

    @Override
    public void stop() {
        PlayerApp.hideProgress(this);
    }

}
