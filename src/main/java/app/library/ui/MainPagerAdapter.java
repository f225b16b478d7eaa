/*
 * Supplies the four main tabs (subjects, shop window, library, profile) with their icons, titles
 * and fragments. Every lookup first mirrors the position when the language group is not the custom
 * one, so the tab order flips between layout directions.
 */
package app.library.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.LocalFragment;
import com.taldedor.player.activity.fragment.ProfileFragment;
import com.taldedor.player.activity.fragment.ShopFragment;
import com.taldedor.player.activity.fragment.SubjectsFragment;

import ir.ac.samt.bookreader.R;

public final class MainPagerAdapter extends FragmentPagerAdapter
{
	public static int getTabIcon(int position)
	{
		// Example: outside the custom group, position 0 becomes 3, so the first tab gets the
		// avatar icon. This mapping relies on getCount returning 4.
		if (!AppSettings.getInstance().isCustomLanguageGroup())
			position = 3 - position;

		switch (position)
		{
			case 0:
				return R.drawable.ic_subject;
			case 1:
				return R.drawable.ic_book;
			case 2:
				return R.drawable.ic_library;
			default:
				// Any mapped position from 3 upward falls through to the profile entry.
				return R.drawable.ic_avatar;
		}
	}

	public static int getSelectedTabIcon(int position)
	{
		if (!AppSettings.getInstance().isCustomLanguageGroup())
			position = 3 - position;

		switch (position)
		{
			case 0:
				return R.drawable.ic_subject_selected;
			case 1:
				return R.drawable.ic_book_selected;
			case 2:
				return R.drawable.ic_library_selected;
			default:
				return R.drawable.ic_avatar_selected;
		}
	}

	@Override
	public int getCount()
	{
		// Must stay 4, because every method mirrors positions with 3 - position.
		return 4;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		if (!AppSettings.getInstance().isCustomLanguageGroup())
			position = 3 - position;

		switch (position)
		{
			case 0:
				return PlayerApp.context.getString(R.string.categories_lbl);
			case 1:
				return PlayerApp.context.getString(R.string.vitrin_lbl);
			case 2:
				return PlayerApp.context.getString(R.string.library_lbl);
			default:
				return PlayerApp.context.getString(R.string.profile_lbl);
		}
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment fragment;

		if (!AppSettings.getInstance().isCustomLanguageGroup())
			position = 3 - position;

		switch (position)
		{
			case 0:
				fragment = new SubjectsFragment();
				break;
			case 1:
				fragment = ShopFragment.newInstance(0, false);
				break;
			case 2:
				fragment = new LocalFragment();
				break;
			default:
				// The profile tab is created with from_activity set to false, which marks that it
				// is hosted by this pager.
				fragment = new ProfileFragment();
				Bundle args = new Bundle();
				args.putBoolean("from_activity", false);
				fragment.setArguments(args);
		}

		return fragment;
	}

	public MainPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}
}
