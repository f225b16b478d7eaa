/*
 * Charges the user's account through an in-app purchase from an external billing service, then
 * reports the purchase to the server. onCreate either shows HTML passed in the intent or builds a
 * placeholder page and calls choosePriceAndPurchase. That method rounds the requested price up to
 * a 2500-step tier, sets chargePrice and the static chargeSku, and either asks the user to confirm
 * or calls purchase directly on an exact match. purchase goes through ensureBillingReady, which
 * creates and binds iabHelper on first use before running its task. The purchase comes back
 * through onActivityResult with request code 1434, where it is parsed and checked, and a matching
 * sku is posted by startCharge; onDestroy unbinds and disposes the helper.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import billing.BillingServiceConnection;
import billing.InAppBillingHelper;
import billing.Purchase;
import hashing.UrlHasher;
import app.callbacks.BillingReadyCallback;
import app.callbacks.ListenerWrapper;
import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.droid4you.util.cropimage.ActivityCallback;
import app.dialog.MessageDialog;
import app.tasks.TaskRunnable;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatewayActivity extends AvaaActivity {
  public WebView              webView;
  public ImageView            backButton;
  /**
   * Charge tiers filled in onCreate: 2500, 5000, 7500 … up to 2000 × 2500 = 5,000,000, ascending,
   * which the linear search in choosePriceAndPurchase relies on.
   */
  public int[]                priceSteps;
  /**
   * Read from the "invoiceId" extra, default 0; startCharge sends it as sell_group_id only when it
   * is positive.
   */
  public long                 invoiceId;
  public int                  gateId;
  public double               requestedPrice;
  /**
   * Tier price actually charged, which can be higher than requestedPrice when the request falls
   * between tiers or is capped when it is above the last tier.
   */
  public double               chargePrice;
  /**
   * Null until ensureBillingReady creates it; set back to null in onDestroy and when no billing
   * service can be bound, so the next ensureBillingReady call builds a fresh helper.
   */
  public InAppBillingHelper   iabHelper;
  public ImageView            loadingImage;
  public TextView             urlTextView;
  /**
   * Static, so every instance shares it; choosePriceAndPurchase overwrites it with "Charge" plus
   * the tier, and onActivityResult forwards a purchase to startCharge only when its sku equals
   * this value.
   */
  public static String        chargeSku      = "Charge100";

  /**
   * Posts the finished purchase to html/charge with gate, price, sku, purchase token, original
   * JSON and signature; the reply goes to a ListenerWrapper built around the activity and
   * purchase, and the wait dialog is handed to ApiClient. gateId, chargePrice and invoiceId are
   * read from the activity, so choosePriceAndPurchase must have run first on that activity.
   */
  public static void startCharge(PaymentGatewayActivity activity, Purchase purchase) {
    ListenerWrapper waitDialog = PlayerApp.createWaitDialog(activity);
    int gateId = activity.gateId;
    double chargePrice = activity.chargePrice;
    long invoiceId = activity.invoiceId;
    ListenerWrapper listener = new ListenerWrapper(activity, purchase, 3);
    ArrayList url = android.support.v4.media.a_2.x("1", "html/charge");
    try {
      JSONObject jsonRequest = new JSONObject();
      jsonRequest.put("gate_id", gateId);
      jsonRequest.put("price", chargePrice);
      JSONObject jsonData = new JSONObject();
      jsonRequest.put("data", jsonData);
      jsonData.put("sku", purchase.sku);
      jsonData.put("purchase_token", purchase.purchaseToken);
      jsonData.put("original_json", purchase.originalJson);
      jsonData.put("signature", purchase.signature);
      // Zero is the extra's default and means no invoice, so the sell_group_id key is left out of
      // the request.
      if (invoiceId > 0L) {
        jsonRequest.put("sell_group_id", invoiceId);
      }
      jsonRequest.put("shop_id", AppSettings.getInstance().getShopId());
      HashMap headers = null;
      ApiClient.post(waitDialog, url, jsonRequest, headers, listener);
    }
    catch (JSONException e) {
      e.getMessage();
      e.fillInStackTrace();
      Handler handler = PlayerApp.mainHandler;
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1434) {
      InAppBillingHelper billingHelper = iabHelper;
      // With no helper yet, the same result is wrapped in an ActivityResultRunnable and replayed
      // once ensureBillingReady has a helper in place.
      if (billingHelper == null) {
        Runnable runnable = new ActivityResultRunnable(this, requestCode, resultCode, data);
        ensureBillingReady(runnable);
        return;
      }
      int responseCode = 0;
      // A result whose request code differs from the one stored in the helper is dropped without a
      // message.
      if (requestCode == billingHelper.requestCode) {
        billingHelper.checkNotDisposed();
        billingHelper.checkSetupDone("handleActivityResult");
        billingHelper.flagEndAsync();
        // Each failure branch below ends the same way: a long unsuccessful-purchase toast,
        // RESULT_CANCELED and finish on the activity that owns the helper's purchase listener;
        // with no listener set, the branch only logs.
        if (data == null) {
          InAppBillingHelper.logError("Null data in IAB activity result.");
          InAppBillingHelper.getResponseDesc(-1002);
          ActivityCallback callback = billingHelper.purchaseListener;
          if (callback != null) {
            PaymentGatewayActivity activity = (PaymentGatewayActivity) callback.owner;
            PlayerApp.showLongToast(R.string.payment_msg_unsuccessful_buy);
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
          }
          return;
        }
        // RESPONSE_CODE may be missing (responseCode stays 0, treated as OK), an Integer or a Long
        // narrowed to int; any other type throws a RuntimeException.
        Object purchase = data.getExtras().get("RESPONSE_CODE");
        if (purchase == null) {
          InAppBillingHelper.logError("Intent with no response code, assuming OK (known issue)");
        }
        else if (purchase instanceof Integer) {
          responseCode = ((Integer) purchase).intValue();
        }
        else if (purchase instanceof Long) {
          responseCode = (int) ((Long) purchase).longValue();
        }
        else {
          InAppBillingHelper.logError("Unexpected type for intent response code.");
          InAppBillingHelper.logError(purchase.getClass().getName());
          throw new RuntimeException("Unexpected type for intent response code: ".concat(purchase.getClass().getName()));
        }
        String str1 = data.getStringExtra("INAPP_PURCHASE_DATA");
        String str2 = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Success needs both RESULT_OK (-1) and response code 0; purchase data and signature must
        // then both be present.
        if (resultCode == -1 && responseCode == 0) {
          Objects.toString(data.getExtras());
          String extraData = billingHelper.itemType;
          if (str1 == null || str2 == null) {
            InAppBillingHelper.logError("BUG: either purchaseData or dataSignature is null.");
            data.getExtras().toString();
            InAppBillingHelper.getResponseDesc(-1008);
            ActivityCallback callback = billingHelper.purchaseListener;
            if (callback != null) {
              PaymentGatewayActivity activity = (PaymentGatewayActivity) callback.owner;
              PlayerApp.showLongToast(R.string.payment_msg_unsuccessful_buy);
              activity.setResult(Activity.RESULT_CANCELED);
              activity.finish();
            }
            return;
          }
          Purchase purchase1;
          try {
            // Purchase is built from the helper's item type and the purchase JSON; malformed JSON
            // lands in the JSONException branch below.
            purchase1 = new Purchase(extraData, str1, str2);
            String sku = purchase1.sku;
            // Mode 5 skips the signature check
            if (billingHelper.billingMode != 5 && !UrlHasher.verifyPurchase(billingHelper.signatureBase64, str1, str2)) {
              InAppBillingHelper.logError("Purchase signature verification FAILED for sku " + sku);
              String purchaseString = "Signature verification failed for sku " + sku;
              if (purchaseString != null && purchaseString.trim().length() != 0) {
                InAppBillingHelper.getResponseDesc(-1003);
              }
              else {
                InAppBillingHelper.getResponseDesc(-1003);
              }
              ActivityCallback callback = billingHelper.purchaseListener;
              if (callback != null) {
                PaymentGatewayActivity activity = (PaymentGatewayActivity) callback.owner;
                PlayerApp.showLongToast(R.string.payment_msg_unsuccessful_buy);
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
              }
              return;
            }
          }
          catch (JSONException e) {
            InAppBillingHelper.logError("Failed to parse purchase data.");
            e.printStackTrace();
            InAppBillingHelper.getResponseDesc(-1002);
            ActivityCallback callback = billingHelper.purchaseListener;
            if (callback != null) {
              PaymentGatewayActivity activity = (PaymentGatewayActivity) callback.owner;
              PlayerApp.showLongToast(R.string.payment_msg_unsuccessful_buy);
              activity.setResult(Activity.RESULT_CANCELED);
              activity.finish();
            }
            return;
          }
          // Only a purchase whose sku equals the current chargeSku is sent on to startCharge; any
          // other sku returns without a toast and without finishing the activity.
          ActivityCallback callback = billingHelper.purchaseListener;
          if (callback != null) {
            InAppBillingHelper.getResponseDesc(0);
            PaymentGatewayActivity activity = (PaymentGatewayActivity) callback.owner;
            if (purchase1.sku.equals(chargeSku)) {
              startCharge(activity, purchase1);
            }
          }
          return;
        }
        // RESULT_OK with a nonzero response code means the billing service reported a failure for
        // the purchase.
        if (resultCode == -1) {
          InAppBillingHelper.getResponseDesc(responseCode);
          ActivityCallback callback = billingHelper.purchaseListener;
          if (callback != null) {
            InAppBillingHelper.getResponseDesc(responseCode);
            PaymentGatewayActivity activity = (PaymentGatewayActivity) callback.owner;
            if (responseCode == 0) {
              throw null;
            }
            PlayerApp.showLongToast(R.string.payment_msg_unsuccessful_buy);
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
          }
        }
        else if (resultCode == 0) {
          InAppBillingHelper.getResponseDesc(responseCode);
          InAppBillingHelper.getResponseDesc(-1005);
          ActivityCallback callback = billingHelper.purchaseListener;
          if (callback != null) {
            PaymentGatewayActivity activity = (PaymentGatewayActivity) callback.owner;
            PlayerApp.showLongToast(R.string.payment_msg_unsuccessful_buy);
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
          }
        }
        else {
          InAppBillingHelper.logError(
              "Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + InAppBillingHelper.getResponseDesc(responseCode));
          InAppBillingHelper.getResponseDesc(-1006);
          ActivityCallback callback = billingHelper.purchaseListener;
          if (callback != null) {
            PaymentGatewayActivity activity = (PaymentGatewayActivity) callback.owner;
            PlayerApp.showLongToast(R.string.payment_msg_unsuccessful_buy);
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
          }
        }
      }
    }
    else if (requestCode == 4798) {
      choosePriceAndPurchase();
    }
  }

  public final ActivityCallback activityCallback = new ActivityCallback(this, 22);

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    String htmlText;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_profile_banks_portal);
    backButton = findViewById(R.id.btnBack);
    if (AppSettings.getInstance().isCustomLanguageGroup())
      backButton.setRotation(180.0F);
    // Must run before choosePriceAndPurchase, which is called later in this method and searches
    // this table.
    priceSteps = new int[2000];
    for (int i = 0; i < 2000; i++)
      priceSteps[i] = (i + 1) * 2500;
    AppSettings.getInstance();
    urlTextView = findViewById(R.id.urlTextView);
    webView = findViewById(R.id.wvBanksPortal);
    loadingImage = findViewById(R.id.imgLoading);
    // With html_text the given page is shown as is and no purchase starts from here.
    if (getIntent().hasExtra("html_text")) {
      htmlText = getIntent().getStringExtra("html_text");
      getIntent().getStringExtra("success_url");
      getIntent().getStringExtra("failed_url");
    }
    else {
      String payByMarketMsgText;
      StringBuilder sb = new StringBuilder("<html>");
      sb.append("<HEAD><style type='text/css'>");
      sb.append("@font-face {font-family: myFont; src: url('adobe.ttf')}</style></HEAD>");
      sb.append("<body style='direction: rtl; font-family: myFont; font-size: 14pt; padding: 0 0 20px 0; text-align: center;'>");
      sb.append("<div style='width:270px;height:70px;position:absolute;left:50%;top:50%;margin:-35px 0 0 -135px;'>");
      sb.append("<p>");
      if (!StringUtils.isEmpty(""))
        payByMarketMsgText = StringUtils.formatResourcePairs(new String[] { "" }, R.string.payment_msg_pay_by_market);
      else
        payByMarketMsgText = "";
      sb.append(payByMarketMsgText);
      sb.append("</p>");
      sb.append("</div></body></html>");
      htmlText = sb.toString();
      choosePriceAndPurchase();
    }
    webView.setWebChromeClient(new PaymentWebChromeClient(this));
    webView.setWebViewClient(new ActivityWebViewClient(this, 0));
    htmlText = PersianUtils.reshapeText(htmlText);
    WebSettings settings = webView.getSettings();
    settings.setDefaultTextEncodingName("utf-8");
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    settings.setJavaScriptEnabled(true);
    settings.setLoadsImagesAutomatically(true);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(false);
    webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", "");
    // Icon database files are kept in the app's private "icons" directory.
    WebIconDatabase.getInstance().open(getDir("icons", 0).getPath());
    PersianUtils.applyFontToActivity(this, "IRANSansMobile.ttf");
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    InAppBillingHelper billingHelper = iabHelper;
    if (billingHelper != null) {
      billingHelper.setupDone = false;
      BillingServiceConnection connection = billingHelper.serviceConnection;
      if (connection != null) {
        Context context = billingHelper.context;
        if (context != null) {
          context.unbindService(connection);
        }
      }
      billingHelper.disposed = true;
      billingHelper.context = null;
      billingHelper.serviceConnection = null;
      billingHelper.service = null;
      billingHelper.purchaseListener = null;
    }
    iabHelper = null;
  }

  /**
   * Shows a non-cancelable wait dialog, then runs a TaskRunnable holding that dialog once billing
   * is ready; choosePriceAndPurchase calls it with a null view.
   */
  public void purchase(View paramView) {
    ProgressDialog dialog = new ProgressDialog(this);
    dialog.setProgressStyle(0);
    dialog.setMessage(getString(R.string.public_msg_wait));
    dialog.setCancelable(false);
    dialog.show();
    Runnable localRunnable = new TaskRunnable(4, this, dialog);
    ensureBillingReady(localRunnable);
  }

  /**
   * Without a helper the activity finishes with result 0 (RESULT_CANCELED). Otherwise the helper
   * is checked, marked busy with "consume", and a task built from it, a one-item list, a
   * ForwardingCallback and a Handler runs on a new thread. The Handler is created here, on the
   * calling thread.
   */
  public final void consumePurchase(Purchase paramInventory) {
    if (this.iabHelper == null) {
      setResult(0);
      finish();
      return;
    }
    ForwardingCallback callback = new ForwardingCallback(this, 0);
    this.iabHelper.checkNotDisposed();
    this.iabHelper.checkSetupDone("consume");
    ArrayList purchases = new ArrayList();
    purchases.add(paramInventory);
    Handler handler = new Handler();
    this.iabHelper.flagStartAsync("consume");
    androidx.appcompat.view.menu.f_2 consumeTask = new androidx.appcompat.view.menu.f_2(this.iabHelper, purchases, callback, handler, 2);
    Thread thread = new Thread(consumeTask);
    thread.start();
  }

  /**
   * Finds the first tier at or above the requested price. For example, 7000 stops at index 2
   * (7500), giving chargePrice 7500, sku Charge7500 and a nearest-price dialog showing the 500
   * difference. 5000 matches exactly and purchases at once; a missing price (0) gets the 2500 tier
   * through the dialog; anything above 5,000,000 runs off the table and is capped at the last tier
   * with an out-of-range dialog.
   */
  public final void choosePriceAndPurchase() {
    this.invoiceId = getIntent().getLongExtra("invoiceId", 0L);
    this.gateId = getIntent().getIntExtra("gateId", 0);
    this.requestedPrice = getIntent().getDoubleExtra("price", 0.0D);
    int i = 0;
    while (i < this.priceSteps.length && this.requestedPrice > this.priceSteps[i])
      i++;
    if (i == this.priceSteps.length) {
      this.chargePrice = this.priceSteps[i - 1];
      this.chargeSku = "Charge" + this.priceSteps[i - 1];
      String str1 = StringUtils.formatResource(R.string.payment_msg_bazaar_out_of_price, PersianUtils.formatPrice(this.chargePrice, true));
      MessageDialog messageDialog = new MessageDialog(this, "", str1);
      messageDialog.setButtonFromResource(-1, R.string.public_lbl_confirm, new PaymentDialogClickListener(this, messageDialog, 0));
      messageDialog.setButtonFromResource(-2, R.string.public_lbl_cancel,
          new PaymentDialogClickListener(this, messageDialog, 1));
      messageDialog.showRegular();
    }
    else if (this.requestedPrice != this.priceSteps[i]) {
      this.chargePrice = this.priceSteps[i];
      this.chargeSku = "Charge" + this.priceSteps[i];
      String str1 = StringUtils.formatResource(R.string.payment_msg_bazaar_nearest_price, PersianUtils.formatPrice(this.chargePrice, true),
          PersianUtils.formatPrice(this.chargePrice - this.requestedPrice, true));
      MessageDialog messageDialog = new MessageDialog(this, "", str1);
      messageDialog.setButtonFromResource(-1, R.string.public_lbl_confirm, new PaymentPurchaseClickListener(this, messageDialog));
      messageDialog.setButtonFromResource(-2, R.string.public_lbl_cancel, new PaymentCancelClickListener(this, messageDialog));
      messageDialog.showRegular();
    }
    else {
      this.chargePrice = this.requestedPrice;
      // requestedPrice equals a tier here, so it is a whole number and the int cast yields the
      // same sku form as the other branches.
      this.chargeSku = "Charge" + (int) this.requestedPrice;
      purchase(null);
    }
  }

  /**
   * Runs the task at once when a helper exists. Otherwise it creates a helper, stores it, and
   * binds the billing service with a BillingReadyCallback built from this activity and the task.
   * If no service resolves or binding throws, iabHelper is cleared and the task still runs, so
   * callers must handle a null helper, as consumePurchase does.
   */
  public final void ensureBillingReady(Runnable paramRunnable) {
    InAppBillingHelper localIabHelper;
    if (this.iabHelper != null) {
      paramRunnable.run();
      return;
    }
    localIabHelper = new InAppBillingHelper();
    localIabHelper.setupDone = false;
    localIabHelper.disposed = false;
    localIabHelper.subscriptionsSupported = false;
    localIabHelper.asyncInProgress = false;
    localIabHelper.asyncOperation = "";
    localIabHelper.signatureBase64 = null;
    localIabHelper.context = getApplicationContext();
    localIabHelper.signatureBase64 = "YOUR_BAZAAR_RSA_PUBLIC_KEY";
    // Stored before binding, so a second call during setup runs its task straight away instead of
    // binding again.
    this.iabHelper = localIabHelper;
    BillingReadyCallback callback = new BillingReadyCallback(this, paramRunnable, 3);
    localIabHelper.billingMode = 2;
    localIabHelper.checkNotDisposed();
    if (localIabHelper.setupDone)
      throw new IllegalStateException("IAB helper is already set up.");
    localIabHelper.serviceConnection = new BillingServiceConnection(localIabHelper, callback);
    try {
      Intent intent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
      intent.setPackage("com.farsitel.bazaar");
      PackageManager packageManager = localIabHelper.context.getPackageManager();
      // The bind is attempted only when the intent resolves to a service, so a device without that
      // billing app falls through to the failure path below.
      List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
      if (list != null && !list.isEmpty()) {
        // Flag 1 is Context.BIND_AUTO_CREATE.
        localIabHelper.context.bindService(intent, localIabHelper.serviceConnection, 1);
        return;
      }
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
    InAppBillingHelper.getResponseDesc(3);
    ((PaymentGatewayActivity) callback.target).iabHelper = null;
    ((Runnable) callback.action).run();
  }

}
