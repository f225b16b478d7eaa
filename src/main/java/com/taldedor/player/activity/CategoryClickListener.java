/*
 * Opens LibraryActivity for the tapped shelf category header, reading the title, category type and
 * category id from tags stored on the clicked view, and expects the result under request code 2.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.view.View;

import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

public final class CategoryClickListener implements View.OnClickListener {
	public final ShelfActivity activity;

	public CategoryClickListener(ShelfActivity shelfActivity) {
		this.activity = shelfActivity;
	}

	@Override
	public void onClick(View view) {
		String str = (String) view.getTag(R.id.list_header_title_tag_key);
		// The view must carry Integer tags under both keys, or the unboxing fails.
		int intValue = ((Integer) view.getTag(R.id.local_category_type_tag_key)).intValue();
		int intValue2 = ((Integer) view.getTag(R.id.local_category_id_tag_key)).intValue();
		Intent intent = new Intent(this.activity, LibraryActivity.class);
		intent.putExtra("special_type", intValue);
		// The title's digits pass through toLocalDigits before it is sent as list_title.
		intent.putExtra("list_title", PersianUtils.toLocalDigits(str));
		intent.putExtra("category_id", intValue2);
		this.activity.startActivityForResult(intent, 2);
	}
}
