/*
 * Runs one background job chosen by taskType: 0 copies embedded book assets to storage and imports
 * them, 1 downloads an app update APK, 2 parses an SVG from a stream, and other values drain
 * queued JobIntentService work. target is cast per type, so it must be an AppSettings, Context,
 * SVGImageView or JobIntentService accordingly. For type 1 the static downloadUrl must be set
 * first. doInBackground then returns 0, -1 or 2 and reports stages as progress codes, which
 * onProgressUpdate turns into toasts and AnalyticsTracker posts. onPostExecute finally starts the
 * installer or opens a store page.
 */
package com.taldedor.player.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobIntentServiceWork;
import androidx.core.content.FileProvider;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.HomeActivity;
import com.taldedor.player.data_access.structure.Product;
import com.taldedor.player.widget.LocalImportTask;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVGParseException;

import ir.ac.samt.bookreader.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import analytics.AnalyticsTracker;

public final class DownloadTask extends AsyncTask {
    /**
     * Expected size of the update in bytes, set once the final response arrives; on a resumed
     * download it includes the bytes already in the temp file.
     */
    public static long     totalBytes;
    public static DownloadTask instance;
    /**
     * Address the type 1 download starts from; it must be set before execute, and redirects change
     * only the local URL, not this field.
     */
    public static String   downloadUrl;

    /**
     * Shortcut for the update download: taskType 1 with a Context target, which onPostExecute
     * needs to start the installer.
     */
    public DownloadTask(Context ctx) {
        super();
        taskType = 1;
        target = ctx;
    }

    /**
     * From Android N on, the APK is kept in the cache directory, where onPostExecute's
     * FileProvider URI points. The temp file lives in the same directory, so the rename in
     * doInBackground stays within one directory.
     */
    public static File getApkFile() {
        return new File((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? PlayerApp.getCacheDirectory() : PlayerApp.getSamtaDir(), "app_new_ver.apk");
    }

    /**
     * Partial download; with z true an empty file is created if missing. Its length on disk is the
     * offset the Range header resumes from.
     */
    public static File getTempFile(boolean z) {
        File file = new File((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? PlayerApp.getCacheDirectory() : PlayerApp.getSamtaDir(), "app_new_ver.tmp");
        if (z && !file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // the file is returned even if it could not be created
            }
        }
        return file;
    }

    /**
     * Accepts the archive only when it parses, has this app's package name, carries at least one
     * signature, and its signature array equals the installed app's in length and order. A failed
     * lookup of the installed package counts as a mismatch.
     */
    private static boolean hasSameSignerAsInstalledApp(Context ctx, File apk) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !ctx.getPackageName().equals(archive.packageName)) return false;
        try {
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fixed at construction; every callback switches on it, and target is cast to the class that
     * branch expects.
     */
    public final int taskType;
    public final Object target;
    /**
     * General constructor. The caller must pair taskType with a target of the matching class,
     * since a mismatch only shows as a ClassCastException inside a callback.
     */
    public DownloadTask(Object inputTarget, int taskType) {
        super();
        this.taskType = taskType;
        target = inputTarget;

    }

    @Override
    public void onPreExecute() {
        switch (taskType) {
            case 0:
                // check free space before copying the embedded assets
                AppSettings appSettings  = (AppSettings) target;
                int embedsSize = 0;
                // Each asset's size is estimated with available() on a freshly opened stream and
                // summed in bytes into an int.
                for (String file : (ArrayList<String>) appSettings.preferences) try (InputStream asset = ((HomeActivity)appSettings.context).getAssets().open(file)) {
                    embedsSize += asset.available();
                } catch (IOException ioe) {
                    // unreadable assets are not counted
                }
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                int freeSpace = statFs.getAvailableBlocks();
                // Free space in whole megabytes: available blocks times the block size in KB,
                // divided by 1024. For example, 500,000 blocks of 4096 bytes give 500,000 * 4 /
                // 1024 = 1953 MB.
                long availableSpace = (long) (freeSpace * (statFs.getBlockSize() / 1024) / 1024) ;
                // The required size is also cut to whole megabytes by integer division, so assets
                // under 1 MB in total need only 1 MB free.
                if (availableSpace > embedsSize / 1048576) {
                    try {
                        ((HomeActivity) appSettings.cachedUserAgent).start();
                    } catch (Exception ignored) {
                    }

                } else {
                    PlayerApp.showLongToast(R.string.shop_err_not_free_space_for_download);
                    // Cancelling here keeps doInBackground from running. AsyncTask then calls
                    // onCancelled, which dismisses the progress dialog for this type.
                    this.cancel(true);
                }
                break;

            default:
                super.onPreExecute();
                break;
        }
    }

    @Override
    public final Object doInBackground(Object... params) {
        switch (this.taskType) {
            case 0: // copy embedded assets and import them
                AppSettings appSettings  = (AppSettings)target;
                publishProgress(new Integer[]{0});
                // Collects imported product ids as JSON; for example, imports with ids 12 and 15
                // give {"Embeds":[12,15]}.
                StringBuilder productIds = new StringBuilder("{\"Embeds\":[");
                ArrayList<String> embedAssets = (ArrayList<String>) appSettings.preferences;
                for (int index = 0; index < embedAssets.size(); index++) {
                    String filePath = embedAssets.get(index);
                    try {
                        File fileName = AppSettings.getEmbedFile(filePath);
                        // An existing embed file is reused without copying. A failed copy deletes
                        // the partial file and rethrows, so a later run copies it again.
                        if (!fileName.exists()) {
                            try (FileOutputStream out = new FileOutputStream(fileName);
                                 InputStream in = ((HomeActivity) appSettings.context).getAssets().open(filePath)) {
                                byte[] buf = new byte[4096];
                                int len;
                                while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
                            } catch (IOException e) {
                                fileName.delete();
                                throw e;
                            }
                        }

                        Product p = LocalImportTask.importFile(fileName.getAbsolutePath());
                        if (p != null) {
                            // A comma is added unless the last character is the opening bracket,
                            // that is, before every id but the first.
                            if (productIds.charAt(productIds.length() - 1) != '[') productIds.append(",");
                            productIds.append(p.getProductId());
                        }

                    } catch (IOException e) {
                        // A failing asset is skipped with progress 50, and the loop goes on to the
                        // next asset.
                        publishProgress(new Integer[]{50});
                    }
                }
                productIds.append("]}");
                // The id list is passed to putPreference with the key name first_referrer only
                // when the recorded first referrer equals the empty string, so an existing
                // referrer is kept.
                if ("".equals(AppSettings.getInstance().getFirstReferrer()))
                    AppSettings.getInstance().putPreference(productIds.toString(), "first_referrer");
                publishProgress(new Integer[]{100});
                break;
            case 1:
                // return values:
                // 0 = downloaded, proceed to install
                // -1 = error, already notified
                // 2 = redirect to cafe bazaar
                HttpURLConnection c = null;
                InputStream in = null;
                FileOutputStream output = null;
                // Step 1 returns 2 before any download when the first referrer names one of the
                // two app stores, so those installs are sent to the store page.
                try {
                    // -- progress start
                    publishProgress(new Integer[]{0});

                    // -- 1 - check permissions
                    if ("Cafebazaar.ir".equals(AppSettings.getInstance().getFirstReferrer()) || "Myket.ir".equals(AppSettings.getInstance().getFirstReferrer())) return 2;
                    Context ctx = PlayerApp.context;
                    PackageInfo packageInfo;
                    try {
                        packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        return 2;
                    }

                    boolean safeToDownloadNewVersion = false;
                    // The download runs only when the app's manifest requests
                    // REQUEST_INSTALL_PACKAGES; otherwise the result is 2 and the store page is
                    // opened.
                    for (String perm : packageInfo.requestedPermissions)
                        if (perm.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                            safeToDownloadNewVersion = true;
                            break;
                        }
                    if (safeToDownloadNewVersion) {
                        // -- 2 - download
                        File apkFile = getTempFile(true); // get temp file
                        URL url = new URL(downloadUrl);
                        boolean isSuccess = false;
                        // follow redirects until a final response arrives
                        while (!isSuccess) {
                            c = (HttpURLConnection) url.openConnection();
                            c.setRequestMethod("GET");
                            c.setRequestProperty("UserAgent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
                            // A non-empty temp file from an earlier attempt is resumed by asking
                            // only for the bytes after its current length. The header is sent
                            // again on every redirect hop.
                            if (apkFile.length() > 0) c.setRequestProperty("Range", "bytes=" + apkFile.length() + "-");
                            c.connect();
                            // Only 301 and 302 are followed; any other code, including 303 or 307,
                            // ends the loop and is judged below.
                            if (c.getResponseCode() == 301 || c.getResponseCode() == 302) {
                                String newDownloadUrl = c.getHeaderField("Location");
                                // The Location value is opened as given.
                                c.disconnect();
                                url = new URL(newDownloadUrl);
                            } else {
                                isSuccess = true;
                            }
                        }
                        // Every 2xx response is treated as data. Only 206 partial content is
                        // appended, any other body replaces the temp file.
                        if (c.getResponseCode() >= 200 && c.getResponseCode() <= 299) {
                            // resumed downloads append to the temp file
                            boolean resumed = c.getResponseCode() == 206;
                            // Example: with 4,000,000 bytes already on disk, a 206 reply with
                            // Content-Length 6,000,000 gives totalBytes 10,000,000. A 200 reply
                            // restarts from zero and counts only its own length.
                            DownloadTask.totalBytes = c.getContentLength() + (resumed ? apkFile.length() : 0);
                            in = c.getInputStream();
                            InputStream input = new BufferedInputStream(in);
                            // The stream appends on 206; otherwise it truncates the temp file so a
                            // full body does not follow stale bytes.
                            output = new FileOutputStream(apkFile, resumed);

                            byte data[] = new byte[512];
                            int count;
                            long lastTimeOfProgress = new Date().getTime();
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);

                                long now = new Date().getTime();
                                // Progress 1 is published at most once per second rather than once
                                // per 512-byte chunk, which limits main-thread updates.
                                if (now - lastTimeOfProgress > 1000) {
                                    lastTimeOfProgress = now;
                                    // -- progress = downloading
                                    publishProgress(new Integer[]{1});
                                }
                            }

                            // -- after complete progress
                            publishProgress(new Integer[]{4});
                            // The streams are closed before the signer check so the archive is
                            // complete on disk when PackageManager reads it.
                            output.flush();
                            output.close();
                            in.close();

                            // the update must come from the same signer as the installed app
                            if (!hasSameSignerAsInstalledApp(ctx, apkFile)) {
                                // A foreign or unreadable APK is deleted so the next attempt does
                                // not resume from it.
                                apkFile.delete();
                                publishProgress(new Integer[]{2});
                                return -1;
                            }

                            // Remove previous file if exist
                            File finalFile = getApkFile();
                            // The old APK is removed before the temp file takes its name.
                            if (finalFile.exists()) finalFile.delete();
                            // move temp file to apk
                            apkFile.renameTo(finalFile);
                            return 0;
                        } else {
                            // -- progress = unSuccessful
                            publishProgress(new Integer[]{2});
                            return -1;
                        }
                    }
                    return 2;
                } catch (IOException e) {
                    // Any I/O failure, including a malformed URL or a dropped connection, reports
                    // progress 2 and returns -1. The temp file is kept for a later resume.
                    publishProgress(new Integer[]{2});
                    return -1;
                } finally {
                    // On the success path the streams are already closed; closing them here covers
                    // early returns and exceptions.
                    if (output != null) try { output.close(); } catch (IOException ignored) {}
                    if (in != null) try { in.close(); } catch (IOException ignored) {}
                    if (c != null) c.disconnect();
                }

            case 2:
                // The params array itself is cast, so the caller must pass an InputStream[] as the
                // varargs array. Its first stream is parsed and always closed.
                InputStream stream = ((InputStream[]) params)[0];
                try {
                    return SVG.getFromInputStream(stream);
                } catch (SVGParseException e) {
                    Log.e("SVGImageView", "Parse error loading URI: " + e.getMessage());
                } finally {
                    try {stream.close();} catch (IOException ignored) {}
                }
                // null after a parse error; onPostExecute still passes it to the SVGImageView's
                // setSVG.
                return null;

            default:
                // process queued JobIntentService work
                JobIntentService jobIntentService = (JobIntentService)target;
                // finished is reported from onPostExecute, or from onCancelled(Object) for type 3.
                JobIntentServiceWork.drain(jobIntentService);
                return null;
        }
        // Reached only after type 0's break, so type 0 always passes null to onPostExecute.
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (this.taskType) {
            case 0: // embedded assets copied
                AppSettings appSettings  = (AppSettings) target;
                try {
                    // Opens HomeActivity to view the first embedded file. NEW_TASK is required
                    // because the application context, not an activity, starts it.
                    Intent intent = new Intent(PlayerApp.context, HomeActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    File embedFile = AppSettings.getEmbedFile(((ArrayList<String>) appSettings.preferences).get(0));
                    intent.setData(Uri.fromFile(embedFile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PlayerApp.context.startActivity(intent);
                    PlayerApp.dismissProgressDialog((HomeActivity) appSettings.cachedUserAgent);
                } catch (Exception ignored) {
                }
                break;
            case 1:
                // Result 2 means the update must come from the store. Result -1 needs no action
                // here because the failure was already reported through progress 2.
                if (((Integer) result).intValue() == 2) {
                    // -- result = redirect to cafeBazaar
                    Context ctx = PlayerApp.context;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        String packageName = ctx.getPackageName();
                        // The store's own URI scheme is tried first; if no app handles it, the
                        // same details page is opened as a web address.
                        intent.setData(Uri.parse("bazaar://details?id=" + packageName));
                        ctx.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        intent.setData(Uri.parse("http://cafebazaar.ir/app/?id=" + ctx.getPackageName()));
                        ctx.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // finish progress
                    publishProgress(new Integer[]{4});
                } else if (((Integer) result).intValue() == 0) {
                    // Result 0: target must be the Context given to the constructor.
                    Context ctx = (Context) target;
                    File apkFile = getApkFile();

                    Intent install;
                    // From Android N a file URI may not be shared with another app, so the APK is
                    // exposed through FileProvider under the package name plus ".provider", with
                    // read permission granted to the installer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", apkFile);
                        install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        install.setData(apkUri);
                        install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        Uri apkUri = Uri.fromFile(apkFile);
                        install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    ctx.startActivity(install);
                }
                break;
            case 2:
                SVGImageView imageView = (SVGImageView) target;
                imageView.setSVG((SVG) result);
                break;
            default:
                // Pairs with the drain call in doInBackground for these task types.
                JobIntentServiceWork.finished((JobIntentService) target);
                break;
        }

    }

    @Override
    public void onProgressUpdate(Object[] state_) {
        switch (taskType) {
            case 0: // embedded assets
                // Type 0 codes 0, 50 and 100 go only to AsyncTask's handler, which does nothing by
                // default.
                super.onProgressUpdate((Integer[]) state_);
                break;
            case 1:
                // Each handled code is forwarded to AnalyticsTracker.updates with the same number;
                // codes not listed below are ignored.
                int state = (Integer) state_[0];
                switch (state) {
                    case 0:
                        AnalyticsTracker.updates.post(0, null);
                        break;

                    case 1:
                        // update progress bar
                        AnalyticsTracker.updates.post(1, null);
                        break;

                    case 2   :
                        // notify failure
                        PlayerApp.showLongToast(R.string.public_err_application_general_exception);
                        AnalyticsTracker.updates.post(2, null);
                        break;

                    // The completion toast is skipped for the two store referrers, whose runs end
                    // with code 4 after the store page opens; the tracker post still happens.
                    case 4:
                        // notify complete downloading
                        if (!"Cafebazaar.ir".equals(AppSettings.getInstance().getFirstReferrer())&&!"Myket.ir".equals(AppSettings.getInstance().getFirstReferrer()))PlayerApp.showLongToast(R.string.shop_msg_download_complete);
                        AnalyticsTracker.updates.post(4, null);
                        break;
                }
                break;
            default:
                super.onProgressUpdate(state_);
                break;
        }
    }

    @Override
    public void onCancelled() {
        switch (taskType) {
            case 0: // embedded assets
                super.onCancelled();
                try {
                    AppSettings appSettings  = (AppSettings) target;
                    // Closes the progress dialog through the HomeActivity held in cachedUserAgent,
                    // for example after onPreExecute cancels for lack of space.
                    PlayerApp.dismissProgressDialog((HomeActivity) appSettings.cachedUserAgent);
                } catch (Exception ignored) {}
                break;
            default:
                super.onCancelled();
                break;
        }
    }

    @Override
    public void onCancelled(Object result) {
        switch (taskType) {

            // Type 3 takes the default branch of the other callbacks, so cancelling it still
            // reports the JobIntentService work as finished. Other types use AsyncTask's default,
            // which calls onCancelled().
            case 3:
                JobIntentServiceWork.finished((JobIntentService) target);
                break;
            default:
                super.onCancelled(result);
                break;
        }
    }

}
