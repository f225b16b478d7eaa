/*
 * On click, deletes one library_category row selected by _id and reloads the shelves, opening the
 * shared static database first if needed.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.callbacks.AppDatabase;
import app.data.db.DatabaseHelper;

import com.taldedor.player.PlayerApp;

public final class DeleteCategoryListener implements View.OnClickListener {
	public final ShelfActivity activity;
	public final int index;

	public DeleteCategoryListener(ShelfActivity shelfActivity, int i) {
		this.activity = shelfActivity;
		this.index = i;
	}

	@Override
	public void onClick(View view) {
		// The helper and the writable database are created only when absent, so later clicks reuse
		// the static handles; 51 is the schema version passed to the helper.
		if (AppDatabase.dbHelper == null) {
			AppDatabase.dbHelper = new DatabaseHelper(PlayerApp.context, "taldeDorDB", null, 51);
		}
		if (AppDatabase.database == null) {
			AppDatabase.database = AppDatabase.dbHelper.getWritableDatabase();
		}
		String where = android.support.v4.media.a_2.h(this.index, "_id=");
		AppDatabase.database.delete("library_category", where, null);
		// Reloading after the delete lets the shelves drop the removed category.
		this.activity.reloadShelves();
	}
}
