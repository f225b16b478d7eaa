/*
 * Exercises the shop basket against the replacement server: adding products from a content page,
 * counts, removing and clearing, discount codes and gift serials, the delivery address, the
 * transport method, payment through a gate or from credit, and the paged order list. newUser()
 * registers and logs in a fresh account, then opens home so the shop id and currency are known.
 * buy() opens a content page, presses one product's buy button and builds the basket screen from
 * the started intent. Most checks read the activity's fields after reload() or TestHost.waitFor
 * has let the server's answer arrive, and several compare with the basket fetched straight from
 * the server.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.TestHost;
import com.taldedor.player.activity.fragment.ShopProductItem;
import com.taldedor.player.data_access.structure.BasketProduct;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.UserSession;

import app.dialog.ChooseItemsDialog;
import app.dialog.DiscountCodeDialog;
import app.dialog.ErrorDialog;
import app.dialog.MessageDialog;
import app.dialog.PaymentGatesDialog;

import ir.ac.samt.bookreader.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {
    /**
     * The controller of the basket that buy() opened last, kept so a test can pause and resume
     * that same screen after an outside payment.
     */
    static ActivityController<BasketActivity> screen;
    /**
     * The home screen opened by newUser(), whose buttons some tests press.
     */
    static HomeActivity home;

    @Before
    public void server() {
        TestHost.startServer();
    }

    /**
     * A new account (registered with the server, then logged in as the login screens do), and the
     * app's start with it: the home screen, which learns the shop and its currency.
     */
    static String newUser() throws Exception {
        // ShopTest.newUser returns the fresh account's ticket, which tests use for direct server
        // requests.
        String ticket = ShopTest.newUser();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home learns the shop from the server; an empty shop id means that answer has not arrived
        // yet, and the basket steps depend on it.
        TestHost.waitFor(() -> !AppSettings.getInstance().getShopId().isEmpty());
        return ticket;
    }

    /** Buys a product from its content page; the basket screen that the content page opens. */
    static BasketActivity buy(int contentId, long productId) throws Exception {
        return buy(new Intent().putExtra("contentId", contentId), productId);
    }

    /** Buys a product from the content page that the intent opens (a link's, with its referrer). */
    static BasketActivity buy(Intent page, long productId) throws Exception {
        ShopContentDetailActivity detail = Robolectric.buildActivity(ShopContentDetailActivity.class, page).setup().get();
        // The content page fills productFragments only after the server answers, and each
        // fragment's product after that, so all three conditions are waited for; idle() then runs
        // whatever the fragments posted.
        TestHost.waitFor(() -> detail.productFragments != null && detail.productFragments.length > 0 && detail.productFragments[0].product != null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the fragment whose product id matches is pressed; if none matches, nothing starts
        // and started() times out.
        for (ShopProductItem item : detail.productFragments)
            if (item.product.getProductId() == productId)
                item.buyButton.performClick();
        // The basket screen is built from the intent the content page started, so it receives
        // whatever the page passed on.
        Intent next = started(detail, BasketActivity.class);
        screen = Robolectric.buildActivity(BasketActivity.class, next).setup();
        BasketActivity basket = screen.get();
        // products stays null until the basket has been loaded from the server.
        TestHost.waitFor(() -> basket.products != null);
        return basket;
    }

    /** Runs a click that reloads the basket and waits for the new basket. */
    static void reload(BasketActivity basket, View button) throws Exception {
        // A reload replaces products with a new array, so the old one is kept for comparison. An
        // emptied basket may show the empty layout instead, so either condition ends the wait.
        BasketProduct[] before = basket.products;
        button.performClick();
        TestHost.waitFor(() -> basket.products != before || basket.emptyLayout.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(BasketActivity basket, long productId) {
        for (int i = 0; i < basket.itemsLayout.getChildCount(); i++) {
            View row = basket.itemsLayout.getChildAt(i);
            // Rows carry no product id, so a product's row is found by its shown title.
            if (((TextView) row.findViewById(R.id.txtTitle)).getText().toString().equals(product(basket, productId).getName()))
                return row;
        }
        return null;
    }

    static BasketProduct product(BasketActivity basket, long productId) {
        // Returns null when the basket holds no product with that id.
        for (BasketProduct p : basket.products)
            if (p.getProductId() == productId)
                return p;
        return null;
    }

    @Test
    public void addFromProductChangeAndClear() throws Exception {
        newUser();
        // The second buy opens a basket that already holds the first product, so two products are
        // listed, together costing 165000.
        buy(101, 1012);
        BasketActivity basket = buy(101, 1013);
        assertEquals(2, basket.products.length);
        assertEquals(165000, basket.totalPrice, 0.1);
        // the printed book has count buttons: one more, then one less
        reload(basket, row(basket, 1013).findViewById(R.id.addIconTextView));
        // One more of 1013 raises the total by 120000 to 285000, so 1013 costs 120000 and 1012 the
        // remaining 45000. Removing all of 1012 later leaves 120000.
        assertEquals(2, product(basket, 1013).getQuantity());
        assertEquals(285000, basket.totalPrice, 0.1);
        reload(basket, row(basket, 1013).findViewById(R.id.removeIconTextView));
        assertEquals(1, product(basket, 1013).getQuantity());
        // the PDF is taken out
        reload(basket, row(basket, 1012).findViewById(R.id.removeAllIconTextView));
        assertEquals(1, basket.products.length);
        assertEquals(120000, basket.totalPrice, 0.1);
        // clear all, after the confirmation
        basket.removeAllButton.performClick();
        // Clearing takes effect only through the confirmation dialog's positive button, and the
        // dialog must close afterwards.
        MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
        reload(basket, confirm.positiveButton);
        assertEquals(View.VISIBLE, basket.emptyLayout.getVisibility());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void priceWithTwoFractionDigits() throws Exception {
        // a shop whose currency has two fraction digits shows 2.30, not 2.29
        AppSettings.getInstance().putPreference(1, "currency_id");
        // The shop's currency settings are written straight into the preferences. formatCurrency
        // then gets 2.3 and must keep two fraction digits, shown in the app's local digits.
        AppSettings.getInstance().putPreference(2, "currency_round_digits");
        assertEquals(PersianUtils.toLocalDigits("2.30"), PersianUtils.formatCurrency(2.3, null));
    }

    static <T extends Dialog> T dialog(Class<T> type) {
        // Searches from the most recently shown dialog backwards and returns the newest one of
        // that type still showing, or null.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing())
                return type.cast(shown.get(i));
        return null;
    }

    static JSONObject serverBasket(String ticket) throws Exception {
        // The server's basket for shop 1, read with the user's ticket, so checks see what was
        // stored rather than what the screen shows.
        return new JSONObject(TestHost.http("GET", "3/basket?shop_id=1", ticket, null)).getJSONObject("data");
    }

    @Test
    public void discountCodeAndItsConflict() throws Exception {
        String ticket = newUser();
        BasketActivity basket = buy(103, 1031);
        assertEquals(60000, basket.totalPrice, 0.1);
        // a blank code is not sent
        basket.discountCodeEditText.setText("  ");
        // Spaces alone send no request, shown by the absence of a progress dialog.
        basket.discountButton.performClick();
        assertNull(dialog(ProgressDialog.class));
        basket.discountCodeEditText.setText("OFF20");
        reload(basket, basket.discountButton);
        // OFF20 takes 60000 down to 48000, which is 20% off. Cancelling clears bookCode, and
        // AUDIO50 then halves the price to 30000.
        assertEquals("OFF20", basket.bookCode);
        assertEquals(48000, basket.totalPrice, 0.1);
        reload(basket, basket.cancelDiscountButton);
        assertEquals("", basket.bookCode);
        basket.discountCodeEditText.setText("AUDIO50");
        reload(basket, basket.discountButton);
        assertEquals(30000, basket.totalPrice, 0.1);
        // a text book is not covered by the code: 452, the code is dropped and the book added
        ShopContentDetailActivity detail = Robolectric.buildActivity(ShopContentDetailActivity.class, new Intent().putExtra("contentId", 102)).setup().get();
        TestHost.waitFor(() -> detail.productFragments != null && detail.productFragments.length > 0 && detail.productFragments[0].product != null);
        for (ShopProductItem item : detail.productFragments)
            if (item.product.getProductId() == 1022)
                item.buyButton.performClick();
        // The error dialog appears only after the server answers, and confirming it is what leads
        // the app on to the basket.
        TestHost.waitFor(() -> dialog(ErrorDialog.class) != null);
        dialog(ErrorDialog.class).positiveButton.performClick();
        started(detail, BasketActivity.class);
        // The server's basket now has no code and both books at full price: the 60000 book plus
        // 20000 for 1022 gives 80000.
        JSONObject after = serverBasket(ticket);
        assertEquals("", after.getString("discount_code"));
        assertEquals(2, after.getJSONArray("products").length());
        assertEquals(80000, after.getDouble("discounted_price"), 0.1);
    }

    static void pick(ChooseItemsDialog list, int position) {
        // Clicks the list at that position directly, without needing a laid-out row view.
        ListView items = list.findViewById(R.id.lstLang);
        items.performItemClick(null, position, position);
    }

    @Test
    public void giftSerialFromTheDrawer() throws Exception {
        String ticket = newUser();
        home.findViewById(R.id.btnBookCode).performClick();
        Intent next = started(home, BasketActivity.class);
        // The drawer's gift button opens the basket with the action BookCode, and the basket then
        // shows the code dialog itself.
        assertEquals("BookCode", next.getAction());
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class, next).setup().get();
        DiscountCodeDialog code = dialog(DiscountCodeDialog.class);
        // a blank serial is not sent; a wrong one is told in the dialog
        code.findViewById(R.id.btnOk).performClick();
        // An empty serial opens no progress dialog. GIFT-0000 is refused by showing the error view
        // with the dialog left open, while GIFT-1042 closes it.
        assertNull(dialog(ProgressDialog.class));
        code.codeInput.setText("GIFT-0000");
        code.findViewById(R.id.btnOk).performClick();
        TestHost.waitFor(() -> code.errorView.getVisibility() == View.VISIBLE);
        assertTrue(code.isShowing());
        code.codeInput.setText("GIFT-1042");
        code.findViewById(R.id.btnOk).performClick();
        TestHost.waitFor(() -> !code.isShowing());
        // the book is now the user's: the shop will not sell it again
        String again = TestHost.http("POST", "2/basket", ticket, new JSONObject().put("product_id", 1042).toString());
        // A direct request to add product 1042 is refused with the server's already-bought text,
        // which the assertion also prints on failure.
        assertTrue(again, again.contains("پیش‌تر خریده‌اید"));
    }

    @Test
    public void addressWithProvinceAndCity() throws Exception {
        String ticket = newUser();
        BasketActivity basket = buy(101, 1013);
        // A printed book needs delivery, so the address section and its apply row are shown.
        assertEquals(View.VISIBLE, basket.addressLayout.getVisibility());
        assertEquals(View.VISIBLE, basket.applyAddressLayout.getVisibility());
        // the cities wait for a province
        basket.cityTextView.performClick();
        MessageDialog notice = dialog(MessageDialog.class);
        assertEquals(basket.getString(R.string.player_lbl_address_choose_province_first), notice.message);
        notice.dismiss();
        basket.provinceTextView.performClick();
        TestHost.waitFor(() -> dialog(ChooseItemsDialog.class) != null);
        // Item 1 of each list is picked; the server later records province 2 and city 22 for these
        // picks.
        pick(dialog(ChooseItemsDialog.class), 1);
        basket.cityTextView.performClick();
        TestHost.waitFor(() -> dialog(ChooseItemsDialog.class) != null);
        pick(dialog(ChooseItemsDialog.class), 1);
        basket.recipientFirstNameTextView.setText("Sara");
        basket.recipientLastNameTextView.setText("Ahmadi");
        basket.phoneTextView.setText("09121234567");
        basket.postalCodeTextView.setText("8715678901");
        basket.addressTextView.setText("Fin street 3");
        basket.descriptionTextView.setText("ring twice");
        // The apply row's first child is its button; after applying, the row is hidden.
        reload(basket, basket.applyAddressLayout.getChildAt(0));
        assertEquals(View.GONE, basket.applyAddressLayout.getVisibility());
        // the server has each field as typed
        JSONObject order = serverBasket(ticket);
        JSONObject address = order.getJSONObject("address");
        // The server stores the first and last names joined by a thin space, U+2009.
        assertEquals("Sara\u2009Ahmadi", address.getString("recipient"));
        assertEquals("09121234567", address.getString("phone"));
        assertEquals(2, address.getInt("province_id"));
        assertEquals(22, address.getInt("city_id"));
        assertEquals("8715678901", address.getString("postal_code"));
        assertEquals("Fin street 3", address.getString("address"));
        assertEquals("ring twice", order.getString("description"));
        // the basket opened again shows it back, a first name alone too
        basket.recipientLastNameTextView.setText("");
        reload(basket, basket.applyAddressLayout.getChildAt(0));
        // A basket screen built without an intent loads the same server basket and must fill the
        // fields back. With only a first name saved, the last-name field stays empty.
        BasketActivity again = Robolectric.buildActivity(BasketActivity.class).setup().get();
        TestHost.waitFor(() -> again.products != null);
        assertEquals("Sara", again.recipientFirstNameTextView.getText().toString().strip());
        assertEquals("", again.recipientLastNameTextView.getText().toString());
        // Phone, postal code and address come back in Persian digits, so they are turned into
        // Latin ones before comparing.
        assertEquals("09121234567", latin(again.phoneTextView));
        assertEquals("8715678901", latin(again.postalCodeTextView));
        assertEquals("Fin street 3", latin(again.addressTextView));
        assertEquals("ring twice", again.descriptionTextView.getText().toString());
        assertEquals(View.GONE, again.applyAddressLayout.getVisibility());
    }

    @Test
    public void transportMethodAndTotals() throws Exception {
        String ticket = newUser();
        BasketActivity basket = buy(101, 1013);
        // The printed book offers two transport methods as radio buttons.
        assertEquals(2, basket.transportMethodGroup.getChildCount());
        // paying waits for a transport method
        basket.buyButton.performClick();
        // Without a chosen method, the buy button shows the method error and opens no payment
        // dialog.
        assertEquals(View.VISIBLE, basket.transportMethodErrorTextView.getVisibility());
        assertNull(dialog(PaymentGatesDialog.class));
        // The second radio button has view id 2, matching transport method 2 as saved on the
        // server.
        reload(basket, basket.transportMethodGroup.getChildAt(1));
        assertEquals(2, serverBasket(ticket).getInt("transport_method_id"));
        assertTrue(((RadioButton) basket.transportMethodGroup.findViewById(2)).isChecked());
        assertFalse(basket.transportMethodMissing);
        // With the method set, totalPrice rises from the book's 120000 to 200000, which is 80000
        // more, the same amount as finalPrice.
        assertEquals(80000, basket.finalPrice, 0.1);
        assertEquals(200000, basket.totalPrice, 0.1);
        // the address is still empty: paying asks for it first
        basket.buyButton.performClick();
        assertEquals("آدرس را تایید کرده و هزینه ارسال را مشاهده نمایید.", dialog(MessageDialog.class).message);
        assertNull(dialog(PaymentGatesDialog.class));
    }

    /** The gates dialog of the basket, once it has the credit and the gates. */
    static PaymentGatesDialog gates(BasketActivity basket) throws Exception {
        basket.buyButton.performClick();
        // The dialog shows before its content arrives; it counts as ready once it has a fallback
        // gate or at least one gate from the server.
        TestHost.waitFor(() -> dialog(PaymentGatesDialog.class) != null && (dialog(PaymentGatesDialog.class).fallbackGate != null || !dialog(PaymentGatesDialog.class).gates.isEmpty()));
        return dialog(PaymentGatesDialog.class);
    }

    @Test
    public void checkoutThroughAGate() throws Exception {
        String ticket = newUser();
        BasketActivity basket = buy(104, 1042);
        PaymentGatesDialog gates = gates(basket);
        // the new account's credit (50000) would cover the book (40000): the bank is chosen instead
        assertEquals(50000, gates.credit, 0.1);
        assertEquals(0, gates.radioButtons.size());
        gates.creditLayout.performClick();
        assertEquals(2, gates.radioButtons.size());
        gates.okButton.performClick();
        Intent page = null;
        // Started intents are consumed until the one started for result with request code 10003,
        // the payment page. The rest are then cleared so that started() later sees only what
        // follows.
        for (ShadowActivity.IntentForResult next; page == null && (next = shadowOf(basket).getNextStartedActivityForResult()) != null; )
            if (next.requestCode == 10003)
                page = next.intent;
        shadowOf(basket).clearNextStartedActivities();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // the browser shows the server's payment page; its pay button ends at #close
        assertTrue(http(page.getDataString()).contains(ShopServer.lastPaymentConfirmUrl()));
        HttpURLConnection pay = (HttpURLConnection) new URL(ShopServer.lastPaymentConfirmUrl()).openConnection();
        // Redirects are not followed, so the 302 and its Location ending in #close can be checked.
        pay.setInstanceFollowRedirects(false);
        assertEquals(302, pay.getResponseCode());
        assertTrue(pay.getHeaderField("Location").endsWith("#close"));
        // back in the app the basket is paid and the book opens
        screen.pause().resume();
        // Pausing and resuming the same basket is what makes it notice the payment and open
        // content 104. Credit stays at 50000 because the gate paid.
        Intent next = started(basket, ShopContentDetailActivity.class);
        assertEquals(104, next.getIntExtra("contentId", 0));
        assertEquals(50000, credit(ticket), 0.1);
    }

    @Test
    public void sellFromCredit() throws Exception {
        String ticket = newUser();
        BasketActivity basket = buy(104, 1042);
        // Pressing OK straight away pays from credit: 40000 of the 50000 is spent, leaving 10000,
        // and the basket finishes after opening the book.
        gates(basket).okButton.performClick();
        started(basket, ShopContentDetailActivity.class);
        assertTrue(basket.isFinishing());
        assertEquals(10000, credit(ticket), 0.1);
    }

    static String http(String url) throws Exception {
        // The \A delimiter makes next() return the whole stream as a single token.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static double credit(String ticket) throws Exception {
        // Reads final_credit from the first entry of the server's credit list for the ticket's
        // user.
        return new JSONObject(TestHost.http("GET", "1/user?credit=1", ticket, null)).getJSONObject("data").getJSONArray("credit").getJSONObject(0).getDouble("final_credit");
    }

    /** The text of a field in Latin digits (the app shows Persian ones). */
    static String latin(TextView view) {
        return latin(view.getText());
    }

    static String latin(CharSequence shown) {
        StringBuilder text = new StringBuilder(shown);
        // Persian digits U+06F0 to U+06F9 map to '0' to '9' by their offset, so U+06F5 becomes
        // '5'; all other characters are kept.
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) >= '\u06f0' && text.charAt(i) <= '\u06f9')
                text.setCharAt(i, (char) ('0' + text.charAt(i) - '\u06f0'));
        return text.toString();
    }

    /** The next screen of that class that the app started (started screens are queued app-wide). */
    static Intent started(Activity from, Class<?> screen) throws Exception {
        // The one-element array lets the lambda store the match. Each pass drains started intents
        // and drops those of other classes, until one matches or waitFor times out.
        Intent[] found = new Intent[1];
        TestHost.waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; )
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
                    found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void ordersPageByPage() throws Exception {
        String ticket = newUser();
        // six paid orders: four free books and two from the account's credit
        for (long product : new long[] { 1011, 1032, 1041, 1061, 1022, 1051 }) {
            TestHost.http("POST", "2/basket", ticket, new JSONObject().put("product_id", product).toString());
            TestHost.http("POST", "1/sell", ticket, "{}");
        }
        home.findViewById(R.id.btnOrders).performClick();
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, started(home, OrderActivity.class)).setup().get();
        TestHost.waitFor(() -> orders.ordersAdapter != null);
        // The first page holds five of the six orders.
        assertEquals(5, orders.ordersList.getAdapter().getCount());
        // the list showing its last row asks for the next page
        orders.ordersList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        orders.ordersList.layout(0, 0, 1080, 30000);
        TestHost.waitFor(() -> orders.orders.size() == 6);
        assertFalse(orders.hasMore);
        // the newest order first, with its product and price
        View newest = orders.ordersAdapter.getView(0, null, orders.ordersList);
        LinearLayout items = newest.findViewById(R.id.lytItems);
        assertEquals(1, items.getChildCount());
        assertTrue(((TextView) items.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString().startsWith("آواز باران"));
        assertEquals("20000", latin((TextView) newest.findViewById(R.id.finalPriceTextView)).replaceAll("[^0-9]", ""));
    }
}
