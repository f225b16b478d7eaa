/*
 * Robolectric tests of the wallet flows against the test shop server: topping up credit through a
 * bank gate and its WebView page, redeeming a charge code, listing transactions, and a store
 * purchase that is refused. Each test first creates a user with BasketTest.newUser, whose credit
 * starts at 50000 as the assertions show. It then drives the screens by clicking views and
 * building each next activity from the intent the previous one started. Loads are awaited with
 * TestHost.waitFor on visible text, and the server-side balance is checked with BasketTest.credit
 * for the user's ticket.
 */
package com.taldedor.player.activity;

import static com.taldedor.player.activity.BasketTest.credit;
import static com.taldedor.player.activity.BasketTest.dialog;
import static com.taldedor.player.activity.BasketTest.latin;
import static com.taldedor.player.activity.BasketTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldedor.player.TestHost;
import com.taldedor.player.activity.fragment.ProfileFragment;
import com.taldedor.player.data_access.structure.PaymentGate;
import com.taldedor.player.data_access.structure.PaymentGateBanks;

import app.dialog.ChargeCardDialog;
import app.dialog.ChargeDialog;
import app.dialog.MessageDialog;

import ir.ac.samt.bookreader.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import vending.BillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void server() {
        // Runs before every test, because each test talks to the shop server over HTTP from its
        // first line.
        TestHost.startServer();
    }

    /** The profile screen, opened from the drawer's avatar, once it shows the credit. */
    static ProfileFragment profile() throws Exception {
        BasketTest.home.findViewById(R.id.imgAvatar).performClick();
        // Robolectric records a started activity but never creates it, so the intent the home
        // screen launched is used to build ProfileActivity by hand.
        Intent next = BasketTest.started(BasketTest.home, ProfileActivity.class);
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        ProfileFragment profile = (ProfileFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frm);
        // The credit arrives from the server asynchronously, so reading the view before any digit
        // appears would give an empty string.
        TestHost.waitFor(() -> digits(profile.creditView).length() > 0);
        return profile;
    }

    static String digits(TextView view) {
        // Keeps only ASCII digits of the text BasketTest.latin returns, so separators and currency
        // words drop out; for example "50,000 Rials" becomes "50000".
        return latin(view).replaceAll("[^0-9]", "");
    }

    @Test
    public void topUpThroughABankGate() throws Exception {
        String ticket = newUser();
        ProfileFragment profile = profile();
        assertEquals("50000", digits(profile.creditView));
        profile.rootView.findViewById(R.id.btnCharge).performClick();
        ChargeDialog charge = dialog(ChargeDialog.class);
        // The gate list is filled from the server after the dialog opens; three gates are expected
        // before one can be picked.
        TestHost.waitFor(() -> charge.gateGroup.getChildCount() == 3);
        // the card gate lists its banks; a bank and 100000 are chosen
        for (int i = 0; i < 3; i++)
            if (((PaymentGate) charge.gateGroup.getChildAt(i).getTag()).id == 2)
                ((RadioButton) charge.gateGroup.getChildAt(i)).setChecked(true);
        // Spinner position 1 is the 100000 amount, as the later balance shows: 50000 + 100000 =
        // 150000.
        charge.priceSpinner.setSelection(1);
        charge.confirmButton.performClick();
        // Confirming with the card gate replaces the gate list with its banks, so the wait is for
        // two children whose first tag is a PaymentGateBanks rather than a PaymentGate.
        TestHost.waitFor(() -> charge.gateGroup.getChildCount() == 2 && charge.gateGroup.getChildAt(0).getTag() instanceof PaymentGateBanks);
        ((RadioButton) charge.gateGroup.getChildAt(0)).setChecked(true);
        charge.confirmButton.performClick();
        Activity screen = profile.getActivity();
        Intent page = BasketTest.started(screen, PaymentGatewayActivity.class);
        // The server's confirm URL for this payment must be embedded in the page HTML the gateway
        // activity receives.
        String confirm = ShopServer.lastPaymentConfirmUrl();
        assertTrue(page.getStringExtra("html_text").contains(confirm));
        PaymentGatewayActivity gateway = Robolectric.buildActivity(PaymentGatewayActivity.class, page).setup().get();
        // the page's pay link, as the WebView's client sees it, and the bank's answer ending at #close
        WebView web = gateway.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client is handed the pay link as a click would; the check below shows it lets the
        // WebView load the URL itself instead of leaving the page.
        client.shouldOverrideUrlLoading(web, confirm);
        assertEquals(confirm, shadowOf(web).getLastLoadedUrl());
        HttpURLConnection bank = (HttpURLConnection) new URL(confirm).openConnection();
        bank.setInstanceFollowRedirects(false);
        // getHeaderField performs the request; with redirects turned off, the Location header is
        // the bank's answer address, which is then fed to the client as a new page.
        String done = bank.getHeaderField("Location");
        client.onPageStarted(web, done, null);
        client.onPageFinished(web, done);
        // Reaching the answer page makes the gateway finish with RESULT_OK, which the profile
        // treats as a successful charge.
        assertTrue(gateway.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gateway).getResultCode());
        // the profile shows the new credit
        TestHost.waitFor(() -> digits(profile.creditView).equals("150000"));
        // Credit is compared as a double, hence the 0.1 tolerance.
        assertEquals(150000, credit(ticket), 0.1);
    }

    @Test
    public void voucherAndTheCreditInDrawerAndProfile() throws Exception {
        String ticket = newUser();
        TextView drawerCredit = BasketTest.home.findViewById(R.id.txtUserCredit);
        // The drawer shows the starting credit before any voucher is used, so the later 150000
        // proves that it refreshed.
        TestHost.waitFor(() -> digits(drawerCredit).equals("50000"));
        ProfileFragment profile = profile();
        // an empty voucher is refused before anything is sent
        profile.rootView.findViewById(R.id.btnCardCharge).performClick();
        ChargeCardDialog card = dialog(ChargeCardDialog.class);
        card.submitButton.performClick();
        // The empty serial is caught in the app: a MessageDialog appears and no request is made.
        assertTrue(dialog(MessageDialog.class) != null);
        dialog(MessageDialog.class).dismiss();
        profile.rootView.findViewById(R.id.btnCardCharge).performClick();
        // After the message is dismissed, the dialog is reopened and the new ChargeCardDialog
        // instance is fetched again.
        card = dialog(ChargeCardDialog.class);
        // The test server credits this code with 100000, so both the profile and the drawer must
        // reach 50000 + 100000 = 150000.
        card.serialInput.setText("CHARGE-100");
        card.submitButton.performClick();
        TestHost.waitFor(() -> digits(profile.creditView).equals("150000"));
        TestHost.waitFor(() -> digits(drawerCredit).equals("150000"));
        assertEquals(150000, credit(ticket), 0.1);
        assertTrue(BasketTest.latin(ShadowToast.getTextOfLatestToast()).contains("100000"));
    }

    @Test
    public void transactions() throws Exception {
        String ticket = newUser();
        // The code is redeemed straight through the API, so the list opens with the charge already
        // made.
        TestHost.http("POST", "1/charge_code", ticket, "{\"charge_code\":\"CHARGE-500\"}");
        TransactionActivity list = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        TestHost.waitFor(() -> list.transactions != null);
        // The list is filled by a callback posted to the main looper; idling it runs that callback
        // before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows whose sum is the total below: the starting 50000 and the 500000 from the code
        // give 550000.
        assertEquals(2, list.transactionList.getAdapter().getCount());
        View first = list.transactionList.getAdapter().getView(0, null, list.transactionList);
        // The first row is the new charge, and its price is printed as a double.
        assertEquals("500000.0", latin((TextView) first.findViewById(R.id.txtPrice)));
        assertTrue(latin(list.totalText).contains("550000"));
    }

    /** A Cafe Bazaar billing service set up by the test: it answers that the charge was paid. */
    static class PaidStore extends Binder implements BillingService {
        PaidStore() {
            // attachInterface makes queryLocalInterface return this object, so the app's binding
            // code gets the Java object directly and no Parcel transaction takes place.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is the billing API's OK response, meaning in-app billing is supported.
            return 0;
        }

        @Override
        public Bundle getPurchaseConfig() {
            Bundle config = new Bundle();
            // Advertises V2 buy intents; getBuyIntent returns null, so the sku checked in
            // cafeBazaarPurchase can only come from getBuyIntentV2.
            config.putBoolean("INTENT_V2_SUPPORT", true);
            return config;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            return null;
        }

        @Override
        public Bundle getBuyIntentV2(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle buy = new Bundle();
            buy.putInt("RESPONSE_CODE", 0);
            // The buy intent carries the requested sku so the test can tell which product the app
            // asked for.
            buy.putParcelable("BUY_INTENT", new Intent("com.farsitel.bazaar.BUY").putExtra("sku", sku));
            return buy;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            // Empty lists mean the store reports no earlier purchases to restore or consume.
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return owned;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return 0;
        }
    }

    @Test
    public void cafeBazaarPurchase() throws Exception {
        String ticket = newUser();
        ProfileFragment profile = profile();
        profile.rootView.findViewById(R.id.btnCharge).performClick();
        ChargeDialog charge = dialog(ChargeDialog.class);
        TestHost.waitFor(() -> charge.gateGroup.getChildCount() == 3);
        // Gate id 4 is the store payment gate used by this test.
        for (int i = 0; i < 3; i++)
            if (((PaymentGate) charge.gateGroup.getChildAt(i).getTag()).id == 4)
                ((RadioButton) charge.gateGroup.getChildAt(i)).setChecked(true);
        charge.priceSpinner.setSelection(1);
        charge.confirmButton.performClick();
        Intent pay = BasketTest.started(profile.getActivity(), PaymentGatewayActivity.class);
        // The amount picked in the dialog reaches the gateway as a double extra.
        assertEquals(100000, pay.getDoubleExtra("price", 0), 0.1);
        // no store on this device: unpaid, and the store's site is offered
        PaymentGatewayActivity gateway = Robolectric.buildActivity(PaymentGatewayActivity.class, pay).setup().get();
        assertTrue(gateway.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gateway).getResultCode());
        // With no billing service bound, the gateway opens the store's website in a browser
        // intent.
        Intent site = shadowOf(gateway).getNextStartedActivity();
        assertEquals("http://cafebazaar.ir", site.getDataString());
        // a store that answers paid: the purchase fails the signature check, nothing is charged
        ComponentName store = new ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.BillingService");
        Intent bind = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND").setPackage("com.farsitel.bazaar");
        shadowOf(gateway.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(gateway.getPackageManager()).addIntentFilterForService(store, new IntentFilter(bind.getAction()));
        // Registers the service under the bind action, then routes bindService for that intent to
        // PaidStore so the second gateway finds a store.
        shadowOf(gateway.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, store, new PaidStore());
        PaymentGatewayActivity second = Robolectric.buildActivity(PaymentGatewayActivity.class, pay).setup().get();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Other activities may be started first, so the loop drains started-for-result intents
        // until one with request code 1434 is found.
        TestHost.waitFor(() -> {
            for (ShadowActivity.IntentForResult next; started[0] == null && (next = shadowOf(second).getNextStartedActivityForResult()) != null; )
                if (next.requestCode == 1434)
                    started[0] = next;
            return started[0] != null;
        });
        ShadowActivity.IntentForResult buy = started[0];
        assertEquals("Charge100000", buy.intent.getStringExtra("sku"));
        String purchase = "{\"orderId\":\"1\",\"packageName\":\"ir.ac.samt.bookreader\",\"productId\":\"Charge100000\",\"purchaseTime\":1,\"purchaseState\":0,\"developerPayload\":\"\",\"purchaseToken\":\"token-1\"}";
        // The store's reply is delivered with RESULT_OK and a purchase record for the same sku.
        shadowOf(second).receiveResult(buy.intent, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        assertEquals(second.getString(R.string.payment_msg_unsuccessful_buy), ShadowToast.getTextOfLatestToast());
        // The refused purchase leaves the server balance at the starting 50000.
        assertEquals(50000, credit(ticket), 0.1);
    }
}
