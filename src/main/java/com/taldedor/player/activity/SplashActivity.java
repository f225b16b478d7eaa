/*
 * Splash screen that opens the shared database if needed and deletes request_cache entries older
 * than ten days, together with their ".cf" files in the cache directory. It then posts
 * hideSplashTask to run after 2000 ms. A tap cancels that delayed post and runs the task at once.
 */
package com.taldedor.player.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.PersianUtils;

import app.callbacks.AppDatabase;
import app.data.db.DatabaseHelper;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.util.ArrayList;

public class SplashActivity extends AvaaActivity implements View.OnClickListener {

    public final androidx.activity.DelayedTask hideSplashTask = new androidx.activity.DelayedTask(this, 7);

    @Override
    public void onClick(View v) {
        // The pending delayed run is removed first, so a tap does not leave the task to run a
        // second time at two seconds.
        getWindow().getDecorView().removeCallbacks(hideSplashTask);
        getWindow().getDecorView().post(hideSplashTask);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, otherwise Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        // Show logo
        findViewById(R.id.imgLogosplash).setVisibility(View.VISIBLE);

        // AppDatabase keeps the helper and database in static fields, so each is created only when
        // it is still null.
        if (AppDatabase.dbHelper == null) {
            AppDatabase.dbHelper = new DatabaseHelper(PlayerApp.context, "taldeDorDB", null, 51);
        }
        if (AppDatabase.database == null) {
            AppDatabase.database = AppDatabase.dbHelper.getWritableDatabase();
        }


        // get expired files
        Cursor cursor = AppDatabase.database.query("request_cache", new String[]{"request_url"}, "cache_date< date('now','-10 day')", null, null, null, null);
        ArrayList<String> temp = new ArrayList<>();
        // The query matches rows whose cache_date is earlier than SQLite's date('now','-10 day');
        // an empty result makes moveToFirst return false, and the loop is skipped.
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("request_url");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                temp.add(cursor.getString(index));
                cursor.moveToNext();
            }
        }
        cursor.close();
        // delete expired file
        if (temp.size() > 0) {
            File caheDirectory = PlayerApp.getCacheDirectory();
            for (Object aTemp : temp) {
                String id = (String) aTemp;
                // Each cached response is stored as "<cache directory>/<request_url>.cf", and only
                // files that exist are deleted.
                File file = new File(caheDirectory + "/" + id + ".cf");
                if (file.exists()) {
                    file.delete();
                }
            }
            if (AppDatabase.dbHelper == null) {
                AppDatabase.dbHelper = new DatabaseHelper(PlayerApp.context, "taldeDorDB", null, 51);
            }
            if (AppDatabase.database == null) {
                AppDatabase.database = AppDatabase.dbHelper.getWritableDatabase();
            }
            // The expired rows are deleted from the database only when at least one was found,
            // using the same date condition as the query.
            AppDatabase.database.delete("request_cache", "cache_date< date('now','-10 day')", null);
        }
        // Run the splash task after two seconds
        getWindow().getDecorView().postDelayed(hideSplashTask, 2000);
        // Applies a font to the splash activity's views.
        PersianUtils.applyFontToActivity(SplashActivity.this, "IRANSansMobile.ttf");
    }
}
