/*
 * Reapplies the default font to a spinner after each selection, and the index given at
 * construction decides which one: 0 means ProfileSettingsDialog's gender spinner, any other value
 * means ChargeDialog's price spinner.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.taldedor.player.utils.PersianUtils;

public final class ItemSelectListener implements AdapterView.OnItemSelectedListener
{
	public final int index;
	public final BaseDialog owner;

	public ItemSelectListener(BaseDialog dialog, int itemIndex)
	{
		this.index = itemIndex;
		this.owner = dialog;
	}

	private void clearSelection(AdapterView<?> adapterView)
	{
	}

	private void resetSelection(AdapterView<?> adapterView)
	{
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long itemId)
	{
		// The owner is cast according to the index, so the index must match the owner's real type
		// or a ClassCastException is thrown.
		switch (index)
		{
		case 0:
			PersianUtils.applyDefaultFont(((ProfileSettingsDialog) owner).genderSpinner);
			break;
		default:
			PersianUtils.applyDefaultFont(((ChargeDialog) owner).priceSpinner);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{
		switch (index)
		{
			default:
		}
	}
}
