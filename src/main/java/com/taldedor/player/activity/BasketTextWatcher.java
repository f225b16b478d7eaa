/*
 * Copies the basket's form text into the activity's string fields after every edit. Mode 0 serves
 * the recipient and address fields and also makes the apply-address control visible, and any other
 * mode records the description. beforeTextChanged and onTextChanged do nothing for any mode, so
 * all work happens in afterTextChanged.
 */
package com.taldedor.player.activity;

import android.text.Editable;
import android.text.TextWatcher;

public final class BasketTextWatcher implements TextWatcher {
    public final int mode;
    public final BasketActivity activity;

    public BasketTextWatcher(BasketActivity basketActivity, int i) {
        this.mode = i;
        this.activity = basketActivity;
    }

    private final void beforeAddressTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

    private final void beforeDescriptionTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

    private final void onAddressTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

    private final void onDescriptionTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            // For every mode but 0, addressChanged is set and the description view's full text is
            // stored.
            default:
                this.activity.addressChanged = true;
                this.activity.descriptionText = this.activity.descriptionTextView.getText().toString();
                return;
            case 0:
                // Each edit refreshes every address field at once from its view, not only the
                // field that changed.
                this.activity.setApplyAddressVisible(true);
                this.activity.recipientLastName = this.activity.recipientFirstNameTextView.getText().toString();
                this.activity.postalCode = this.activity.recipientLastNameTextView.getText().toString();
                this.activity.recipientFirstName = this.activity.recipientFirstNameTextView.getText().toString() + "\u2009" + this.activity.recipientLastNameTextView.getText().toString();
                this.activity.phone = this.activity.phoneTextView.getText().toString();
                this.activity.cityName = this.activity.postalCodeTextView.getText().toString();
                this.activity.description = this.activity.addressTextView.getText().toString();
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
        }
    }
}
