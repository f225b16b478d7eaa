/*
 * Builds a filter form from a list of FilterData and turns the user's choices into a query string.
 * onCreate adds one control per filter in list order: a spinner for type 1, a text field for type
 * 2, a radio group for type 3 and check boxes for type 4, skipping types 1, 3 and 4 when hasData
 * is false. On confirm, buildQuery walks the view tree and pairs each view tagged "filter" with
 * the next FilterData through the shared cursor filterIndex. It writes each choice back into that
 * FilterData and passes the joined string to callback. onCreate reads those saved choices to
 * preselect the controls when the same list is shown again.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.taldedor.player.AppSettings;
import com.taldedor.player.activity.ActivityResultConsumer;
import com.taldedor.player.data_access.structure.FilterData;
import com.taldedor.player.data_access.structure.FilterOption;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public final class FilterDialog extends BaseDialog implements View.OnClickListener
{
	/**
	 * FilterData items in display order; onCreate and buildQuery both depend on this order staying
	 * the same.
	 */
	public final ArrayList filters;
	public final FragmentActivity activity;
	public LinearLayout filterContainer;
	/**
	 * Set by the caller to receive the query on confirm; when it is null the confirm click skips
	 * buildQuery, so no choice is saved into the filters.
	 */
	public ActivityResultConsumer callback;
	public TextView confirmButton;
	public TextView cancelButton;
	/**
	 * Cursor into filters shared by every recursive buildQuery call; it only moves forward and
	 * starts at 0 for a new dialog.
	 */
	public int filterIndex = 0;

	public FilterDialog(final FragmentActivity activity, final ArrayList filters)
	{
		super(activity, R.style.dialog);

		this.activity = activity;
		this.filters = filters;
	}

	// Walks the filter views (also nested groups) and joins the selected values into a query string
	public final String buildQuery(final ViewGroup viewGroup)
	{
		final StringBuilder query = new StringBuilder();
		// Stops early once every filter has been matched, leaving later children unvisited.
		for (int i = 0, count = viewGroup.getChildCount(); i < count && (filterIndex < filters.size()); i++)
		{
			final View view = viewGroup.getChildAt(i);
			// onCreate tags the inner control rather than the inflated row, so the row is reached
			// through the ViewGroup branch below.
			final String type = (String) view.getTag();
			if ("filter".equals(type))
			{
				// Filters that onCreate gave no view are passed over.
				while (filterIndex < filters.size() && !hasView((FilterData) filters.get(filterIndex)))
					filterIndex++;
				if (filterIndex >= filters.size())
					break;
				final FilterData filterData = (FilterData) filters.get(filterIndex);
				// A match needs both the view class and the filter type; the spinner's items are
				// the FilterOption list given to its adapter in onCreate, so the selected item can
				// be cast back.
				if (view instanceof Spinner && filterData.getType() == 1)
				{
					final Spinner spinner = (Spinner) view;
					final FilterOption filterOption = (FilterOption) spinner.getSelectedItem();
					final String requestParams = filterOption.getRequestParams();
					if (!StringUtils.isEmpty(requestParams))
					{
						query.append("&");
						query.append(requestParams);
					}

					// The position and title are saved so onCreate can select this option again
					// next time.
					filterData.setSelectedId(spinner.getSelectedItemPosition());
					filterData.setSelectedValue(filterOption.getTitle());
					filterIndex++;
				}
				else if (view instanceof EditText && filterData.getType() == 2)
				{
					final EditText editText = (EditText) view;

					final String content = editText.getText().toString();
					// Empty text adds nothing to the query but is still saved as the selected
					// value, replacing an earlier one; a filter named author with text x adds
					// "&author=x".
					if (!StringUtils.isEmpty(content))
					{
						query.append("&");
						query.append(filterData.getName());
						query.append("=");
						query.append(content);
					}

					filterData.setSelectedValue(content);
					filterIndex++;
				}
				else if (view instanceof RadioGroup && type != null && filterData.getType() == 3)
				{
					final RadioGroup radioGroup = (RadioGroup) view;
					// getCheckedRadioButtonId is -1 when nothing is checked, and findViewById
					// returns null for that; the button's tag holds the request params that
					// onCreate set.
					final RadioButton radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
					final String requestParams = radioButton == null ? null : (String) radioButton.getTag();
					if (!StringUtils.isEmpty(requestParams))
					{
						query.append("&");
						query.append(requestParams);
					}

					if (radioButton != null)
						filterData.setSelectedValue(radioButton.getText().toString());
					filterIndex++;
				}
				else if (view instanceof LinearLayout && type != null && filterData.getType() == 4)
				{
					int whenCheckedCount = 0;
					final StringBuilder checkBoxParam = new StringBuilder();

					// The check box at index i stands for option i, because onCreate added them in
					// option order.
					for (int index = 0; index < ((LinearLayout)view).getChildCount(); index++)
					{
						final FilterOption filterOption = (FilterOption) filterData.getOptions().get(index);
						final CheckBox checkBox = (CheckBox) ((LinearLayout)view).getChildAt(index);
						if (checkBox.isChecked())
						{
							checkBoxParam.append(checkBoxParam.length() > 0 ? "," : "");
							checkBoxParam.append(filterOption.getRequestParams());
							whenCheckedCount++;
						}
						filterOption.setChecked(checkBox.isChecked());
					}

					// When every option is checked the filter is left out of the query
					if (whenCheckedCount < filterData.getOptions().size())
					{
						// With options a, b and c and only a and c checked, a filter named genre
						// adds "&genre=a,c"; with none checked it adds "&genre=" with an empty
						// value.
						query.append("&");
						query.append(filterData.getName());
						query.append("=");
						query.append(checkBoxParam);
					}
					filterIndex++;
				}
			}
			else if (view instanceof ViewGroup)
			{
				// The nested call returns its string with the leading "&" already removed, so one
				// is added back here.
				final String queryParam = buildQuery((ViewGroup) view);
				if (!StringUtils.isEmpty(queryParam))
				{
					query.append("&");
					query.append(queryParam);
				}
			}
		}

		// Every fragment starts with "&", so the first character is dropped: "&a=1&b=2" becomes
		// "a=1&b=2", and an empty builder gives "".
		String result = query.length() > 1 ? query.substring(1) : query.toString();
		return new StringBuilder(result).toString();
	}

	/**
	 * Must match the conditions under which onCreate adds a view, or views would be paired with
	 * the wrong FilterData.
	 */
	private static boolean hasView(final FilterData filterData)
	{
		final int type = filterData.getType();
		return type == 2 || ((type == 1 || type == 3 || type == 4) && filterData.hasData());
	}

	public final void hideKeyboard()
	{
		// With no focused view there is no window token to pass, so the dialog's soft input mode
		// is set to hidden instead.
		if (getCurrentFocus() == null)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		else
			((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public void onClick(final View v)
	{
		if (v.equals(cancelButton))
		{
			hideKeyboard();
			dismiss();
		}
		else if (v.equals(confirmButton))
		{
			hideKeyboard();
			if (callback != null)
				callback.accept(buildQuery(filterContainer));
			dismiss();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.shadow_dialog);
		setContentView(R.layout.dlg_solr);
		setCanceledOnTouchOutside(true);

		filterContainer = findViewById(R.id.lytFilterElements);
		TextView title = findViewById(R.id.txtTitle);
		confirmButton = findViewById(R.id.btnConfirm);
		cancelButton = findViewById(R.id.btnCancel);

		title.setText(R.string.public_lbl_filters);
		confirmButton.setOnClickListener(FilterDialog.this);
		cancelButton.setOnClickListener(FilterDialog.this);

		// With a null or empty list the container keeps its layout contents and is only made
		// visible.
		if (filters != null && filters.size() != 0)
		{
			filterContainer.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(activity);
			LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels; this one params object is shared by every row added below.
			mlp.setMargins(0, 25, 0, 0);
			for (final Object obj : filters)
			{
				FilterData filterData = (FilterData) obj;
				switch (filterData.getType())
				{
					case 1:
						if (filterData.hasData())
						{
							final View spinnerView = inflater.inflate(R.layout.advance_search_spiner, null);
							spinnerView.setLayoutParams(mlp);
							final Spinner spinner = spinnerView.findViewById(R.id.spinAdvanceSearchValue);
							ArrayAdapter<FilterOption> adapter = new ArrayAdapter<FilterOption>(activity, android.R.layout.simple_spinner_item, filterData.getOptions());
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner.setAdapter(adapter);
							// getSelectedId is the position that buildQuery stored on an earlier
							// confirm.
							spinner.setSelection(filterData.getSelectedId());
							spinner.setTag("filter");
							TextView title1 = spinnerView.findViewById(R.id.txtAdvanceSearchTitle);
							title1.setText(filterData.getTitle());
							filterContainer.addView(spinnerView);
						}
						break;
					case 2:
						final View textView = inflater.inflate(R.layout.advance_search_text, null);
						textView.setLayoutParams(mlp);
						final TextView title2 = textView.findViewById(R.id.txtAdvanceSearchTitle);
						final EditText editText = textView.findViewById(R.id.edtAdvanceSearchValue);
						title2.setText(filterData.getTitle() + " : ");
						// Refills the text entered before the last confirm.
						editText.setText(filterData.getSelectedValue());
						editText.setMaxLines(1);
						editText.setHint(filterData.getTitle());
						editText.setTag("filter");
						filterContainer.addView(textView);
						break;
					case 3:
						if (filterData.hasData())
						{
							final View radioButtonView = inflater.inflate(R.layout.advance_search_radio, null);
							radioButtonView.setLayoutParams(mlp);
							TextView title3 = radioButtonView.findViewById(R.id.txtAdvanceSearchTitle);
							title3.setText(filterData.getTitle());
							RadioGroup radioGroup = radioButtonView.findViewById(R.id.rgAdvanceSearch);
							radioGroup.setGravity(AppSettings.getInstance().isCustomLanguageGroup() ? Gravity.RIGHT : Gravity.LEFT);
							for (FilterOption filterOption : filterData.getOptions())
							{
								RadioButton radioButton = new RadioButton(activity);
								radioButton.setLayoutParams(mlp);
								radioButton.setText(filterOption.getTitle());
								radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								radioButton.setTag(filterOption.getRequestParams());
								radioButton.setTextColor(getContext().getResources().getColor(R.color.NightDark));
								radioGroup.addView(radioButton);
								// A title match restores the earlier choice; when no value was
								// saved, no button is checked.
								if (filterOption.getTitle().equals(filterData.getSelectedValue()))
									radioButton.setChecked(true);
							}
							radioGroup.setTag("filter");
							filterContainer.addView(radioButtonView);
						}
						break;
					case 4:
						if (filterData.hasData())
						{
							final View checkBoxView = inflater.inflate(R.layout.advance_search_checkbox, null);
							TextView title5 = checkBoxView.findViewById(R.id.txtAdvanceSearchTitle);
							title5.setText(filterData.getTitle());
							LinearLayout rgAdvanceSearch = checkBoxView.findViewById(R.id.rgAdvanceSearch);
							rgAdvanceSearch.setGravity(AppSettings.getInstance().isCustomLanguageGroup() ? Gravity.RIGHT : Gravity.LEFT);
							for (final FilterOption filterOption : filterData.getOptions())
							{
								final CheckBox checkBox = new CheckBox(activity);
								checkBox.setText(filterOption.getTitle());
								checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								checkBox.setTextColor(getContext().getResources().getColor(R.color.NightDark));
								rgAdvanceSearch.addView(checkBox);
								// Restores the checked state that buildQuery wrote into each
								// option.
								checkBox.setChecked(filterOption.isChecked());
							}
							rgAdvanceSearch.setTag("filter");
							filterContainer.addView(checkBoxView);
						}
						break;
				}
			}
		}
		filterContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public final void show()
	{
		showRegular();
	}

}
