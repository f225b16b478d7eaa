package androidx.appcompat.app;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.taldedor.player.activity.BasketActivity;
import com.taldedor.player.activity.BasketRequestCallback;
import com.taldedor.player.activity.BasketRequestCallback2;

/**
 * The app's merged item-click listener for ChooseItemsDialog lists: kind selects the list (1 province,
 * 2 city, 3 the settings' country), owner the object it acts for, first and second the values the list was built from.
 */
public final class ChooseItemClickListener implements AdapterView.OnItemClickListener {
	public final int kind;
	public final Object owner;
	public final Object first;
	public final Object second;

	public ChooseItemClickListener(Object owner, int kind, Object first, Object second) {
		this.kind = kind;
		this.owner = owner;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (kind) {
			case 1: {
				// A province was chosen: first holds the province ids, second their names. The city of the
				// old province no longer applies, so it is cleared.
				BasketActivity activity = ((BasketRequestCallback) owner).activity;
				activity.provinceId = ((int[]) first)[position];
				activity.address = ((String[]) second)[position];
				activity.provinceTextView.setText(activity.address);
				activity.cityId = 0;
				activity.provinceName = "";
				activity.cityTextView.setText("");
				activity.addressChanged = true;
				activity.setApplyAddressVisible(true);
				return;
			}
			case 2: {
				// A city was chosen: first holds the city ids, second their names.
				BasketActivity activity = ((BasketRequestCallback2) owner).activity;
				activity.cityId = ((int[]) first)[position];
				activity.provinceName = ((String[]) second)[position];
				activity.cityTextView.setText(activity.provinceName);
				activity.addressChanged = true;
				activity.setApplyAddressVisible(true);
				return;
			}
			case 3: {
				// A country was chosen in the settings: first is the country before, second the settings. The
				// choice is stored as the country's ordinal; a change is passed back as RESULT_OK
				// (and kept in the intent, as the language choice does).
				com.taldedor.player.activity.SettingsActivity activity = (com.taldedor.player.activity.SettingsActivity) owner;
				((com.taldedor.player.AppSettings) second).putPreference(position, "app_country");
				activity.countryText.setText(activity.getResources().getStringArray(ir.ac.samt.bookreader.R.array.countryTitles)[position]);
				if (position != ((com.taldedor.player.CountryCode) first).ordinal()) {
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
