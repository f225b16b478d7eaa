/*
 * Keeps one transport method checked in BasketActivity's RadioGroup by hand. It unchecks the
 * previously stored button, checks the clicked one and submits its id.
 */
package com.taldedor.player.activity;

import android.view.View;
import android.widget.RadioButton;

import com.taldedor.player.widget.RadioGroup;

public final class RadioClickListener implements View.OnClickListener
{
	public final RadioButton button;
	public final BasketActivity activity;

	@Override
	public void onClick (View view)
	{
		int id, previous;

		RadioGroup group = this.activity.transportMethodGroup;

		id = this.button.getId ();
		// Clicking the button that is already selected does nothing and submits nothing; -1 is
		// View.NO_ID.
		if (id != -1 && id == group.transportMethodId)
			return;

		// For example, with 7 stored and a click on button 9, button 7 is unchecked, button 9 is
		// checked and 9 is submitted.
		previous = group.transportMethodId;
		if (previous != -1)
		{
			View older = group.findViewById (previous);
			if (older != null && older instanceof RadioButton)
      {
        RadioButton radio = (RadioButton) older;
        radio.setChecked(false);
      }
		}
		// A button without an id checks nothing but still submits -1.
		if (id != -1)
		{
			View newer = group.findViewById (id);
			if (newer != null && newer instanceof RadioButton)
      {
        RadioButton button = (RadioButton) newer;
        button.setChecked (true);
      }
		}

		group.submitTransportMethod (id);
	}

  public RadioClickListener (BasketActivity activity, RadioButton button)
	{
		super();
		this.activity = activity;
		this.button = button;
	}
}
