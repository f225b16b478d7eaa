/*
 * Static shop helpers. They check whether a shop id is set, read optional JSON values, rewrite
 * image links to WEBP, route clicked links, and report cart, checkout, purchase and revenue events
 * to AppMetrica. openLink sends media file links to the download task, live content links to a
 * content request, and all other links to an ACTION_VIEW intent. Both reporting methods skip
 * non-salable products and report amounts in IRR.
 */
package com.taldedor.player.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.data_access.structure.ShopProduct;
import com.taldedor.player.data_access.structure.SubjectModel;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.ecommerce.ECommerceAmount;
import com.yandex.metrica.ecommerce.ECommerceCartItem;
import com.yandex.metrica.ecommerce.ECommerceEvent;
import com.yandex.metrica.ecommerce.ECommerceOrder;
import com.yandex.metrica.ecommerce.ECommercePrice;
import com.yandex.metrica.ecommerce.ECommerceProduct;
import com.yandex.metrica.ecommerce.ECommerceReferrer;
import com.yandex.metrica.ecommerce.ECommerceScreen;

import ir.ac.samt.bookreader.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ShopApi;
import app.callbacks.ListenerWrapper;

public abstract class ShopUtils {

    public static int timeoutMs = 60000;

    /** The shop pages can be opened once the viewer's shop id is known. */
    public static boolean isShopAvailable() {
        String shopId = AppSettings.getInstance().getShopId();
        return shopId != null && !shopId.equals("");
    }

    public static String getStringOrNull(JSONObject jo, String key) throws JSONException {
        // A missing key gives null instead of the JSONException that getString would throw.
        return jo.has(key) ? jo.getString(key) : null;
    }

    /**
     * Replaces a .jpg or .png extension with .webp.
     *
     * @param url file url
     * @return WEBP url, or the given url if it has no .jpg or .png extension
     */
    public static String toWebpUrl(String url) {
        // Both extensions are four characters long, so "a/b.png" becomes "a/b.webp". The match is
        // case-sensitive, so ".JPG" is left unchanged.
        if (url != null && (url.endsWith(".jpg") || url.endsWith(".png")))
            return url.substring(0, url.length() - 4) + ".webp";
        return url;
    }

    public static void openLink(final Activity context, String clickedUrl, final StartStopListener startStop) {
        // A null activity or an empty link does nothing.
        if (context==null || StringUtils.isEmpty(clickedUrl)) return;
        final Uri clickedUri = Uri.parse(clickedUrl);
        // Only the end of the lowercased link is tested, so a link with a query string after the
        // extension goes to the other branches.
        String ul = clickedUrl.toLowerCase();
        // streamable media links are read online
        if (ul.endsWith("mp4") || ul.endsWith("webm") || ul.endsWith("ogg") || ul.endsWith("mkv") || ul.endsWith("mp3")){
            try {
                String name = AppUtils.getFileName(PlayerApp.context, clickedUri);
                // When the file name has no extension, one is taken from the MIME type the content
                // resolver reports for the link, if there is one.
                if (!name.contains(".")){
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    ContentResolver cr = context.getContentResolver();
                    String type = cr.getType(clickedUri);
                    String ext = mime.getExtensionFromMimeType(type);
                    if (ext != null) name = name + "." + ext;
                }
                URL url = new URL(clickedUrl);
                // The task receives content id -1, ContentType.Unknown and the URL-decoded file
                // name.
                AppUtils.startDownloadTask(-1, PlayerApp.context, ContentType.Unknown, null, URLDecoder.decode(name), null, url);
            } catch (MalformedURLException ignore) {
                PlayerApp.showToast(Toast.LENGTH_LONG, PersianUtils.getShapedResourceText(R.string.player_err_invalid_file_format) + " " + clickedUri.toString());
            }
        } else {
            // Matches paths such as ".../c/42/live", ".../content/view/id/42/live" or
            // ".../book/42/live"; the last group is the digits, so the content id here is 42.
            Matcher m = Pattern.compile(".*/(c(ontent)?|b(ook)?)/(view/id/)?(\\d+)/live.*").matcher(clickedUrl);
            if (m.find()){
                int cid = Integer.parseInt(m.group(m.groupCount()));
                ShopApi.requestContent(startStop, cid, new ListenerWrapper(5, context, startStop));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, clickedUri);
                // The current activity's referrer extra is carried over to the opened screen.
                if (context.getIntent().hasExtra("referrer"))
                    intent.putExtra("referrer", context.getIntent().getStringExtra("referrer"));
                // handle official deep link
                boolean isOfficial = clickedUrl.contains(context.getString(R.string.public_url_official_host).replace("*", ""));
                if (isOfficial) intent.setPackage(context.getPackageName());
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If nothing in this package handles the link, it is retried as an
                    // unrestricted view intent without the referrer extra. If that also fails, a
                    // short toast shows the link.
                    intent = new Intent(Intent.ACTION_VIEW, clickedUri);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        PlayerApp.showToast(Toast.LENGTH_SHORT, StringUtils.formatResource(R.string.player_err_unable_opening, clickedUri.toString()));
                    }
                    e.getMessage();
                }
            }
        }
    }

    // Yandex eCommerce events with MobileAppMetrika
    public static void reportCartEvents(Activity context, int action, ShopContent shopContent, List<ShopProduct> products, long cartId, String promoCode) {
        // Nothing is reported for a null activity or an empty product list.
        if (context == null || products == null || products.size() == 0) return;

        HashMap<String, String> cfg = new HashMap<>();
        // The screen is named after the activity's local class name, and its payload records the
        // current orientation.
        cfg.put("configuration", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
        ECommerceScreen screen = new ECommerceScreen().setName(context.getLocalClassName()).setPayload(cfg);
        ECommerceReferrer ref = null;
        if (context.getIntent().hasExtra("referrer")) {
            String referrer = context.getIntent().getStringExtra("referrer");
            if (referrer != null) {
                // A referrer made only of digits is treated as a user id, so "42" becomes
                // "user-42".
                if (referrer.matches("\\d+"))
                    referrer = "user-" + referrer;
                ref = new ECommerceReferrer().setIdentifier(referrer).setScreen(screen);
            }
        }
        ArrayList<String> categoryList = null;
        if (shopContent!=null) {
            // Only the first subject group becomes the category path. The path stays null when no
            // content is given or the content has no subject groups.
            ArrayList<ArrayList<SubjectModel>> cats = shopContent.getSubjectStringForShopContentDetail();
            if (cats.size() > 0) {
                categoryList = new ArrayList<>();
                for (SubjectModel cat : cats.get(0))
                    categoryList.add(cat.subjectString);
            }
        }

        ArrayList<ECommerceCartItem> cartItems = new ArrayList<>();
        for (ShopProduct sp : products) {
            // do not add unsalable products in the cart
            if (!sp.isSalable()) continue;

            String productId = String.valueOf(sp.getProductId());
            ECommerceProduct product =
                    new ECommerceProduct(productId)
                            .setName(sp.getName() + ' ' + ProductFormatType.getFormatName(sp.getFormatId()));
            if (!StringUtils.isEmpty(promoCode))
                product.setPromocodes(Collections.singletonList(promoCode));
            product.setCategoriesPath(categoryList);

            // without a selected currency, prices are divided by ten
            double finalPrice = sp.getFinalPrice();
            // currency_id defaults to -1, so an unset preference also triggers the division: a
            // price of 50000 is reported as 5000.0 IRR.
            if (((SharedPreferences) AppSettings.getInstance().preferences).getInt("currency_id", -1) <= 0)
                finalPrice /= 10.0;
            ECommercePrice actualPrice = new ECommercePrice(new ECommerceAmount(finalPrice, "IRR"));
            product.setActualPrice(actualPrice);
            double price = sp.getPrice();
            if (((SharedPreferences) AppSettings.getInstance().preferences).getInt("currency_id", -1) <= 0)
                price /= 10.0;
            ECommercePrice originalPrice = new ECommercePrice(new ECommerceAmount(price, "IRR"));
            product.setOriginalPrice(originalPrice);

            long quantity = sp.getQuantity();
            // The cart item uses the final price and carries the referrer, which may be null.
            ECommerceCartItem cartItem = new ECommerceCartItem(product, actualPrice, quantity).setReferrer(ref);
            ECommerceEvent event;
            // Action 1 reports a product card view, 2 adds a cart item and 3 removes one, each
            // reported per product. Actions 4 and 5 only collect items for the single order
            // reported after the loop. Any other value reports nothing.
            switch (action - 1) {
                case 0:
                    event = ECommerceEvent.showProductCardEvent(product, screen);
                    break;
                case 1:
                    event = ECommerceEvent.addCartItemEvent(cartItem);
                    break;
                case 2:
                    event = ECommerceEvent.removeCartItemEvent(cartItem);
                    break;
                case 3:
                case 4:
                    event = null;
                    cartItems.add(cartItem);
                    break;
                default:
                    event = null;
            }
            if (event != null)
                YandexMetrica.reportECommerce(event);
        }
        // Only actions 4 and 5 fill cartItems: action 4 reports a checkout start and action 5 a
        // purchase, with the cart id as order id.
        if (cartItems.size()>0){
            String orderId = String.valueOf(cartId);
            ECommerceOrder order = new ECommerceOrder(orderId, cartItems);
            YandexMetrica.reportECommerce(action == 4 ? ECommerceEvent.beginCheckoutEvent(order) : ECommerceEvent.purchaseEvent(order));
        }
    }

    public static void reportRevenue(List<ShopProduct> products, int gateId, String data, String sig) {
        if (products==null || products.size()==0)
            return;
        // A receipt is built only when receipt data is given, and the same receipt is attached to
        // every product's revenue event.
        Revenue.Receipt r = null;
        if (!StringUtils.isEmpty(data))
            r = Revenue.Receipt.newBuilder().withData(data).withSignature(sig).build();
        for (ShopProduct sp : products) {
            if (!sp.isSalable()) continue;
            // The final price is reported as it is, without the currency_id division used for cart
            // events, and the gate id goes into the payload.
            YandexMetrica.reportRevenue(Revenue.newBuilder(sp.getFinalPrice(), Currency.getInstance("IRR"))
                    .withProductID(String.valueOf(sp.getProductId())).withQuantity(sp.getQuantity()).withReceipt(r)
                    .withPayload(StringUtils.format("{\"gateId\":{0}}", gateId)).build());
        }
    }
}
