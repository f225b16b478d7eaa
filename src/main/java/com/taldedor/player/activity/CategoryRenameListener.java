/*
 * Renames a library category from a dialog. On click it reads the typed name and writes it to the
 * name column of the library_category row whose _id is the given id. It then reloads the shelves
 * and closes the dialog.
 */
package com.taldedor.player.activity;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import app.callbacks.AppDatabase;
import app.data.db.DatabaseHelper;
import app.dialog.BaseDialog;
import com.taldedor.player.PlayerApp;

public final class CategoryRenameListener implements View.OnClickListener {

    public final ShelfActivity activity;
    public final BaseDialog dialog;
    public final EditText nameInput;
    public final int categoryId;

    public CategoryRenameListener(ShelfActivity activity, EditText nameInput, int categoryId, BaseDialog dialog) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.categoryId = categoryId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {

        int i = ShelfActivity.DEFAULT_TYPE;

        String name = nameInput.getText().toString();
        // An empty name does nothing, so the dialog stays open for another try.
        if (name.length() == 0) {
            return;
        }
        // The shared helper and database are opened on first use, so the update below never runs
        // against a null handle.
        if (AppDatabase.dbHelper == null) {
            AppDatabase.dbHelper = new DatabaseHelper(PlayerApp.context, "taldeDorDB", null, 51);
        }
        if (AppDatabase.database == null) {
            AppDatabase.database = AppDatabase.dbHelper.getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        String where = android.support.v4.media.a_2.h(categoryId, "_id=");
        AppDatabase.database.update("library_category", values, where, null);
        activity.reloadShelves();
        dialog.dismiss();
    }

}
