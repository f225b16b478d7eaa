/*
 * Deletes the category the library screen is showing, then reloads, notifies the adapter and
 * finishes the activity.
 */
package com.taldedor.player.activity;

import android.view.View;

import com.taldedor.player.PlayerApp;

import app.callbacks.AppDatabase;
import app.data.db.DatabaseHelper;

public final class LibraryCategoryDeleteListener implements View.OnClickListener {
    public final LibraryActivity activity;

    public LibraryCategoryDeleteListener(LibraryActivity libraryActivity) {
        this.activity = libraryActivity;
    }

    @Override
    public void onClick(View view) {
        LibraryActivity libraryActivity = this.activity;
        int i = libraryActivity.categoryId;
        // The database helper and the writable database are each created only when missing, so
        // later calls reuse them. The helper opens "taldeDorDB" at schema version 51.
        if (AppDatabase.dbHelper == null) {
            AppDatabase.dbHelper = new DatabaseHelper(PlayerApp.context, "taldeDorDB", null, 51);
        }
        if (AppDatabase.database == null) {
            AppDatabase.database = AppDatabase.dbHelper.getWritableDatabase();
        }
        String whereClause = android.support.v4.media.a_2.h(i, "_id=");
        // The category's row is removed from library_category before the screen refreshes and
        // closes.
        AppDatabase.database.delete("library_category", whereClause, null);
        libraryActivity.reloadProducts();
        libraryActivity.adapter.notifyDataSetChanged();
        libraryActivity.finish();
    }
}
