package androidx.appcompat.app;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.taldedor.player.activity.BasketActivity;
import com.taldedor.player.activity.BasketRequestCallback;
import com.taldedor.player.activity.BasketRequestCallback2;

/**
 * The app's merged item-click listener for ChooseItemsDialog lists: kind selects the list (1 province,
 * 2 city, 3 the settings' country), b is the owner, c and d the values the list was built from.
 */
public final class h_2 implements AdapterView.OnItemClickListener {
	public final int a;
	public final Object b;
	public final Object c;
	public final Object d;

	public h_2(Object owner, int kind, Object first, Object second) {
		this.a = kind;
		this.b = owner;
		this.c = first;
		this.d = second;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (a) {
			case 1: {
				// A province was chosen: c holds the province ids, d their names. The city of the
				// old province no longer applies, so it is cleared.
				BasketActivity activity = ((BasketRequestCallback) b).activity;
				activity.provinceId = ((int[]) c)[position];
				activity.address = ((String[]) d)[position];
				activity.provinceTextView.setText(activity.address);
				activity.cityId = 0;
				activity.provinceName = "";
				activity.cityTextView.setText("");
				activity.addressChanged = true;
				activity.setApplyAddressVisible(true);
				return;
			}
			case 2: {
				// A city was chosen: c holds the city ids, d their names.
				BasketActivity activity = ((BasketRequestCallback2) b).activity;
				activity.cityId = ((int[]) c)[position];
				activity.provinceName = ((String[]) d)[position];
				activity.cityTextView.setText(activity.provinceName);
				activity.addressChanged = true;
				activity.setApplyAddressVisible(true);
				return;
			}
			case 3: {
				// A country was chosen in the settings: c is the country before, d the settings. The
				// choice is stored as the country's ordinal; a change is passed back as RESULT_OK
				// (and kept in the intent, as the language choice does).
				com.taldedor.player.activity.SettingsActivity activity = (com.taldedor.player.activity.SettingsActivity) b;
				((com.taldedor.player.AppSettings) d).putPreference(position, "app_country");
				activity.countryText.setText(activity.getResources().getStringArray(ir.ac.samt.bookreader.R.array.countryTitles)[position]);
				if (position != ((com.taldedor.player.CountryCode) c).ordinal()) {
					activity.changeStatus = true;
					activity.setResult(Activity.RESULT_OK);
					activity.getIntent().putExtra("changeStatus", true);
				}
				return;
			}
			default:
				return;
		}
	}
}
