/*
 * Shows a titled single-choice list and hands the chosen row to the caller's listener. It builds
 * its content in the constructor rather than in onCreate, so the list is ready before show is
 * called.
 */
package app.dialog;

import android.app.Activity;
import android.view.Window;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

public final class ChooseItemsDialog extends BaseDialog
{
	public ChooseItemsDialog(final AvaaActivity activity, final int title, final int itemsResId, final int selected, final AdapterView.OnItemClickListener listener)
	{
		// Resolves the title and the item array from resources, then hands them to the string
		// constructor.
		this(activity, activity.getString(title), activity.getResources().getStringArray(itemsResId), selected, listener);
	}

	public ChooseItemsDialog(final Activity activity, final String title, final String[] items, final int selected, final AdapterView.OnItemClickListener listener)
	{
		super(activity, R.style.dialog);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_choose_items);
		setCanceledOnTouchOutside(true);

		TextView txtTitle = findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		// The reshaped text is written back into the given array, so afterwards the caller's array
		// holds the reshaped strings.
		for (int i = 0; i < items.length; i++)
			items[i] = PersianUtils.reshapeText(items[i]);

		ListView lstLang = findViewById(R.id.lstLang);
		lstLang.setAdapter(new ArrayAdapter<String>(activity, R.layout.row_simple_text, R.id.txtTitle, items));
		// A choice closes the dialog, then reaches the caller's listener.
		lstLang.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
		lstLang.setSelection(selected);
	}
}
