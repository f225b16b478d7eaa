package com.google.android.material.chip;

import android.view.View;
import android.widget.CompoundButton;

import app.dialog.FileDeleteDialog;
import app.dialog.PaymentGatesDialog;

/**
 * The app's check-box listeners, chosen by kind: 1 shows the path of the file that a
 * FileDeleteDialog deletes while its box is checked; 2 rebuilds the gates of a PaymentGatesDialog
 * when its credit box changes.
 */
public final class a_2 implements CompoundButton.OnCheckedChangeListener
{
	public final Object owner;
	public final int kind;

	public a_2(Object owner, int kind)
	{
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (kind)
		{
			case 1:
				((FileDeleteDialog) owner).pathView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				break;
			case 2:
				((PaymentGatesDialog) owner).refreshGates();
				break;
			default:
				break;
		}
	}
}
