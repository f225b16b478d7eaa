/*
 * Routes refresh, list-position and network-response callbacks to the object held in owner, with
 * data carrying the second object each callback needs. Refresh and position callbacks cast owner
 * and data directly and never consult type. Network callbacks branch on type: 7 fills a charge
 * dialog's bank choices, and any other value parses shop content and reports through the settings
 * context as a LoadCallback. The constructor must receive owner and data of the classes the chosen
 * callback casts to, or the cast fails when that callback fires.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import app.dialog.ChargeDialog
import app.dialog.MoreDialog
import app.library.ui.PositionCallback
import app.net.ApiResponseListener
import app.net.LoadCallback
import com.taldedor.player.AppSettings
import com.taldedor.player.PlayerApp
import com.taldedor.player.activity.fragment.DownloadStartTask
import com.taldedor.player.activity.fragment.ShopFragment
import com.taldedor.player.activity.fragment.ShopProductItem
import com.taldedor.player.data_access.structure.PaymentGate
import com.taldedor.player.data_access.structure.PaymentGateBanks
import com.taldedor.player.data_access.structure.ShopContent
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import ir.ac.samt.bookreader.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// One listener type serving several roles; "type" selects which one this instance plays.
class TaskListener : OnRefreshListener, PositionCallback, ApiResponseListener {

    /**
     * Selects the branch in requestCompleted and requestFailed: 7 means charge dialog, any other
     * value means shop content.
     */
    @JvmField
    val type: Int
    @JvmField
    var owner: Any? = null
    @JvmField
    var data: Any? = null

    constructor(type: Int, owner: Any?, data: Any?) {
        this.type = type
        this.owner = owner
        this.data = data
    }

    /**
     * Reloads the shop fragment with the View kept in data, then ends the pull-to-refresh
     * animation after a 1000 ms delay.
     */
    override fun onRefresh(layout: RefreshLayout) {
        val shopFragment=owner as ShopFragment
        shopFragment.loadOnce(data as View)
        shopFragment.refreshLayout.finishRefresh(1000)
    }
    /**
     * Position 0 runs a DownloadStartTask for the item with argument 1, and position 1 starts the
     * item's download directly; any other position leaves the dialog open.
     */
    override fun onPositionSelected(position: Int) {
        val morePositionDialog=data as MoreDialog
        if (position == 0) {
            DownloadStartTask(owner as ShopProductItem, 1).run()
            morePositionDialog.dismiss()
        } else if (position == 1) {
            (owner as ShopProductItem).startDownload()
            morePositionDialog.dismiss()
        }
    }





    override fun requestCompleted(response: JSONObject) {
        when (type) {
            7 -> {
                val dialog=owner as ChargeDialog
                // A missing msg or data key, or data that is not a JSON array, jumps to the outer
                // catch and skips the bank handling.
                try {
                    dialog.titleView.text = response.getString("msg")
                    // The data field holds a JSON array as a string, so it needs a second parse.
                    val jsonBanks = JSONArray(response.getString("data"))
                    val gate = data as PaymentGate
                    val list = ArrayList<PaymentGateBanks>()
                    if (jsonBanks.length() != 0) {
                        // A malformed entry stops the loop but keeps the banks already added, so
                        // the list may be partial.
                        try {
                            for (i in 0 until jsonBanks.length()) list.add(
                                PaymentGateBanks.parse(jsonBanks.getJSONObject(i), gate)
                            )
                        } catch (e: JSONException) {
                            e.message
                            e.fillInStackTrace()
                        }
                    }
                    // Zero banks closes the dialog with a message, one bank is selected without
                    // offering a choice, and two or more are listed for the user.
                    if (list.size < 1) {
                        PlayerApp.showToast(1, dialog.context.getString(R.string.payment_lbl_payment_gateway_bank_not_found))
                        dialog.dismiss()
                    } else if (list.size == 1) {
                        dialog.selectedBank = list[0]
                    } else ChargeDialog.populateBanks(dialog, list)
                } catch (e: JSONException) {
                    e.message
                    e.fillInStackTrace()
                }
            }
            else -> {
                // Non-7 types expect owner to be AppSettings whose context implements
                // LoadCallback.
                val content = data as ShopContent
                val settings=(owner as AppSettings)
                try {
                    // A parse failure reports onError instead of onSuccess to the same callback.
                    content.parseOwnData(JSONObject(response.getString("data")))
                    (settings.context as LoadCallback).onSuccess(content)
                } catch (e: JSONException) {
                    (settings.context as LoadCallback).onError(e.localizedMessage)
                }
            }
        }
    }

    /**
     * For type 7 the message goes to the dialog title and a toast, and the gateway views are
     * cleared; otherwise it goes to the settings context's LoadCallback.
     */
    override fun requestFailed(code: Int, message: String) {
        when (type) {
            7 -> {
                val dialog=owner as ChargeDialog
                dialog.titleView.text = message
                PlayerApp.showToast(Toast.LENGTH_SHORT, message)
                dialog.gateGroup.removeAllViewsInLayout()
            }
            else -> (((owner as AppSettings)).context as LoadCallback).onError(message)
        }
    }
}
