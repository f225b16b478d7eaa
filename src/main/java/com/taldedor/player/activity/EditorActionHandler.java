/*
 * Handles the keyboard action key for several text fields, with the target and behavior chosen by
 * the type code. The action ids are the standard EditorInfo values: 6 is done, 5 is next and 2 is
 * go. Done in the basket discount field applies the trimmed code to the invoice. Next in the
 * address form moves through the province picker to the address field, and go in the three login
 * forms clicks their submit button. Done in the filter dialog either confirms it or moves focus
 * into the filters.
 */
package com.taldedor.player.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.dialog.FilterDialog2;
import app.net.ShopApi;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.LoginCodeFragment;
import com.taldedor.player.activity.fragment.LoginFormFragmentEmail;
import com.taldedor.player.activity.fragment.LoginFormFragmentMobile;

import java.util.regex.Pattern;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
	public final Object target;
	public final int type;

	public EditorActionHandler(Object obj, int i) {
		this.type = i;
		this.target = obj;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		FilterDialog2 filterDialog2;
		int i2 = this.type;
		Object obj = this.target;
		switch (i2) {
			case 0:
				BasketActivity basketActivity = (BasketActivity) obj;
				// The trimmed code is stored in purchaseData even when empty; an empty code sends
				// no request and returns false.
				if (i == 6) {
					basketActivity.purchaseData = basketActivity.discountCodeEditText.getText().toString().trim();
					if (!basketActivity.purchaseData.equals("")) {
						ShopApi.applyDiscount(PlayerApp.createWaitDialog(basketActivity), basketActivity.invoiceId, basketActivity.purchaseData, new BasketRequestCallback2(basketActivity, 2));
						// Returning true consumes the action, so the keyboard's default handling
						// does not run.
						return true;
					}
				} else {
					int requestCounter = BasketActivity.requestCounter;
				}
				return false;
			case 1:
				// Here the target is a BasketRequestCallback2, and the activity is reached through
				// it.
				BasketActivity basketActivity2 = ((BasketRequestCallback2) obj).activity;
				if (i == 5) {
					basketActivity2.provinceClicked(basketActivity2.provinceTextView);
					basketActivity2.addressTextView.requestFocus();
					return true;
				}
				return false;
			case 2:
				LoginCodeFragment loginCodeFragment = (LoginCodeFragment) obj;
				if (i == 2) {
					loginCodeFragment.submitButton.performClick();
					return true;
				}
				Pattern pattern = LoginCodeFragment.digitPattern;
				return false;
			case 3:
				LoginFormFragmentEmail loginFormFragmentEmail = (LoginFormFragmentEmail) obj;
				if (i == 2) {
					loginFormFragmentEmail.submitButton.performClick();
					return true;
				}
				return false;
			case 4:
				LoginFormFragmentMobile loginFormFragmentMobile = (LoginFormFragmentMobile) obj;
				if (i == 2) {
					loginFormFragmentMobile.submitButton.performClick();
					return true;
				}
				return false;
			default:
				filterDialog2 = (FilterDialog2) obj;
				if (i == 6) {
					// When the filter container is hidden, done confirms the dialog; otherwise
					// focus moves from the search field to the first filter child. Both paths
					// return false, so the default action still runs.
					if (filterDialog2.filterContainer.getVisibility() != View.VISIBLE) {
						filterDialog2.confirmButton.performClick();
					} else {
						filterDialog2.searchInput.clearFocus();
						filterDialog2.filterContainer.getChildAt(0).requestFocus();
					}
				}
				return false;
		}
	}
}
