/*
 * Runs one of two billing steps, chosen by the kind fixed in the constructor. Kind 2 queries the
 * inventory through the billing helper, ends its async flag and, unless the helper was disposed,
 * posts a kind 1 runnable carrying the result and inventory to a handler. Kind 1 dismisses the
 * listener's progress dialog. It then shows a login dialog on failure, hands an existing charge
 * purchase on, or launches a new purchase flow. The no-argument constructor gives kind 0, which
 * matches no case, so run does nothing.
 */
package font.loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.PaymentCancelClickListener2;
import com.taldedor.player.activity.PaymentPurchaseClickListener;
import com.taldedor.player.activity.PaymentGatewayActivity;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;

import com.droid4you.util.cropimage.ActivityCallback;

import ir.ac.samt.bookreader.R;

import java.util.HashMap;

import app.callbacks.TaskListener;
import app.dialog.MessageDialog;
import billing.IabResult;
import billing.InAppBillingHelper;
import billing.Inventory;
import billing.Purchase;
import vending.BillingService;

import util.IabException;

public final class CallbackRunnable implements Runnable {
  /**
   * Meaning depends on kind: for kind 1 it is the query result, for kind 2 the TaskListener that
   * the posted kind 1 step later reads back.
   */
  public Object task;
  public Object argument;
  public Object target;
  /**
   * Set once per constructor and switched on by run.
   */
  public final int kind;

  @Override
  public final void run() {
    switch (kind) {
      case 1: {
        // target is the kind 2 runnable that posted this one, so its task is the listener handed
        // to that runnable.
        TaskListener listener = (TaskListener) ((CallbackRunnable) target).task;
        IabResult setupResult = (IabResult) task;
        Inventory purchases = (Inventory) argument;
        PaymentGatewayActivity gateway = (PaymentGatewayActivity) listener.owner;
        ((ProgressDialog) listener.data).dismiss();
        // A non-zero code means the query failed; the dialog offers login or cancel, and no
        // purchase flow starts.
        if (setupResult.code != 0) {
          MessageDialog errDlg = new MessageDialog(gateway, gateway.getString(R.string.profile_lbl_login_titlle), StringUtils.formatResourcePairs(new String[]{""}, R.string.profile_msg_market_login));
          errDlg.setButtonFromResource(-1, R.string.profile_lbl_login, new PaymentPurchaseClickListener(gateway, errDlg));
          errDlg.setButtonFromResource(-2, R.string.public_lbl_cancel, new PaymentCancelClickListener2(listener, errDlg));
          errDlg.showRegular();
          return;
        }

        // If the inventory already holds a purchase for the charge SKU, it goes to startCharge and
        // no new flow starts.
        if (((HashMap) purchases.purchases).containsKey(PaymentGatewayActivity.chargeSku)) {
          Purchase oldPurchase = (Purchase) ((HashMap) purchases.purchases).get(PaymentGatewayActivity.chargeSku);
          PaymentGatewayActivity.startCharge(gateway, oldPurchase);
          PlayerApp.showLongToast(R.string.payment_err_used_credit);
          return;
        }
        InAppBillingHelper helper = gateway.iabHelper;
        String sku = PaymentGatewayActivity.chargeSku;
        ActivityCallback callback = gateway.activityCallback;
        // The user id is sent as the payload of the purchase.
        String payload = UserSession.getUserId();
        // The helper must be live and set up before flagStartAsync marks it busy for the purchase
        // flow.
        helper.checkNotDisposed();
        helper.checkSetupDone("launchPurchaseFlow");
        helper.flagStartAsync("launchPurchaseFlow");
        try {
          // The service tells whether the newer purchase intent is supported.
          Bundle config = ((BillingService) helper.service).getPurchaseConfig();
          if (config != null && config.getBoolean("INTENT_V2_SUPPORT")) {
            helper.launchPurchaseFlowV2(gateway, sku, callback, payload);
          } else {
            helper.launchPurchaseFlowV1(gateway, sku, callback, payload);
          }
        } catch (IntentSender.SendIntentException ex) {
          // When the intent cannot be sent, the helper is disposed, and if a callback exists, its
          // owning activity shows a failure toast and finishes with result 0.
          InAppBillingHelper.logError("SendIntentException while launching purchase flow for sku " + sku);
          ex.printStackTrace();
          helper.dispose();
          InAppBillingHelper.describeResponse(-1004);
          if (callback != null) {
            Activity activity = (PaymentGatewayActivity) callback.owner;
            PlayerApp.showLongToast(R.string.payment_msg_unsuccessful_buy);
            activity.setResult(0);
            activity.finish();
          }
        } catch (RemoteException ex) {
          // Same handling for a RemoteException; only the logged text and the described response
          // code differ, -1001 instead of -1004.
          InAppBillingHelper.logError("RemoteException while launching purchase flow for sku " + sku);
          ex.printStackTrace();
          helper.dispose();
          InAppBillingHelper.describeResponse(-1001);
          if (callback != null) {
            Activity activity = (PaymentGatewayActivity) callback.owner;
            PlayerApp.showLongToast(R.string.payment_msg_unsuccessful_buy);
            activity.setResult(0);
            activity.finish();
          }
        }
        break;
      }
      case 2: {
        InAppBillingHelper thiz = (InAppBillingHelper) argument;
        Handler listener = (Handler) target;
        // The result starts as success and is replaced only by an IabException's result; any other
        // exception ends run without clearing the async flag or posting.
        IabResult result = new IabResult(0, "Inventory refresh successful.");
        Inventory inv = null;
        try {
          inv = thiz.queryInventory();
        } catch (IabException ex) {
          result = ex.result;
        } catch (Exception ignore2) {
          return;
        }
        // The flag is cleared before posting; the posted kind 1 step sets it again through
        // flagStartAsync.
        thiz.flagEndAsync();
        // Once the helper is disposed, nothing is posted.
        if (!thiz.disposed)
          listener.post(new CallbackRunnable(this, result, inv));
        break;
      }
    }
  }

  public CallbackRunnable() {
    kind = 0;
  }

  /**
   * Built by the kind 2 step, with itself as data, so run can reach its listener.
   */
  public CallbackRunnable(CallbackRunnable data, IabResult task, Inventory argument) {
    kind = 1;
    this.target = data;
    this.task = task;
    this.argument = argument;
  }

  /**
   * Argument order differs from field use: the helper is stored in argument and the handler in
   * target.
   */
  public CallbackRunnable(InAppBillingHelper data, TaskListener task, Handler argument) {
    kind = 2;
    this.argument = data;
    this.task = task;
    this.target = argument;
  }
}
