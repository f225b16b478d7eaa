/*
 * Handles checkbox changes on the register form, chosen by mode: mode 0 records the checked state
 * as whether the terms are accepted, and any other mode switches the password field between masked
 * and plain text.
 */
package com.taldedor.player.activity.fragment;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

public final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final RegisterFragment fragment;

    public PasswordVisibilityListener(RegisterFragment registerFragment, int i) {
        this.mode = i;
        this.fragment = registerFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.mode) {
            case 0:
                this.fragment.termsAccepted = z;
                return;
            default:
                RegisterFragment registerFragment = this.fragment;
                // Checked masks the password; unchecked shows it as plain text.
                if (z) {
                    registerFragment.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    EditText editText = registerFragment.passwordEdit;
                    // Changing the transformation method resets the cursor, so the selection is
                    // put back at the end of the text; an 8-character password gets the cursor at
                    // position 8.
                    editText.setSelection(editText.getText().length());
                } else {
                    registerFragment.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    EditText editText2 = registerFragment.passwordEdit;
                    editText2.setSelection(editText2.getText().length());
                }
                return;
        }
    }
}
