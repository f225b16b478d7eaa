/*
 * Acts as one adapter object for many listener interfaces; the integer id, fixed at construction,
 * decides which owner type instance must hold and which branch each callback runs. Network results
 * arrive through requestCompleted and requestFailed, which update comment paging, login code
 * steps, profile credit, profile settings, filters or a product sync request. onMessage and
 * onError show toasts and may restart a shelf screen or open login, while start and stop toggle
 * loading indicators or a progress dialog. Other ids wrap a ContentProviderClient for queries, a
 * DrawerLayout for an accessibility close command, or ViewModel initializers for the factory.
 * Every branch casts instance without a check, so each id must be built with its matching owner.
 */
package com.taldedor.player.activity.fragment

import android.app.Activity
import android.app.Dialog
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.view.Window
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.ViewModelInitializer

import com.taldedor.player.PlayerApp
import com.taldedor.player.activity.DismissListener
import com.taldedor.player.activity.HomeActivity
import com.taldedor.player.activity.LoginActivity
import com.taldedor.player.data_access.structure.CreditModel
import com.taldedor.player.utils.PersianUtils
import com.taldedor.player.utils.StartStopListener
import com.taldedor.player.utils.UserSession
import com.taldedor.player.widget.LocalImportTask
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.profile.Attribute
import com.yandex.metrica.profile.GenderAttribute
import com.yandex.metrica.profile.UserProfile

import app.library.ui.ShelfAdapter
import app.library.ui.LoadingView

import app.dialog.FilterDialog2
import app.dialog.ProgressViewsDialog
import app.dialog.ProfileSettingsDialog
import app.net.ApiResponseListener

import app.listener.StatusListener
import app.dialog.DeleteCallback
import app.callbacks.AppDatabase
import sync.ProductSyncRequest
import com.taldedor.player.data_access.structure.FilterData
import filter.FilterStore
import ir.ac.samt.bookreader.R

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.net.HttpURLConnection
import java.util.regex.Matcher

// One class serving many callbacks; [id] selects which one an instance acts as.
class RequestHandler : DeleteCallback, StatusListener, ApiResponseListener, StartStopListener,
    AccessibilityViewCommand, ViewModelProvider.Factory {
    /**
     * Branch selector: callbacks compare it in a when, and an id not listed in a callback falls to
     * that callback's else branch.
     */
    val id: Int
    /**
     * Exposed as a plain Java field; the constructors set it and nothing in this class reassigns
     * it.
     */
    @JvmField
    var instance: Any? = null

    /**
     * Acquires an unstable client for the provider behind uri and tags it 11; the platform returns
     * null when no provider matches, and both queryProvider and close accept that null.
     */
    constructor(context: Context, uri: Uri)
            : this(context.contentResolver.acquireUnstableContentProviderClient(uri), 11)

    constructor(instance: Any?, id: Int) {
        this.instance = instance
        this.id = id
    }

    constructor(editText: EditText) : this(editText, 20)

    /**
     * Holds the initializer array read by the two-argument create; tagged 21.
     */
    constructor(initializers: Array<ViewModelInitializer<*>>) : this(initializers, 21)

    constructor() : this(null, 22)

    /**
     * @throws UnsupportedOperationException because creation of [ViewModel]s requires
     * [CreationExtras].
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Always throws: this factory can build a ViewModel only when extras are passed to the
        // two-argument create.
        throw UnsupportedOperationException(
            "Factory.create(String) is unsupported.  This Factory requires " +
                    "`CreationExtras` to be passed into `create` method."
        )
    }

    /**
     * Request a [ViewModel] for a specified [modelClass].
     *
     * @return an initialized [ViewModel].
     */
    @Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Requires the instance set by the initializer-array constructor.
        val init = instance as Array<ViewModelInitializer<*>>
        var viewModel: ViewModel? = null

        init.forEach {
            // Every entry is scanned and each match is invoked, so with duplicate classes the last
            // match wins; with initializers for A, B, A and modelClass A, both A initializers run
            // and the third entry's result is returned.
            viewModel = if (it.clazz == modelClass) {
                it.initializer.invoke(extras)
            } else {
                viewModel
            }
        }

        // When nothing matches, viewModel stays null and an IllegalArgumentException naming the
        // class is thrown.
        return (viewModel ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )) as T
    }

    companion object {
        @JvmStatic
        fun obtainCollectionItemInfo(
            rowIndex: Int, rowSpan: Int, columnIndex: Int,
            columnSpan: Int, heading: Boolean, selected: Boolean
        ): RequestHandler {
            // Wraps a freshly obtained platform CollectionItemInfo built from the given row,
            // column, spans, heading and selected values, tagged 17.
            return RequestHandler(
                AccessibilityNodeInfo.CollectionItemInfo
                    .obtain(rowIndex, rowSpan, columnIndex, columnSpan, heading, selected), 17
            )
        }
    }

    /**
     * Request completed
     */
    override fun requestCompleted(jsonData: JSONObject) {
        // Only branch 4 assigns a dialog, so the dismiss listener is attached only after a
        // validated code.
        var dialog: Dialog? = null
        when (id) {
            0 -> {
                val fragment = instance as LocalContentCommentFragment
                // The offset advances before parsing, so it moves on even when the page is empty
                // or malformed; clearing loading allows the next page request.
                fragment.pageOffset++
                fragment.loading = false
                try {
                    val jsonArray = jsonData.getJSONObject("data").getJSONArray("reviews")
                    // An empty reviews array marks the end of paging; otherwise the parsed
                    // comments are appended and the list is redrawn.
                    if (jsonArray.length() == 0) {
                        fragment.hasMore = false
                    } else {
                        val list = AppDatabase.parseComments(jsonArray)
                        fragment.comments.addAll(list)
                        fragment.refreshList()
                    }
                } catch (e: JSONException) {
                    e.message
                    e.fillInStackTrace()
                    PlayerApp.mainHandler
                }
                return
            }
            3 -> { (instance as LoginCodeFragment).let {
                try {
                    val data = jsonData.getJSONObject("data")
                    var msg = jsonData.getString("msg")
                    val list = ArrayList<String>()
                    // Collects every digit run in the message before any replacement is made.
                    val matcher: Matcher = LoginCodeFragment.digitPattern.matcher(msg)
                    while (matcher.find()) {
                        list.add(matcher.group())
                    }
                    // Highlight numbers, phone numbers shown in local 0 form
                    for (s in list) {
                        // Example: the match 989121234567 loses its first two characters and gains
                        // a leading 0, becoming <b><u>09121234567</u></b>; other runs are wrapped
                        // unchanged, and replace rewrites every occurrence of the run.
                        msg = msg.replace(
                            s, "<b><u>"
                                    + (if (s.startsWith("989")) "0" + s.substring(2) else s)
                                    + "</u></b>"
                        )
                    }

                    // When data carries a code, the flow moves to LoginCodeUserSendFragment,
                    // passing the formatted message, the raw data text and the entered mobile
                    // number.
                    if (data.has("code")) { //go to code_user_send_handler
                        val codeUserSendFragment = LoginCodeUserSendFragment()

                        val args = Bundle()
                        args.putString("msg", msg)
                        args.putString("data", jsonData.getString("data"))
                        args.putString("user", it.mobileNumber)
                        codeUserSendFragment.arguments = args

                        val fragmentManager = it.requireActivity().supportFragmentManager
                        val transaction = fragmentManager.beginTransaction()
                        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                        // Replacing the container and adding the transaction to the back stack
                        // lets Back return to this fragment.
                        transaction.replace(R.id.lytContainer, codeUserSendFragment, "login_code_user_send_fragment")
                        transaction.addToBackStack(null)
                        transaction.commit()

                        // The shared countdown is detached from its owner, its pending messages
                        // with what 1 are removed and it is marked paused.
                        val countdown = LoginCodeFragment.countdown
                        countdown.owner = null
                        countdown.handler.removeMessages(1)
                        countdown.isPaused = true
                    } else {
                        // Without a code, the message is only shown in a confirmation dialog.
                        PlayerApp.showConfirmDialog(it.activity, "", msg)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

                return
            }
            4 -> {
                val fragment = instance as LoginCodeUserSendFragment
                try {
                    // data is read as text and parsed again, so it must hold JSON object text.
                    val data = JSONObject(jsonData.getString("data"))
                    // A validated code re-enables submit and shows the message; when a ticket is
                    // also present, the session is stored, the activity returns RESULT_OK and it
                    // finishes.
                    if (data.getBoolean("validated")) {
                        fragment.destroyed = true
                        fragment.submitButton.isEnabled = true
                        dialog = PlayerApp.showConfirmDialog(fragment.activity, "", jsonData.getString("msg"))
                        if (data.has("ticket")) {
                            UserSession.login(
                                data.getString("user_id"), fragment.userName,
                                data.getString("ticket"), ""
                            )
                            PlayerApp.showToast(1, jsonData.getString("msg"))
                            fragment.activity!!.setResult(Activity.RESULT_OK)
                            fragment.activity!!.finish()
                        }
                    } else if (data.getBoolean("expired") || !data.getBoolean("waiting")) {
                        fragment.resending = true
                        fragment.submitButton.isEnabled = true
                    }
                    if (dialog != null) {
                        dialog.setOnDismissListener(DismissListener(this, 2))
                    }
                    // Builds "<remaining label>: <remaining> <second label>" from the server's
                    // remaining value.
                    if (data.getBoolean("waiting")) {
                        fragment.remainingView.text = fragment.getString(R.string.profile_lbl_remaining_time) + ": " +
                                data.getString("remaining") + " " + fragment.getString(R.string.public_lbl_second)
                    }
                } catch (e: JSONException) {
                    e.message
                    PlayerApp.mainHandler
                }
                // Runs after every outcome, a JSON error included, so sending is always cleared.
                fragment.sending = false
                return
            }
            6 -> {
                val fragment = instance as ProfileFragment
                try {
                    // A response without data or credit leaves the credit view untouched.
                    if (jsonData.has("data") && jsonData.getJSONObject("data").has("credit")) {
                        val jsonArray = jsonData.getJSONObject("data").getJSONArray("credit")
                        val builder = StringBuilder()
                        for (i in 0 until jsonArray.length()) {
                            val model = CreditModel.parse(jsonArray.getJSONObject(i))
                            // Zero credits are skipped and the rest are joined by newlines.
                            // Example: credits of 50000.0 with id 0 and 0.0 with another id give
                            // one line, 5000.0 formatted with the payment currency label; a
                            // nonzero entry with a nonzero id uses its own name as the unit.
                            if (model.finalCredit != 0.0) {
                                if (builder.length > 0) {
                                    builder.append("\n")
                                }
                                if (model.id == 0) {
                                    builder.append(
                                        PersianUtils.formatCurrency(
                                            model.finalCredit / 10.0,
                                            fragment.getString(R.string.payment_lbl_currency)
                                        )
                                    )
                                } else {
                                    builder.append(PersianUtils.formatCurrency(model.finalCredit, model.name))
                                }
                            }
                        }
                        // If every entry was zero, the zero price text is shown instead of an
                        // empty view.
                        if (builder.length == 0) {
                            fragment.creditView.text = PersianUtils.getZeroPriceText()
                        } else {
                            fragment.creditView.text = builder.toString()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return
            }
            8 -> {
                try {
                    // Shows the server message with a null title over the product item's detail
                    // activity.
                    PlayerApp.showConfirmDialog((instance as ShopProductItem).detailActivity, null, jsonData.getString("msg"))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return
            }
            13 -> {
                val profileDialog = instance as ProfileSettingsDialog
                try {
                    // A missing msg only skips the toast; the dialog's fields are still copied
                    // into its user afterwards.
                    PlayerApp.showToast(1, jsonData.getString("msg"))
                } catch (e: JSONException) {
                    e.message
                    e.fillInStackTrace()
                    PlayerApp.mainHandler
                }
                val firstName = profileDialog.firstNameField.text.toString()
                val lastName = profileDialog.lastNameField.text.toString()
                val gender = profileDialog.genderSpinner.selectedItemId.toInt()
                val email = profileDialog.emailField.text.toString()
                val mobile = profileDialog.phoneField.text.toString()
                val user = profileDialog.user
                user.firstName = firstName
                user.lastName = lastName
                user.gender = gender
                user.email = email
                user.mobile = mobile
                // The optional result callback runs after the user is updated and before the
                // dialog closes.
                profileDialog.resultLauncher?.run()
                val builder = UserProfile.newBuilder()
                    .apply(Attribute.name().withValue("$firstName $lastName"))
                    .apply(
                        Attribute.gender().withValue(
                            when (gender) {
                                // Spinner id 0 maps to male, 1 to female, and any other value to
                                // other.
                                0 -> GenderAttribute.Gender.MALE
                                1 -> GenderAttribute.Gender.FEMALE
                                else -> GenderAttribute.Gender.OTHER
                            }
                        )
                    )
                // Only one contact attribute is reported: Mobile when the stored email preference
                // contains "@", Email otherwise.
                if (UserSession.getPreferences().getString("email", "")!!.contains("@")) {
                    builder.apply(Attribute.customString("Mobile").withValue(mobile))
                } else {
                    builder.apply(Attribute.customString("Email").withValue(email))
                }
                // The profile is bound to the current user id before it is reported.
                YandexMetrica.setUserProfileID(UserSession.getUserId())
                YandexMetrica.reportUserProfile(builder.build())
                profileDialog.dismiss()
                return
            }
            14 -> {
                val filterDialog = instance as FilterDialog2
                try {
                    val jsonArray = jsonData.getJSONObject("data").getJSONArray("filters")
                    val list = ArrayList<FilterData>()
                    for (i in 0 until jsonArray.length()) {
                        list.add(FilterData.parse(jsonArray.getJSONObject(i)))
                    }
                    // An empty list keeps the store's existing filters and leaves the container's
                    // visibility as it was.
                    if (list.size > 0) {
                        FilterStore.getInstance().filters = list
                        filterDialog.buildFilters()
                        filterDialog.filterContainer.visibility = View.VISIBLE
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return
            }
            else -> {
                // A cloud sync request: its own listener gets the server's message.
                val loader = instance as ProductSyncRequest
                try {
                    // Delegates to the sync request's own requestCompleted; a JSONException thrown
                    // there is caught here.
                    loader.requestCompleted(jsonData)
                } catch (e: JSONException) {
                    e.message
                    e.fillInStackTrace()
                    PlayerApp.mainHandler
                }
                return
            }
        }
    }

    /**
     * A failed deletion is ignored.
     */
    override fun DeleteFailed() {}

    /**
     * Returns to the home screen as a new task after the deletion
     */
    override fun DeleteSuccess() {
        val returnIntent = Intent(PlayerApp.context, HomeActivity::class.java)
        // NEW_TASK combined with CLEAR_TASK discards the existing task, so the home screen starts
        // as the only activity.
        returnIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        (instance as LocalProductInfoTabFragment).activity!!.startActivity(returnIntent)
    }

    fun queryProvider(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        // A null client, as when no provider was found, yields null without querying.
        if ((instance as ContentProviderClient?) == null) {
            return null
        }
        // The selection is fixed to "query = ?", so selectionArgs must supply its one value; a
        // RemoteException is logged and turns into a null result.
        return try {
            (instance as ContentProviderClient).query(
                uri, projection,
                "query = ?", selectionArgs, null, null
            )
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    /**
     * Releases the client if one was acquired; queryProvider should not be called after this.
     */
    fun close() {
        (instance as ContentProviderClient?)?.release()
    }

    /**
     * Id 1 only shows a toast; every other id also restarts the shelf adapter's activity.
     */
    override fun onMessage(message: String?) {
        when (id) {
            1 -> {
                PlayerApp.showToast(1, message.orEmpty())
                return
            }
            else -> {
                PlayerApp.showToast(1, message.orEmpty())
                val activity = (instance as ShelfAdapter).activity
                val intent = activity.intent
                // Transitions are disabled both before and after finish, then the same intent
                // restarts the activity with CLEAR_TOP, and that assignment replaces every earlier
                // flag, NO_ANIMATION included.
                activity.overridePendingTransition(0, 0)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                activity.finish()
                activity.overridePendingTransition(0, 0)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(intent)
                return
            }
        }
    }

    override fun perform(drawerView: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val drawerLayout = instance as DrawerLayout
        // The drawer is closed only when it is open and not locked open. Returning false reports
        // that nothing was done.
        if (drawerLayout.isDrawerOpen(drawerView)) {
            if (drawerLayout.getDrawerLockMode(drawerView) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                drawerLayout.closeDrawer(drawerView, true)
                return true
            }
        }
        return false
    }

    /**
     * Both branches show a toast and open the login screen on HTTP 401; they differ only in using
     * the LocalFragment's activity or the shelf adapter's activity as the context.
     */
    override fun onError(code: Int, message: String?) {
        when (id) {
            1 -> {
                val fragment = instance as LocalFragment

                PlayerApp.showToast(1, message.orEmpty())

                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    val intent = Intent(fragment.activity, LoginActivity::class.java)
                    fragment.activity!!.startActivity(intent)
                }

                return
            }
            else -> {
                val activity = (instance as ShelfAdapter).activity

                PlayerApp.showToast(1, message.orEmpty())
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    val intent = Intent(activity, LoginActivity::class.java)
                    activity.startActivity(intent)
                }
                return
            }
        }
    }

    /**
     * Each branch shows the error and, where the owner tracks a busy state, clears it; id 14 does
     * nothing.
     */
    override fun requestFailed(statusCode: Int, error: String?) {
        when (id) {
            0 -> {
                PlayerApp.showToast(1, error.orEmpty())
                (instance as LocalContentCommentFragment).loading = false
                return
            }
            3 -> {
                PlayerApp.showToast(0, error.orEmpty())
                return
            }
            4 -> {
                // Unlike a response that is not validated, a failure always re-enables submit and
                // marks the fragment destroyed before clearing sending.
                val fragment = instance as LoginCodeUserSendFragment
                fragment.destroyed = true
                fragment.submitButton.isEnabled = true
                PlayerApp.showToast(1, error.orEmpty())
                fragment.sending = false
                return
            }
            6 -> {
                PlayerApp.showToast(1, error.orEmpty())
                return
            }
            8 -> {
                PlayerApp.showToast(0, error.orEmpty())
                return
            }
            13 -> {
                PlayerApp.showToast(0, error.orEmpty())
                return
            }
            14 -> return
            else -> {
                // Any other id forwards the failure to the sync request's listener when one is
                // set.
                val listener = (instance as ProductSyncRequest).listener as StatusListener?
                listener?.onError(statusCode, error)
                return
            }
        }
    }

    /**
     * start and stop are paired by id: start shows an indicator and stop hides it.
     */
    override fun start() {
        when (id) {
            5 -> {
                val fragment = instance as NotificationListFragment
                fragment.loadingView.visibility = View.VISIBLE
                fragment.emptyView.visibility = View.GONE
                fragment.listView.visibility = View.GONE
                (fragment.loadingView.background as AnimationDrawable).start()
                return
            }
            7 -> {
                val fragment = instance as SearchFragment
                // The loading icon appears only when no results are shown yet, so a reload keeps
                // the current list without the icon.
                if (fragment.results.isEmpty()) {
                    fragment.loadingIcon.visibility = View.VISIBLE
                    (fragment.loadingIcon.drawable as AnimationDrawable).start()
                }
                return
            }
            9 -> {
                val indicator = instance as LocalImportTask
                // Builds the progress dialog; the no-title feature is requested before
                // setContentView, and the bar runs from 0 to 100.
                val processDialog = ProgressViewsDialog(indicator.activity)
                processDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
                processDialog.window!!.setBackgroundDrawableResource(R.color.NightDark)
                processDialog.setContentView(R.layout.dlg_product_process)
                processDialog.setCanceledOnTouchOutside(false)
                processDialog.progressBar = processDialog.findViewById<View>(R.id.prgPercentage) as ProgressBar
                processDialog.progressBar.max = 100
                val txtMessage = processDialog.findViewById<View>(R.id.txtMessage) as TextView
                processDialog.detailView = processDialog.findViewById<View>(R.id.txtMax) as TextView
                processDialog.messageView = processDialog.findViewById<View>(R.id.txtProcess) as TextView
                // Stored on the task so that stop for id 9 can dismiss this same dialog.
                indicator.progressHolder = processDialog
                processDialog.show()
                return
            }
            else -> {
                val loader = instance as LoadingView
                loader.loadingImage.visibility = View.VISIBLE
                (loader.loadingImage.drawable as AnimationDrawable).start()
                return
            }
        }
    }

    override fun stop() {
        when (id) {
            5 -> {
                val fragment = instance as NotificationListFragment
                fragment.loadingView.visibility = View.GONE
                fragment.listView.visibility = View.VISIBLE
                return
            }
            7 -> {
                (instance as SearchFragment).loadingIcon.visibility = View.GONE
                return
            }
            9 -> {
                try {
                    // Blocks the calling thread for 500 ms before dismissing, so the dialog stays
                    // up at least that long after stop is called.
                    Thread.sleep(500L)
                } catch (e: InterruptedException) {
                    e.message
                    e.fillInStackTrace()
                    PlayerApp.mainHandler
                }
                (instance as LocalImportTask).progressHolder.dismiss()
                return
            }
            else -> {
                (instance as LoadingView).loadingImage.visibility = View.GONE
                return
            }
        }
    }
}
