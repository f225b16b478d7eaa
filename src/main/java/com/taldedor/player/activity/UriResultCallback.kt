/*
 * Serves two roles, one for each constructor. As an API listener, it puts the content id from a
 * response into the intent, opens ShopContentDetailActivity from the handler and finishes the
 * handler. When the user is logged out and the handler's intent carries user_info, it first checks
 * that ticket with the server and logs in only on a matching username. As a timeout keeper, it
 * schedules and cancels runnables per StartStopToken on a RunnableScheduler, with the map guarded
 * by timerLock. Each constructor sets only its own lateinit fields, so using the other role throws
 * UninitializedPropertyAccessException.
 */
package com.taldedor.player.activity

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.taldedor.player.ApiClient
import com.taldedor.player.PlayerApp
import com.taldedor.player.utils.StringUtils
import com.taldedor.player.utils.UserSession
import ir.ac.samt.bookreader.R
import androidx.work.RunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import app.net.ApiResponseListener
import org.json.JSONException
import org.json.JSONObject
import app.tasks.TaskRunnable
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class UriResultCallback : ApiResponseListener {
    private lateinit var handler: URIHandler
    private lateinit var intent: Intent
    private var productId: Long = 0
    private var referrer: String? = null
    private var errorLabel: String? = null

    /**
     * URIHandler will receive content data and open it
     */
    constructor(
        handler: URIHandler,
        intent: Intent,
        productId: Long,
        referrer: String?,
        errorLabel: String?
    ) {
        this.handler = handler
        this.intent = intent
        this.productId = productId
        this.referrer = referrer
        this.errorLabel = errorLabel
    }

    constructor(runnableScheduler: RunnableScheduler, launcher: WorkManagerImpl?) {
        this.httpTaskScheduler = runnableScheduler
        this.launcher = launcher
    }


    //////// ---- timeouts ---- ////////
    private lateinit var httpTaskScheduler: RunnableScheduler
    var launcher: WorkManagerImpl? = null
    /**
     * 90 minutes, or 5,400,000 ms.
     */
    private var timeoutDuration: Long = TimeUnit.MINUTES.toMillis(90)
    /**
     * Scheduling the same token again replaces the stored runnable, so cancelTimeout then reaches
     * only the latest one.
     */
    private val pendingTimeouts: MutableMap<StartStopToken?, Runnable?> =
        LinkedHashMap<StartStopToken?, Runnable?>()

    private val timerLock = Any()

    /**
     * Schedule a timeout runnable for the given token
     */
    fun scheduleTimeout(token: StartStopToken) {
        val timeout: Runnable = TaskRunnable(18, this, token)

        // The runnable is stored before it is scheduled, so a cancel made right after can already
        // find it.
        synchronized(timerLock) { pendingTimeouts.put(token, timeout) }

        httpTaskScheduler
            .scheduleWithDelay(timeoutDuration, timeout)
    }

    /**
     * Cancels timeout for the finished request, in case there is one
     */
    fun cancelTimeout(token: StartStopToken) {
        val timeout: Runnable?
        synchronized(timerLock) { timeout = pendingTimeouts.remove(token) }
        if (timeout != null) httpTaskScheduler
            .cancel(timeout)
    }


    override fun requestCompleted(response: JSONObject?) {
        // Without a "data" key, the only outcome is the error toast and finishing the handler.
        if (response != null && response.has("data")) {
            try {
                // A missing or non-integer content_id throws JSONException, which leads to the
                // toast at the outer catch. The handler is still finished afterwards.
                intent.putExtra(
                    "contentId",
                    response.getJSONObject("data").getInt("content_id")
                )
                intent.putExtra("productId", productId)

                intent.putExtra("referrer", referrer)
                intent.putExtra("downloadAction", true)

                if (UserSession.isLoggedOut()) {
                    if (handler.getIntent()
                            .hasExtra("user_info")
                    ) {
                        try {
                            var str = handler.getIntent()
                                .getStringExtra("user_info")
                            var jObj: JSONObject?
                            if (str != null) {
                                // Every single quote becomes a double quote, including any inside
                                // values, so JSONObject can parse the text.
                                str = str
                                    .replace(
                                        "'",
                                        "\""
                                    ) // user info may arrive with single quotes
                                jObj = JSONObject(str)
                                // A missing key throws here. The inner catch logs it and falls
                                // through, so the content opens without a login.
                                val userId = jObj.getString("user_id")
                                val username = jObj.getString("username")
                                val ticket = jObj.getString("ticket")
                                val avatarUrl = jObj.getString("avatar_url")
                                // The session takes the account only when the server knows the
                                // ticket as this user's; the content opens after its answer.
                                val check = ArrayList<String>(listOf("1", "user?_ticket_=" + Uri.encode(ticket)))
                                ApiClient.get(null, check, object : ApiResponseListener {
                                    override fun requestCompleted(response: JSONObject?) {
                                        // A null response or a different username skips the login,
                                        // but the content opens in every case.
                                        if (response?.optJSONObject("data")?.optString("username") == username)
                                            UserSession.login(userId, username, ticket, avatarUrl)
                                        open()
                                    }

                                    override fun requestFailed(code: Int, message: String?) = open()

                                    fun open() {
                                        intent.setClass(handler, ShopContentDetailActivity::class.java)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        handler.startActivity(intent)
                                        handler.finish()
                                    }
                                })
                                // Returning early leaves finishing the handler to open(), which
                                // runs after the check answers, instead of finishing at the end of
                                // this method.
                                return
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                // Reached when logged in, when user_info is absent or null, or after a user_info
                // parse error.
                intent.setClass(handler, ShopContentDetailActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                handler.startActivity(intent)
            } catch (e: JSONException) {
                e.printStackTrace()
                PlayerApp.showToast(
                    Toast.LENGTH_SHORT, StringUtils.formatResource(
                        R.string.player_err_unable_opening, errorLabel
                    )
                )
            }

            handler.finish()
        } else {
            PlayerApp.showToast(
                Toast.LENGTH_SHORT, StringUtils.formatResource(
                    R.string.player_err_unable_opening, errorLabel
                )
            )
            handler.finish()
        }
    }

    override fun requestFailed(errorCode: Int, errorMessage: String?) {
        // A null message shows an empty toast. The handler is finished either way.
        PlayerApp.showToast(Toast.LENGTH_SHORT, errorMessage.orEmpty())
        handler.finish()
    }
}
