/*
 * Applies a library search: the dialog is dismissed, its trimmed text becomes
 * LibraryActivity.filter, and the product list is reloaded with it.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.dialog.SearchDialog;

public final class LibrarySearchClickListener implements View.OnClickListener {
  public final SearchDialog dialog;
  public final LibraryActivity activity;

  @Override
  public void onClick(View view) {
    this.dialog.dismiss();
    String name = this.dialog.searchInput.getText().toString().trim();
    LibraryActivity activity2 = this.activity;
    // A blank query stores an empty string as the filter.
    activity2.filter = name;
    activity2.reloadProducts();
  }

  public LibrarySearchClickListener(LibraryActivity activity, SearchDialog dialog) {
    super();
    this.activity = activity;
    this.dialog = dialog;
  }
}
