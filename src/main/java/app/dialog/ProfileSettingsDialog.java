/*
 * Edits the user's profile. onCreate fills name, email, mobile and gender from the User. It adds
 * one EditText per extra profile attribute, tagged with the attribute id and styled like the
 * last-name field, plus an optional description line. Save checks any non-empty email and mobile
 * against patterns, gathers the tagged fields into a JSON object keyed by id, and sends everything
 * under "data" in a PUT to the user path with a wait dialog. show refuses to open without a user.
 */
package app.dialog;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.taldedor.player.ApiClient;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.fragment.RequestHandler;
import com.taldedor.player.data_access.structure.FilterData;
import com.taldedor.player.data_access.structure.User;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.RecentStack;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileSettingsDialog extends BaseDialog implements View.OnClickListener
{
	public EditText firstNameField;
	public EditText lastNameField;
	public EditText emailField;
	public EditText phoneField;
	public ColorButtonLayout cancelButton;
	public ColorButtonLayout saveButton;
	public final AvaaActivity activity;
	public LinearLayout attributesLayout;
	public final User user;
	public Spinner genderSpinner;
	public androidx.activity.PostedTask resultLauncher;

	public ProfileSettingsDialog(AvaaActivity activity, User user)
	{
		super(activity, R.style.dialog);
		this.activity = activity;
		this.user = user;
	}

	@Override
	public void onClick(View view)
	{
		if (view == this.cancelButton)
		{
			this.dismiss();
			return;
		}
		if (view == this.saveButton)
		{
			// Empty email and mobile are allowed; only non-empty values are checked, after Persian
			// digits become Latin.
			if (this.emailField.getText().length() != 0)
			{
				Matcher emailMatcher = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", 2).matcher(PersianUtils.toLatinDigits(this.emailField.getText().toString()));
				if (!emailMatcher.matches())
				{
					PlayerApp.showToast(1, StringUtils.replacePlaceholders(getContext().getString(R.string.public_err_field_invalid), new String[]{"value", "field"}, new String[]{this.emailField.getText().toString(), getContext().getString(R.string.profile_lbl_email)}));
					return;
				}
			}
			if (this.phoneField.getText().length() != 0)
			{
				// Needs an optional +98 or 0, then 9 and exactly nine digits; an 11-digit number
				// starting 09 passes, a 10-digit one fails.
				Matcher phoneMatcher = Pattern.compile("(\\+98|0)?9\\d{9}", 2).matcher(PersianUtils.toLatinDigits(this.phoneField.getText().toString()));
				if (!phoneMatcher.matches())
				{
					PlayerApp.showToast(1, StringUtils.replacePlaceholders(getContext().getString(R.string.public_err_field_invalid), new String[]{"value", "field"}, new String[]{this.phoneField.getText().toString(), getContext().getString(R.string.profile_lbl_mobile)}));
					return;
				}
			}
			AvaaActivity avaaActivity = this.activity;
			String firstName = this.firstNameField.getText().toString();
			String lastName = this.lastNameField.getText().toString();
			// For an ArrayAdapter the item id equals the position, so 0, 1 and 2 are male, female
			// and other in the order added in onCreate.
			int gender = (int) this.genderSpinner.getSelectedItemId();
			String email = this.emailField.getText().toString();
			// The raw field text is sent, not the digit-converted text used for checking.
			String phone = this.phoneField.getText().toString();
			JSONObject attributes;
			// Without profileAttributes the "attributes" key is left out of the request entirely.
			if (user.profileAttributes == null)
				attributes = null;
			else
			{
				JSONObject attJson = new JSONObject();
				int viewChildCount = this.attributesLayout.getChildCount();
				for (int i = 0; i < viewChildCount; ++i)
				{
					View v = this.attributesLayout.getChildAt(i);
					// Only tagged views are collected, which skips the description TextViews; the
					// EditText cast relies on only attribute fields carrying this tag.
					if (v.getTag(R.id.local_profile_id_tag_key) != null)
					{
						String key = String.valueOf(v.getTag(R.id.local_profile_id_tag_key));
						String value = ((EditText) v).getText().toString();
						try
						{
							// Keys are attribute ids as strings; a later field with the same id
							// overwrites an earlier one.
							attJson.put(key, value);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				attributes = attJson;
			}
			RequestHandler requestHandler = new RequestHandler(this, 13);
			Vector<String> v = new RecentStack();
			v.add("1");
			v.add("user");
			try
			{
				JSONObject objA = new JSONObject();
				objA.put("first_name", firstName);
				objA.put("last_name", lastName);
				objA.put("gender", gender);
				objA.put("email", email);
				objA.put("mobile", phone);
				// iban_number is always sent as JSON null.
				objA.put("iban_number", JSONObject.NULL);
				if (attributes != null)
					objA.put("attributes", attributes);
				JSONObject objB = new JSONObject();
				objB.put("data", objA);
				// The dialog is not dismissed here; the outcome goes to the RequestHandler.
				ApiClient.put(PlayerApp.createWaitDialog(avaaActivity), v, objB, null, requestHandler);
			}
			catch (JSONException e)
			{
				e.getMessage();
				e.fillInStackTrace();
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(1);
		this.setContentView(R.layout.dialog_profile_setting);
		this.setCancelable(true);
		this.getContext();
		this.firstNameField = (EditText) this.findViewById(R.id.edtFirstNameDialogProfile);
		this.lastNameField = (EditText) this.findViewById(R.id.edtLastNameDialogProfile);
		this.emailField = (EditText) this.findViewById(R.id.edtEmailDialogProfile);
		this.phoneField = (EditText) this.findViewById(R.id.edtPhonNumberDialogProfile);
		this.attributesLayout = (LinearLayout) this.findViewById(R.id.lytElementsDialogProfile);
		this.genderSpinner = (Spinner) this.findViewById(R.id.spGenderDialogProfile);
		this.cancelButton = (ColorButtonLayout) this.findViewById(R.id.btnCancellDialogProfile);
		this.cancelButton.setOnClickListener(this);
		this.saveButton = (ColorButtonLayout) this.findViewById(R.id.btnSaveDialogProfile);
		this.saveButton.setOnClickListener(this);
		// Each attribute field copies gravity, background, padding, layout params and text size
		// from lastNameField to match the built-in fields.
		if (user.profileAttributes != null)
		{
			ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this.activity, R.style.text_box_fill);
			for (FilterData filterData : user.profileAttributes)
			{
				EditText attributeField = new EditText(themeWrapper);
				attributeField.setHint(filterData.getTitle());
				attributeField.setSingleLine(true);
				attributeField.setSelectAllOnFocus(true);
				if (!StringUtils.isEmpty(filterData.getValue()))
					attributeField.setText(filterData.getValue());
				// The id is stored as an Integer; onClick turns it back into a string key.
				attributeField.setTag(R.id.local_profile_id_tag_key, Integer.valueOf(filterData.getId()));
				attributeField.setGravity(this.lastNameField.getGravity());
				attributeField.setBackgroundDrawable(this.lastNameField.getBackground());
				attributeField.setPadding(this.lastNameField.getPaddingLeft(), this.lastNameField.getPaddingTop(), this.lastNameField.getPaddingRight(), this.lastNameField.getPaddingBottom());
				attributeField.setLayoutParams(this.lastNameField.getLayoutParams());
				attributeField.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.lastNameField.getTextSize());
				this.attributesLayout.addView(attributeField);
				String description = filterData.getDescription();
				if (!StringUtils.isEmpty(description))
				{
					TextView descriptionView = new TextView(themeWrapper);
					descriptionView.setText(description);
					descriptionView.setGravity(this.lastNameField.getGravity());
					int paddingLeft = this.lastNameField.getPaddingLeft();
					// The description is indented 5dp beyond the field on both sides, with no top
					// padding.
					paddingLeft += AppUtils.dpToPx(this.activity, 5.0F);
					int paddingRight = this.lastNameField.getPaddingRight();
					descriptionView.setPadding(paddingLeft, 0, paddingRight + AppUtils.dpToPx(this.activity, 5.0F), this.lastNameField.getPaddingBottom());
					descriptionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					// Above, COMPLEX_UNIT_PX copies lastNameField's raw size
					// unchanged.
					descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
					descriptionView.setBackground(null);
					descriptionView.setTextColor(ContextCompat.getColor(this.activity, R.color.app_color));
					descriptionView.setSingleLine(false);
					this.attributesLayout.addView(descriptionView);
				}
			}
		}
		// This order fixes the gender codes 0, 1 and 2 sent on save.
		ArrayList<String> list = new ArrayList<String>();
		list.add(0, this.activity.getResources().getString(R.string.profile_lbl_male));
		list.add(1, this.activity.getResources().getString(R.string.profile_lbl_female));
		list.add(2, this.activity.getResources().getString(R.string.profile_lbl_other));
		ArrayAdapter adapter = new ArrayAdapter(this.activity, R.layout.row_spiner_item, list);
		adapter.setDropDownViewResource(R.layout.spiner_drop_down);
		this.genderSpinner.setAdapter(adapter);
		this.genderSpinner.setOnItemSelectedListener(new ItemSelectListener(this, 0));
		this.firstNameField.setText(user.firstName);
		this.lastNameField.setText(user.lastName);
		this.emailField.setText(user.email);
		this.phoneField.setText(user.mobile);
		// user.gender is used as a spinner position, so it must be 0 to 2.
		this.genderSpinner.setSelection(user.gender);
	}

	@Override
	public final void show()
	{
		// With a null user the dialog never opens, so onCreate, which reads the user, does not
		// run; a connection error toast appears instead.
		if (this.user != null)
			super.show();
		else
			PlayerApp.showToast(1, this.getContext().getString(R.string.public_err_connection));
	}
}
