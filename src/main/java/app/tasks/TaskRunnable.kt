/*
 * Picks one small UI or background job by an integer type code and casts target and arg to the
 * types that job expects, so a wrong pairing fails with a ClassCastException at run time. The
 * codes handled are 0, 3, 4, 15, 16, 18 and 19, and any other code does nothing. Each job uses
 * only the objects passed in, and no state is kept between runs.
 */
package app.tasks

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.widget.Toast
import androidx.core.provider.FontsContractCompat
import androidx.work.impl.StartStopToken
import font.loader.CallbackRunnable
import billing.InAppBillingHelper
import app.callbacks.TaskListener
import app.dialog.MessageDialog
import app.library.ui.DismissClickListener2
import app.library.ui.DownloadDeleteClickListener
import app.library.ui.DownloadsAdapter
import app.reader.PageContent
import app.reader.highlight.ReadPageView
import com.taldedor.player.AppSettings
import com.taldedor.player.PlayerApp
import com.taldedor.player.activity.HomeActivity
import com.taldedor.player.activity.PaymentGatewayActivity
import com.taldedor.player.activity.UriResultCallback
import com.taldedor.player.data_access.structure.Download
import com.taldedor.player.utils.AppUtils
import com.taldedor.player.utils.PersianUtils
import com.taldedor.player.utils.StringUtils
import com.taldedor.player.utils.TextFlag
import com.droid4you.util.cropimage.ActivityCallback
import ir.ac.samt.bookreader.R
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.min

/**
 * Runs one of several small tasks, picked by [type], on [target] with [arg].
 */
class TaskRunnable(@JvmField val type: Int, @JvmField val target: Any, @JvmField val arg: Any) : Runnable {
    override fun run() {
        when (type) {
            // Hands an already loaded typeface to the font request callback.
            0 -> {
                val listener = target as FontsContractCompat.FontRequestCallback
                val tf = arg as Typeface
                listener.onTypefaceRetrieved(tf)
            }
            3 -> {
                val home = target as HomeActivity
                val prefs = arg as AppSettings
                // The stored time defaults to 0, so on a first run the check below passes at once.
                val lastNotify = (prefs.preferences as SharedPreferences).getLong("last_alert_time", 0L)
                val currentDate = Calendar.getInstance().timeInMillis
                // 86400000 ms is 24 hours, so the prompt is shown at most once a day, and only on
                // Android 13 and later, where posting notifications needs a runtime grant.
                if (currentDate - lastNotify > 86400000L) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!AppUtils.isPermissionGranted("android.permission.POST_NOTIFICATIONS")) {
                            AppUtils.requestPermissions(home, ArrayList(listOf(TextFlag("android.permission.POST_NOTIFICATIONS", false))), ActivityCallback(home, 18))
                            // The timestamp is saved only when a request is actually made, so an
                            // already granted permission never updates it.
                            prefs.putPreference(Calendar.getInstance().timeInMillis, "last_alert_time")
                        }
                    }
                }
            }
            4 -> {
                val act = target as PaymentGatewayActivity
                val progressDialog = arg as ProgressDialog
                val iabHelper: InAppBillingHelper? = act.iabHelper
                // Without a billing helper the payment cannot go on, so the activity explains why
                // and then finishes.
                if (iabHelper == null) {
                    progressDialog.dismiss()
                    val pm = act.packageManager
                    var marketInstalled = true
                    // A NameNotFoundException here means the market app is not installed. The user
                    // is told this and sent to its website in a browser instead.
                    try {
                        pm.getPackageInfo("com.farsitel.bazaar", PackageManager.GET_ACTIVITIES)
                    } catch (e: PackageManager.NameNotFoundException) {
                        marketInstalled = false
                        PlayerApp.showToast(Toast.LENGTH_LONG, StringUtils.formatResourcePairs(arrayOf(""), R.string.player_err_market_not_installed))
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://cafebazaar.ir"))
                        try {
                            act.startActivity(browserIntent)
                        } catch (ex: Exception) {
                            PlayerApp.showToast(Toast.LENGTH_LONG, act.getString(R.string.payment_lbl_error_description) + ": " + ex.message)
                        }
                    }
                    // The market app's payment permission is checked only when the app exists, and
                    // a missing grant is reported in a dialog.
                    if (marketInstalled && act.checkCallingOrSelfPermission("com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR") != PackageManager.PERMISSION_GRANTED) {
                        PlayerApp.showConfirmDialog(act, null, StringUtils.formatResourcePairs(arrayOf(""), R.string.payment_err_pay_by_market_denied))
                    }
                    // Every path without a helper ends the activity with RESULT_CANCELED.
                    act.setResult(Activity.RESULT_CANCELED)
                    act.finish()
                } else {
                    val listener = TaskListener(3, act, progressDialog)
                    // This Handler is bound to the calling thread's looper and is passed to the
                    // background runnable together with the listener.
                    val handler = Handler()
                    // The helper's state checks and its async flag are done on this thread before
                    // the inventory query starts on a new thread.
                    iabHelper.checkNotDisposed()
                    iabHelper.checkSetupDone("queryInventory")
                    iabHelper.flagStartAsync("refresh inventory")
                    Thread(CallbackRunnable(iabHelper, listener, handler)).start()
                }
            }
            15 -> {
                val view = target as ReadPageView
                val callback = arg as PageContent
                // The view may have moved to other content since this job was queued, so a stale
                // job skips rendering.
                if (view.content === callback) {
                    var bmp: Bitmap? = null
                    synchronized("TALDEDOR_TALDEDOR_VIEW") {
                        val ratioW = AppUtils.getScreenWidth().toFloat() / callback.width
                        val ratioH = AppUtils.getScreenHeight().toFloat() / callback.height
                        // The scale fits the page on the screen and is capped at 1, so a page is
                        // never enlarged. For example, a 2160x3000 page on a 1080x1920 screen
                        // gives ratioW 0.5, ratioH 0.64, ratio 0.5 and width 1080.
                        val ratio = min(min(ratioW, ratioH), 1.0f)
                        val width = (callback.width * ratio).toInt()
                        try {
                            bmp = callback.renderPage(width)
                        } catch (ignored: OutOfMemoryError) {
                            // the page stays without a bitmap when memory runs out
                        }
                    }
                    val page = bmp
                    // The content is checked again because it can change while the page renders. A
                    // failed render leaves page null, and then nothing is cached.
                    if (view.content === callback && page != null) {
                        synchronized("") {
                            view.cropBlankEdges(page)
                            // The bitmap is passed to the view first and then cached under the
                            // page index.
                            ReadPageView.bitmapCache.put(page, callback.pageIndex)
                        }
                    }
                }
            }
            16 -> {
                val adapter = target as DownloadsAdapter
                val download = arg as Download
                // Asks for confirmation first. Only the Yes listener gets the adapter and the
                // download, while No only dismisses the dialog.
                val dialog = MessageDialog(adapter.activity, PersianUtils.getShapedResourceText(R.string.public_lbl_notice), PersianUtils.getShapedResourceText(R.string.delete_item))
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, PersianUtils.getShapedResourceText(R.string.public_lbl_yes), DownloadDeleteClickListener(adapter, download, dialog))
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, PersianUtils.getShapedResourceText(R.string.public_lbl_no), DismissClickListener2(dialog))
                dialog.showRegular()
            }
            18 -> {
                // The request timed out: its work is stopped.
                val callback = target as UriResultCallback
                val token = arg as StartStopToken
                // A null launcher means there is no work to stop.
                callback.launcher?.stopWork(token)
            }
            19 -> {
                val intent = target as Intent
                val context = arg as Context
                // setFlags replaces any flags already set on the intent, unlike addFlags.
                intent.putExtra("dialogMode", true)
                intent.setFlags(339738624)
                context.startActivity(intent)
            }
        }
    }
}
