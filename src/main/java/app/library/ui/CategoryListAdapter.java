/*
 * Lets ArrayAdapter inflate or reuse the simple text row, then overwrites its title with the field
 * that mode picks, replacing the text the base adapter set from the item.
 */
package app.library.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldedor.player.data_access.structure.LibCategory;
import com.taldedor.player.data_access.structure.Subject;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

/**
 * A one-line list of names: mode 0 library categories (LibCategory), mode 1 shop subjects
 * (Subject). getItem gives the element itself.
 */
public final class CategoryListAdapter extends ArrayAdapter<Object>
{
	public final int mode;

	public CategoryListAdapter(Context context, int mode, ArrayList items)
	{
		super(context, R.layout.row_simple_text, R.id.txtTitle, items);
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		Object item = getItem(position);
		TextView titleView = (TextView) view.findViewById(R.id.txtTitle);
		// Any mode other than 0 reads items as Subject, so the mode must match the list's element
		// type.
		titleView.setText(mode == 0 ? ((LibCategory) item).name : ((Subject) item).title);
		// The font is applied on every call, whether the row is new or reused.
		PersianUtils.applyFontRecursive(view, "IRANYekanMobileRegular.ttf");
		return view;
	}
}
