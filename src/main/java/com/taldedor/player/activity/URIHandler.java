/*
 * Turns an incoming link into the screen that should show it, trying rules in order until one sets
 * the target. An index path becomes a query for the shop list, a package file name looks up a
 * product asynchronously, an /activity/ path names a class directly, and then the ROUTES patterns
 * pick a shop screen by id. If none fits, other installed apps that accept the link are offered in
 * a chooser. If nothing can be started, a toast shows the link.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import app.net.ShopApi;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import routing.RoutePattern;
import analytics.AnalyticsTracker;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.List;

public class URIHandler extends Activity {

    // Deep-link patterns and the activity each one opens
    public static final RoutePattern[] ROUTES;

    static {
        // The first match wins, so order matters: the last pattern accepts any host name followed
        // by digits and would hide the others. Each pattern has an id group and an optional utm
        // group taken from u= or utm_source=; only the content pattern also captures a numeric
        // referrer after the id.
        ROUTES = new RoutePattern[]{
                new RoutePattern(".*\\/(c(ategory)?|s(ubject)?)\\/(?<id>\\d+)(.*u(tm_source)?=(?<utm>\\w+))?.*",
                        ShopListSubjectActivity.class),
                new RoutePattern(".*\\/p(erson)?\\/(?<id>\\d+)(.*u(tm_source)?=(?<utm>\\w+))?.*",
                        ShopListPersonActivity.class),
                new RoutePattern(".*\\/t(ag)?\\/(?<id>\\d+)(.*u(tm_source)?=(?<utm>\\w+))?.*",
                        ShopListTagActivity.class),
                new RoutePattern(".*\\/(g(roup)?|contentGroup)\\/(?<id>\\d+)(.*u(tm_source)?=(?<utm>\\w+))?.*",
                        ShopListGroupActivity.class),
                new RoutePattern(".*\\/(c(ontent)?|b(ook)?|product)\\/(view\\/id\\/)?(?<id>\\d+)(\\/(?<referrer>\\d+)|.*u(tm_source)?=(?<utm>\\w+))?.*",
                        ShopContentDetailActivity.class),
                new RoutePattern(".*\\?content_id=(?<id>\\d+)(.*u(tm_source)?=(?<utm>\\w+))?.*",
                        ShopContentDetailActivity.class),
                new RoutePattern(".*[a-zA-Z0-9][a-zA-Z0-9-]{1,61}[a-zA-Z0-9]\\.[a-zA-Z]{2,}(\\/shop\\/tab)?\\/(?<id>\\d+)(.*u(tm_source)?=(?<utm>\\w+))?.*",
                        ShopActivity.class)};
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isReady;
        Uri uri = this.getIntent().getData();
        // With no data the activity returns without calling finish.
        if (uri == null)
            return;

        String uriString = uri.toString();
        Intent newIntent = new Intent(this.getIntent().getAction(), uri);
        Matcher matcher = Pattern.compile(".*/(c(ontent)?|b(ook)?)/index.(.*)").matcher(uriString);
        if (matcher.find()) {
            // path segments after "index." are key/value pairs
            String[] segments = matcher.group(matcher.groupCount()).split("/");
            StringBuilder query = new StringBuilder();
            for (int i = 0; i < segments.length; i += 2) {
                if (i > 0) {
                    query.append("&");
                }

                query.append(segments[i] + "=");
                if (i + 1 < segments.length) {
                    query.append(segments[i + 1]);
                }
            }

            newIntent.putExtra("query", query.toString());
            if (getIntent().hasExtra("referrer")) {
                newIntent.putExtra("referrer", getIntent().getStringExtra("referrer"));
            }

            newIntent.setClass(this, ShopListActivity.class);
            isReady = true;
        } else {
            isReady = false;
        }
        if (!isReady) {
            matcher = Pattern.compile("samta.*_(.+)__(\\d+).*\\.apk").matcher(uriString);
            // Here the title is the next-to-last group and the id is the trailing digits. The
            // product request gets a wait dialog and the callback, and the method returns at once,
            // so finish is not called on this path.
            if (matcher.find()) {
                String title = matcher.group(matcher.groupCount() - 1);
                long id = Long.parseLong(matcher.group(matcher.groupCount()));
                String newUriString = uriString;
                ShopApi.requestProduct(PlayerApp.createWaitDialog(this), id,
                        new UriResultCallback(this, newIntent, id, title, newUriString));
                return;
            }
        }
        if (!isReady) {
            matcher = Pattern.compile(".*/activity/(.*)").matcher(uriString);
            if (matcher.find()) {
                AnalyticsTracker.getInstance().track(3);

                if (getIntent().hasExtra("referrer")) {
                    newIntent.putExtra("referrer", getIntent().getStringExtra("referrer"));
                }

                // The captured text is used as a class name in this app's package, and the flags
                // bring an existing instance to the top instead of stacking a new one.
                newIntent.setClassName(this, matcher.group(matcher.groupCount()));
                newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                isReady = true;
            }
        }

        int i = 0;
        while (!isReady && i < ROUTES.length) {
            RoutePattern route = ROUTES[i];
            String regex = (String) route.regex;
            matcher = Pattern.compile(regex).matcher(uriString);
            if (matcher.find()) {
                newIntent.putExtra("id", matcher.group("id"));
                // The referrer extra takes the first available of: the pattern's referrer group,
                // its utm group, then the incoming intent's referrer.
                if (regex.contains("?<referrer>") && !StringUtils.isEmpty(matcher.group("referrer"))) {
                    newIntent.putExtra("referrer", matcher.group("referrer"));
                } else if (regex.contains("?<utm>") && !StringUtils.isEmpty(matcher.group("utm"))) {
                    newIntent.putExtra("referrer", matcher.group("utm"));
                } else if (getIntent().hasExtra("referrer")) {
                    newIntent.putExtra("referrer", getIntent().getStringExtra("referrer"));
                }

                newIntent.setClass(this, (Class) route.target);
                isReady = true;
            }
            i++;
        }
        if (!isReady) {
            // offer other apps that can open the link
            ArrayList<Intent> result = new ArrayList<>();
            PackageManager pm = getPackageManager();
            // From Android M, MATCH_ALL lists all handlers rather than only those with the default
            // category; this app's own activities are skipped so the link is not sent back here.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PackageManager.MATCH_ALL : PackageManager.MATCH_DEFAULT_ONLY;
            List<ResolveInfo> lAllMatches = pm.queryIntentActivities(newIntent, flags);
            for (ResolveInfo info : lAllMatches) {
                String packName = info.activityInfo.packageName;

                if (packName.equals(getPackageName())) {
                    continue;
                }

                Intent i2 = new Intent(newIntent);
                i2.setComponent(new ComponentName(packName, info.activityInfo.name));
                i2.setPackage(packName);
                result.add(i2);
            }

            if (!result.isEmpty()) {
                // The first candidate becomes the chooser's main intent, and the rest are passed
                // as initial intents.
                newIntent = Intent.createChooser(result.get(0), "باز کردن با");
                result.remove(0);
                Parcelable[] pars = result.toArray(new Parcelable[result.size()]);
                newIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, pars);
                isReady = true;
            }
        }
        // A failure to start and the not-ready case both end in the same toast naming the link,
        // and the handler finishes either way.
        try {
            if (isReady) {
                this.startActivity(newIntent);
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            PlayerApp.showToast(Toast.LENGTH_SHORT, StringUtils.formatResource(R.string.player_err_unable_opening, uriString));
        }
        finish();

    }
}
