/*
 * Shows the shopping basket of one invoice: its products, price totals, discount code, delivery
 * address, transport method and a buy button. Each resume calls refreshBasket, which asks ShopApi
 * for the basket of invoiceId and passes callback objects built around this activity. Those
 * callbacks and the click handlers share the public fields, which hold the views found in onCreate
 * and the basket state: prices, address, errors and transport selection. buyClicked checks that
 * state in a fixed order before it submits the address, opens the payment gates dialog or requests
 * the sale. invoiceId is saved in onSaveInstanceState and restored in onCreate, so it survives
 * recreation.
 */
package com.taldedor.player.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import app.net.ShopApi;
import app.dialog.DiscountCodeDialog;
import app.dialog.MessageDialog;
import app.dialog.PaymentGatesDialog;

import com.taldedor.player.AppSettings;
import com.taldedor.player.ApiClient;
import com.taldedor.player.DialogDismissListener;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.BasketProduct;
import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.data_access.structure.TypedError;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.widget.ColorButtonLayout;
import com.taldedor.player.widget.RadioGroup;
import com.bumptech.glide.Glide;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketActivity extends AvaaActivity {
	public static int	requestCounter;

	public View			titleView;
	public TextView		titleTextView;
	public TextView		transportMethodErrorTextView;
	public TextView		basketErrorTextView;
	public TextView		discountErrorTextView;
	public LinearLayout	itemsLayout;
	public LinearLayout	addressLayout;
	public LinearLayout	transportMethodsLayout;
	public LinearLayout	emptyLayout;
	public EditText		discountCodeEditText;

	public TextView	priceTextView;
	public TextView	discountTextView;
	public TextView	shipmentCostTextView;
	public TextView	finalPriceTextView;
	public TextView	cityTextView;
	public EditText	addressTextView;
	public EditText	postalCodeTextView;
	public EditText	phoneTextView;
	public TextView	provinceTextView;
	public EditText	recipientFirstNameTextView;
	public EditText	recipientLastNameTextView;
	public EditText	descriptionTextView;
	/**
	 * When true, buyClicked submits the checkout with the address fields instead of going on to
	 * payment.
	 */
	public boolean		addressChanged			= false;

	/**
	 * Identifies the basket in every ShopApi call here; it stays 0 unless restored from saved
	 * state or set elsewhere.
	 */
	public long		invoiceId;

	public String		recipientFirstName		= "";
	public String		recipientLastName		= "";
	public int			provinceId;
	public int			cityId;
	public String		postalCode				= "";
	public String		phone					= "";
	public String		address					= "";
	public String		provinceName			= "";
	public String		cityName				= "";
	public String		description				= "";
	/**
	 * Read from descriptionTextView just before each checkout submission and sent after
	 * description.
	 */
	public String		descriptionText			= "";
	public BasketProduct[]	products;
	/**
	 * Basket-level errors; buyClicked groups them by type into the transport, discount and general
	 * error texts.
	 */
	public TypedError[]	errors;

	public double		finalPrice;
	public double		discountAmount;
	public double		shipmentCost;
	public boolean		addressRequired			= false;
	/**
	 * Always equal to the visibility of applyAddressLayout, because setApplyAddressVisible sets
	 * both together.
	 */
	public boolean		addressApplied;
	public double		totalPrice;

	public Button discountButton;
	public Button cancelDiscountButton;
	/**
	 * When true, buyClicked only scrolls to the title and does nothing else.
	 */
	public boolean	hasBasketErrors	= false;

	public LinearLayout	invoiceLayout;
	public LinearLayout	discountLayout;
	public ImageView		productLoadingImage;
	public LinearLayout	descriptionLayout;
	public LinearLayout	applyAddressLayout;
	public LinearLayout	shipmentCostLayout;
	public RadioGroup		transportMethodGroup;
	public JSONArray		transportMethods;
	public String			selectedTransportMethod;
	/**
	 * fillTransportMethods clears this when a row matches the selected id but never sets it, so a
	 * true value from elsewhere blocks buyClicked until then.
	 */
	public boolean			transportMethodMissing	= false;
	public ScrollView		mainScrollView;
	public String			purchaseData;
	public String			originalJson;
	public ColorButtonLayout buyButton;
	public ImageView			removeAllButton;
	/**
	 * A non-null value together with a totalPrice of 0 or less lets buyClicked finish the order
	 * without a payment gate.
	 */
	public String				bookCode;

	public String				signature;

	// fill the radio group with one row per transport method
	public static void fillTransportMethods(final BasketActivity activity, final JSONArray methods, final int selectedId) {
		// Old rows are removed first, so repeated calls rebuild the list instead of adding
		// duplicate rows.
		activity.transportMethodGroup.removeAllViews();
		final LayoutInflater inflater = activity.getLayoutInflater();
		for (int i = 0; i < methods.length(); i++) {
			try {
				final JSONObject method = methods.getJSONObject(i);
				// Any JSONException skips only that method; a method that fails before addView
				// never gets a row.
				final View row = inflater.inflate(R.layout.row_transport_methods, null);
				final RadioButton radioButton = (RadioButton) row.findViewById(R.id.radio);
				final TextView titleTv = (TextView) row.findViewById(R.id.txtTitle);
				final TextView priceTv = (TextView) row.findViewById(R.id.txtPrice);
				final ImageView iconIv = (ImageView) row.findViewById(R.id.imgIcon);

				// the radio button carries the id of the method
				final int methodId = method.getInt("id");
				// The radio button takes the method's id, so the group's checked id equals the
				// method id; for example, {"id":7} with selectedId 7 is checked and clears the
				// missing flag.
				radioButton.setId(methodId);
				if (methodId == selectedId) {
					radioButton.setChecked(true);
					activity.transportMethodMissing = false;
				}

				Glide.with(activity).load(method.getString("icon_url")).asBitmap().into(iconIv);
				priceTv.setText(PersianUtils.formatPrice(method.getDouble("price"), true));
				titleTv.setText(method.getString("name"));
				// A click anywhere on the row goes through RadioClickListener, not only a click on
				// the radio button.
				row.setOnClickListener(new RadioClickListener(activity, radioButton));
				activity.transportMethodGroup.addView(row);
			}
			catch (final JSONException e) {
				// skip the malformed method
			}
		}
	}// end of fillTransportMethods

	// let the view blink endlessly to draw attention
	public static void blinkView(final View view) {
		// Fades from 0.7 to full opacity in 350 ms and back again, a 700 ms cycle that repeats
		// until the view's animation is cleared.
		final Animation animation = new AlphaAnimation(0.7f, 1.0f);
		animation.setDuration(350);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		view.startAnimation(animation);
	}// end of blinkView

	/**
	 * Fills one basket row from a product: name, count, price, discount, format or count controls,
	 * remove listener and error text.
	 */
	public final void bindProductView(final BasketProduct product, final View view) {
		// set product name
		((TextView) view.findViewById(R.id.txtTitle)).setText(product.getName());

		// set product count
		((TextView) view.findViewById(R.id.txtCount)).setText(String.valueOf(product.getQuantity()));

		// set product price
		final TextView priceTv = (TextView) view.findViewById(R.id.txtPrice);
		priceTv.setText(PersianUtils.formatPrice(product.getPrice(), false));

		// set product discount
		final TextView discountTv = (TextView) view.findViewById(R.id.txtDiscount);
		// The list price is struck through only when the final price is lower; for example, price
		// 100 and final 80 shows 100 struck and 80 beside it.
		if (product.getFinalPrice() < product.getPrice()) {
			priceTv.setPaintFlags(priceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			discountTv.setVisibility(View.VISIBLE);
			discountTv.setText(PersianUtils.formatPrice(product.getFinalPrice(), false));
		}
		else
			discountTv.setVisibility(View.GONE);

		// show a detail view when it is a content
		if (product.getContentId() > 0)
			view.setOnClickListener(new BasketContentClickListener(this, product));

		final TextView productTypeTv = (TextView) view.findViewById(R.id.txtType);

		// Bit 16 of the binary format id decides the layout: 1 (binary 00001) has it clear and
		// shows the format name without count buttons, while 17 (binary 10001) has it set and gets
		// the add and remove count listeners.
		if ((product.getBinaryFormatId() & 16) == 0) {
			// show the format name instead of the count
			view.findViewById(R.id.lytCount).setVisibility(View.GONE);
			productTypeTv.setVisibility(View.VISIBLE);
			productTypeTv.setText(ProductFormatType.getFormatName(product.getFormatId()));
		}
		else {
			productTypeTv.setVisibility(View.GONE);
			// set count listener
			view.findViewById(R.id.addIconTextView).setOnClickListener(new BasketProductClickListener(this, product));
			view.findViewById(R.id.removeIconTextView).setOnClickListener(new BasketDetailClickListener(this, product));
		}

		// set remove product listener
		view.findViewById(R.id.removeAllIconTextView).setOnClickListener(new BasketAddClickListener(this, product));

		// add error message if there is any
		if (product.getErrors().length > 0) {
			final TextView errorTv = (TextView) view.findViewById(R.id.txtBasketProductError);
			final StringBuilder error = new StringBuilder();
			// The separator is added after every message, but only when there are several; two
			// errors give "- a\n- b\n", one gives "- a".
			String br = "";

			if (product.getErrors().length > 1)
				br = "\n";

			for (final TypedError e : product.getErrors())
				error.append("- " + e.getMessage() + br);
			errorTv.setText(error);
			errorTv.setVisibility(View.VISIBLE);
			blinkView(errorTv);
		}// end of if (there is any error)

		// apply the default font to the view
		PersianUtils.applyDefaultFont(view);
	}// end of bindProductView

	/**
	 * Opens the code dialog with the book-code hint; onCreate calls this with a null view.
	 */
	public void bookCodeClickedDailog(final View view) {
		final DiscountCodeDialog mProvinceSelectionDialog = new DiscountCodeDialog(this, R.style.dialog);
		mProvinceSelectionDialog.hint = getString(R.string.shop_lbl_insert_book_code);
		mProvinceSelectionDialog.cancelListener = new DismissClickListener(mProvinceSelectionDialog);
		mProvinceSelectionDialog.okListener = new BasketSubmitClickListener(this, mProvinceSelectionDialog);
		mProvinceSelectionDialog.show();
	}

	/**
	 * The checks run in this order and the first that matches ends the method: basket errors,
	 * server errors, address still to confirm, missing transport method, and only then checkout or
	 * payment.
	 */
	public void buyClicked(final View view) {
		if (hasBasketErrors) {
			mainScrollView.smoothScrollTo(0, titleView.getTop());
			return;
		}

		if (errors != null && errors.length > 0) {
			final StringBuilder permanentErrors = new StringBuilder();
			final StringBuilder discountErrors = new StringBuilder();
			final StringBuilder transportErrors = new StringBuilder();
			// Each error goes to the builder of its type; a newline goes only before the second
			// and later entries, so no text ends with a newline.
			for (final TypedError e : errors)
				switch (e.getType()) {
					case "transport_method":
						if (transportErrors.length() > 0)
							transportErrors.append("\n");
						transportErrors.append("- " + e.getMessage());
						break;

					case "discount":
						if (discountErrors.length() > 0)
							discountErrors.append("\n");
						discountErrors.append("- " + e.getMessage());
						break;

					default:
						if (permanentErrors.length() > 0)
							permanentErrors.append("\n");
						permanentErrors.append("- " + e.getMessage());
						break;
				}// end of switch

			// show all errors
			if (transportErrors.length() > 0) {
				transportMethodErrorTextView.setVisibility(View.VISIBLE);
				transportMethodErrorTextView.setText(transportErrors);
				blinkView(transportMethodErrorTextView);
			}
			else transportMethodErrorTextView.setVisibility(View.GONE);

			if (discountErrors.length() > 0) {
				discountErrorTextView.setVisibility(View.VISIBLE);
				discountErrorTextView.setText(discountErrors);
				blinkView(discountErrorTextView);
			}
			else discountErrorTextView.setVisibility(View.GONE);

			if (permanentErrors.length() > 0) {
				basketErrorTextView.setVisibility(View.VISIBLE);
				basketErrorTextView.setText(permanentErrors);
				blinkView(basketErrorTextView);
			}
			else basketErrorTextView.setVisibility(View.GONE);

			// scroll to proper view
			switch (errors[0].getType()) {
				case "transport_method":
					mainScrollView.smoothScrollTo(0, transportMethodsLayout.getTop());
					break;
				case "discount":
					mainScrollView.smoothScrollTo(0, discountLayout.getTop());
					break;
				default:
					mainScrollView.smoothScrollTo(0, discountLayout.getBottom());
					break;
			}
		}
		else if (addressRequired && addressApplied) {
			final MessageDialog md = new MessageDialog(BasketActivity.this, null, "آدرس را تایید کرده و هزینه ارسال را مشاهده نمایید.");
			md.setButtonFromResource(DialogInterface.BUTTON_POSITIVE,
					R.string.public_lbl_confirm,
					new CloseDialogListener(md));
			md.showRegular();
		}
		else if (transportMethodMissing) {
			// select a transport method
			final MessageDialog md = new MessageDialog(BasketActivity.this, null, "لطفا یکی از شیوه های ارسال را انتخاب نمایید.");
			md.setButtonFromResource(DialogInterface.BUTTON_POSITIVE,
					R.string.public_lbl_confirm,
					new CloseDialogListener(md));
			md.showRegular();
		}
		else {
			if (addressChanged) {
				descriptionText = descriptionTextView.getText().toString();
				// The changed address is sent with the description text read just above, and the
				// last callback carries 4.
				ShopApi.submitCheckout(new BasketRequestCallback2(this, 0),
						invoiceId,
						recipientFirstName,
						phone,
						provinceId,
						cityId,
						cityName,
						description,
						descriptionText,
						new BasketRequestCallback2(this, 4));
			}
			else {
				// pay through a gate unless a book code is set and nothing is left to pay
				if (bookCode == null || totalPrice > 0) {
					// show the payment dialog

					final PaymentGatesDialog paymentGatesDialog = new PaymentGatesDialog(this, totalPrice, invoiceId, paymentCallback);
					paymentGatesDialog.setOnDismissListener(new EmptyDismissListener());
					paymentGatesDialog.show();
				}
				else {
					// complete the order without a payment
					ShopApi.requestSell(new BasketRequestCallback2(this, 0), invoiceId, new BasketRequestCallback(this, 0));
				}
			}// end of else (address is not changed)
		}// end of else (there is no error)
	}// end of buyClicked

	/**
	 * Sends an empty discount code for this invoice to remove the one in use.
	 */
	public void cancelDiscountClicked(final View view) {
		// hide the discount error if there is any
		discountErrorTextView.setVisibility(View.GONE);

		// remove the used discount code
		ShopApi.applyDiscount(new BasketRequestCallback2(this, 0),
				invoiceId,
				"",
				new BasketRequestCallback(this, 1));
	}// end of cancelDiscountClicked

	public void cityClicked(final View view) {
		// A province must be chosen first; a provinceId of 0 or below shows a notice and sends
		// nothing.
		if (provinceId <= 0) {
			showNoticeDialog(getString(R.string.player_lbl_address_choose_province_first));
			return;
		}

		// request the list of cities of the selected province
		final ArrayList list = android.support.v4.media.a_2.w("2");
		// The province id is appended as a long; for example, provinceId 8 gives
		// "city?province_id=8".
		list.add("city?province_id=" + (long) provinceId);
		ApiClient.get(
				new BasketRequestCallback2(this, 0),
				list,
				new BasketRequestCallback2(this, 3));
	}// end of cityClicked

	// close the page
	public void continueClicked(final View view) {
		finish();
	}// end of continueClicked

	// apply the discount code
	public void discountClicked(final View view) {
		discountErrorTextView.setVisibility(View.GONE);
		// After trimming, an empty code sends no request and shows no message.
		final String discountCode = discountCodeEditText.getText().toString().trim();

		if (discountCode != null && !discountCode.equals(""))
			ShopApi.applyDiscount(PlayerApp.createWaitDialog(this),
					invoiceId,
					discountCode,
					new BasketRequestCallback2(this, 1));
	}// end of discountClicked

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 10003:
				if (resultCode == RESULT_OK) {
					if (data != null && data.hasExtra("original_json"))
						originalJson = data.getStringExtra("original_json");
					if (data != null && data.hasExtra("signature"))
						signature = data.getStringExtra("signature");
				}// end of if (result is ok)
				break;
		}
	}// end of onActivityResult

	public final BasketTextWatcher	loadCallback	= new BasketTextWatcher(this, 0);
	public final BasketTextWatcher	errorCallback	= new BasketTextWatcher(this, 1);

	@Override
	public void onClick(final View view) {
		// get the default values
		super.onClick(view);

		if (view.getId() == R.id.btnSupport) {
			startActivity(new Intent(this, ContactUsActivity.class));
			return;
		}// end of if (view is support)

		if (view == removeAllButton) {

			final MessageDialog md = new MessageDialog(this,
					getString(R.string.public_lbl_notice),
					getString(R.string.delete_item_total));
			md.setButtonFromResource(DialogInterface.BUTTON_POSITIVE,
					R.string.public_lbl_yes,
					new BasketClearClickListener(this, md));
			md.setButtonFromResource(DialogInterface.BUTTON_NEGATIVE,
					R.string.public_lbl_no,
					new DialogDismissListener(md, 1));
			md.showRegular();

		}

	}// end of onClick

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_basket);

		// restore the invoice id
		if (savedInstanceState != null && savedInstanceState.containsKey("invoiceId"))
			invoiceId = savedInstanceState.getLong("invoiceId", 0);

		// get the main scroll view
		mainScrollView = (ScrollView) findViewById(R.id.lytScroll);

		// get the title views
		titleView = findViewById(R.id.title);
		titleTextView = (TextView) findViewById(R.id.txtTitle);

		// select the error text views
		transportMethodErrorTextView = (TextView) findViewById(R.id.txtTransportMethodError);
		basketErrorTextView = (TextView) findViewById(R.id.txtBasketError);
		discountErrorTextView = (TextView) findViewById(R.id.txtDiscountError);

		// set the unit to the price text
		final TextView priceTitleTextView = (TextView) findViewById(R.id.txtPriceTitle);
		// Appends the currency from AppSettings to the price title in parentheses.
		priceTitleTextView.setText(priceTitleTextView.getText() + " (" + AppSettings.getInstance().getCurrency() + ")");

		// setup back button click
		final ImageView backButton = (ImageView) findViewById(R.id.btnHome);
		removeAllButton = (ImageView) findViewById(R.id.btnRemoveAll);
		final ImageView rightBackButton = (ImageView) findViewById(R.id.btnBack);
		// The back arrow is turned 180 degrees for the custom language group.
		if (AppSettings.getInstance().isCustomLanguageGroup())
			rightBackButton.setRotation(180);
		
		productLoadingImage = (ImageView) findViewById(R.id.imgProductLoading);
		rightBackButton.setOnClickListener(this);
		
		removeAllButton.setOnClickListener(this);

		// get layout to show when product is empty
		emptyLayout = (LinearLayout) findViewById(R.id.lytEmpty);

		// get the text views of price data
		priceTextView = (TextView) findViewById(R.id.priceTextView);
		discountTextView = (TextView) findViewById(R.id.discountTextView);
		shipmentCostTextView = (TextView) findViewById(R.id.shipmentCostTextView);
		finalPriceTextView = (TextView) findViewById(R.id.finalPriceTextView);

		// get text views
		cityTextView = (TextView) findViewById(R.id.cityTextView);
		provinceTextView = (TextView) findViewById(R.id.provinceTextView);
		addressTextView = (EditText) findViewById(R.id.addressTextView);
		postalCodeTextView = (EditText) findViewById(R.id.postalCodeTextView);
		phoneTextView = (EditText) findViewById(R.id.phoneTextView);

		// discount
		discountCodeEditText = (EditText) findViewById(R.id.edtDiscount);

		// get the recipient information
		recipientFirstNameTextView = (EditText) findViewById(R.id.recipientFNameTextView);
		recipientLastNameTextView = (EditText) findViewById(R.id.recipientLNameTextView);

		// get the description text
		descriptionTextView = (EditText) findViewById(R.id.descriptionTextView);

		// get to the buy button
		buyButton = (ColorButtonLayout) findViewById(R.id.btnBuy);

		// get the discount button
		discountButton = (Button) findViewById(R.id.btnDiscount);
		cancelDiscountButton = (Button) findViewById(R.id.btnCancelDiscount);

		// invoice layout
		invoiceLayout = (LinearLayout) findViewById(R.id.lytInvoice);

		// get the address layout
		addressLayout = (LinearLayout) findViewById(R.id.lytAddress);

		// get the transport methods layout
		transportMethodsLayout = (LinearLayout) findViewById(R.id.lytTransportMethods);

		// get the discount layout
		discountLayout = (LinearLayout) findViewById(R.id.lytDiscount);

		// get transport methods radio group
		transportMethodGroup = (RadioGroup) findViewById(R.id.rgTransportMethods);

		// get description layout
		descriptionLayout = (LinearLayout) findViewById(R.id.lytDescription);

		// get the apply address layout
		applyAddressLayout = (LinearLayout) findViewById(R.id.lytApplyAddress);

		// get the shipment cost layout
		shipmentCostLayout = (LinearLayout) findViewById(R.id.lytShipmentCost);

		// basket items
		itemsLayout = (LinearLayout) findViewById(R.id.lytItems);

		// setup radio button listeners
		transportMethodGroup.activity = new BasketRequestCallback(this, 4);

		if ("BookCode".equals(getIntent().getAction())) {
			// The action is cleared before the dialog opens, so later reads of this intent no
			// longer see "BookCode".
			getIntent().setAction(null);
			bookCodeClickedDailog(null);
		}

		// setup discount apply button pressed
		discountCodeEditText.setOnEditorActionListener(new EditorActionHandler(this, 0));

		// set proper font type
		PersianUtils.applyFontToActivity(this, "IRANSansMobile.ttf");
		// The whole activity gets one font and then the title gets a medium font on top.
		PersianUtils.applyFontRecursive(titleTextView, "IRANYekanMobileMedium.ttf");
	}// end of onCreate

	@Override
	public final void onResume() {
		super.onResume();
		// Runs on every resume, so returning from other screens reloads the basket.
		refreshBasket();
	}// end of onResume

	@Override
	public final void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putLong("invoiceId", invoiceId);
	}

	public void ordersClicked(final View view) {
		startActivity(new Intent(this, OrderActivity.class));
	}

	public void provinceClicked(final View view) {
		// request the list of provinces
		final ArrayList list = android.support.v4.media.a_2.x("2", "province");
		// Requests the province list; the last callback carries 2.
		ApiClient.get(
				new BasketRequestCallback2(this, 0),
				list,
				new BasketRequestCallback(this, 2));
	}// end of provinceClicked

	/**
	 * Sends the same checkout request as buyClicked does for a changed address, but the last
	 * callback carries 3 instead of 4.
	 */
	public void registerAddressClicked(final View view) {
		descriptionText = descriptionTextView.getText().toString();
		ShopApi.submitCheckout(new BasketRequestCallback2(this, 0),
				invoiceId,
				recipientFirstName,
				phone,
				provinceId,
				cityId,
				cityName,
				description,
				descriptionText,
				new BasketRequestCallback(this, 3));
	}// end of registerAddressClicked

	public final BasketResultConsumer	fallbackCallback	= new BasketResultConsumer(this, 0);
	/**
	 * Handed to PaymentGatesDialog in buyClicked.
	 */
	public final BasketResultConsumer	paymentCallback		= new BasketResultConsumer(this, 1);

	// show an error message
	public final void showNoticeDialog(final String error) {
		// A notice-titled dialog whose confirm button dismisses it through DialogDismissListener.
		final MessageDialog md = new MessageDialog(this, getResources().getString(R.string.public_lbl_notice), error, false);
		md.setButton(DialogInterface.BUTTON_POSITIVE,
				getResources().getString(R.string.public_lbl_confirm),
				new DialogDismissListener(md, 2));
		md.showRegular();
	}// end of showNoticeDialog

	public final void refreshBasket() {
		// Requests the basket of the current invoiceId; the last callback carries 5.
		ShopApi.requestBasket(
				new BasketRequestCallback2(this, 0),
				invoiceId,
				new BasketRequestCallback2(this, 5));
	}// end of refreshBasket

	/**
	 * Keeps addressApplied in step with the apply-address layout, which buyClicked reads to decide
	 * whether the address still needs confirming.
	 */
	public final void setApplyAddressVisible(final boolean visible) {
		addressApplied = visible;
		if (visible)
			applyAddressLayout.setVisibility(View.VISIBLE);
		else
			applyAddressLayout.setVisibility(View.GONE);
	}
}// end of BasketActivity
