/*
 * Parses server responses for the revenue screen, with type choosing the shape: 0 fills the report
 * charts, hints and error view from the data object, and any other value reads the user account.
 * Each report section is shown only when its key is present in data and hidden otherwise, and each
 * chart is drawn through RevenueActivity before its header text is set. A failure on either
 * request shows a toast; the report request also shows the error view and ends the refresh, while
 * the account request turns pull-to-refresh off.
 */
package com.taldedor.player.activity

import android.text.Html
import android.view.View
import android.widget.TextView
import app.net.ApiRequests
import app.net.ApiResponseListener
import com.taldedor.player.AppSettings
import com.taldedor.player.PlayerApp
import com.taldedor.player.data_access.structure.User
import com.taldedor.player.utils.PersianUtils
import com.taldedor.player.utils.StringUtils
import com.taldedor.player.utils.UserSession
import com.github.mikephil.charting.charts.PieChart
import ir.ac.samt.bookreader.R
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the revenue report and user data responses for [RevenueActivity].
 */
class RevenueResponseHandler(
    private val activity: RevenueActivity,
    private val type: Int,
) : ApiResponseListener {

    override fun requestCompleted(responseData: JSONObject) {
        val host = activity
        when (type) {
            0 -> {
                try {
                    // A missing or non-object data value throws JSONException and goes to the
                    // catch below.
                    val jsonObject = responseData.getJSONObject("data")
                    if (jsonObject != null) {
                        val binding = host.getBinding()
                        val installGroup: View = binding.installGroup
                        val dailyGroup: View = binding.dailyGroup
                        val monthChart: PieChart = binding.monthChart
                        val monthGroup: View = binding.monthGroup
                        val totalChart: PieChart = binding.totalChart
                        val totalGroup: View = binding.totalGroup
                        // The error view is hidden first, so a successful response clears one left
                        // by an earlier failure.
                        binding.errorView.visibility = View.GONE
                        if (jsonObject.has("revenue")) {
                            totalGroup.visibility = View.VISIBLE
                            val title = host.getString(R.string.total_revenue)
                            RevenueActivity.setupChart(
                                host,
                                totalChart,
                                if (jsonObject.has("revenue")) jsonObject.getJSONObject("revenue") else null,
                                title,
                            )
                            val d = totalChart.data
                            // The header shows the sum of all y values that setupChart just placed
                            // in the chart data, so it must come after setupChart.
                            binding.totalText.text = RevenueActivity.formatRevenue(title, d.yValueSum)
                        } else {
                            totalGroup.visibility = View.GONE
                        }
                        if (jsonObject.has("unpaid_revenue")) {
                            monthGroup.visibility = View.VISIBLE
                            val title = host.getString(R.string.month_revenue)
                            RevenueActivity.setupChart(
                                host,
                                monthChart,
                                if (jsonObject.has("unpaid_revenue")) jsonObject.getJSONObject("unpaid_revenue") else null,
                                title,
                            )
                            val d = monthChart.data
                            binding.monthText.text = RevenueActivity.formatRevenue(title, d.yValueSum)
                        } else {
                            monthGroup.visibility = View.GONE
                        }
                        if (jsonObject.has("daily_revenue")) {
                            dailyGroup.visibility = View.VISIBLE
                            val currency = AppSettings.getInstance().currency
                            // The daily title is formatted with the currency setting, so the
                            // header names the unit.
                            val title = StringUtils.formatResource(R.string.daily_revenue, currency)
                            // ChartValueFormatter(0) labels daily values as prices and leaves zero
                            // values blank; the install chart below passes no formatter.
                            host.loadChart(
                                binding.dailyChart,
                                if (jsonObject.has("daily_revenue")) jsonObject.getJSONObject("daily_revenue") else null,
                                title,
                                ChartValueFormatter(0),
                            )
                            binding.dailyText.text = title
                        } else {
                            dailyGroup.visibility = View.GONE
                        }
                        if (jsonObject.has("daily_install")) {
                            installGroup.visibility = View.VISIBLE
                            val title = host.getString(R.string.daily_install)
                            host.loadChart(
                                binding.installChart,
                                if (jsonObject.has("daily_install")) jsonObject.getJSONObject("daily_install") else null,
                                title,
                                null,
                            )
                            binding.installText.text = title
                        } else {
                            installGroup.visibility = View.GONE
                        }
                        // The hints are rewritten only when install is present and otherwise keep
                        // their earlier text. Each one gets a one-element array holding its count
                        // in local digits, which the resource string formats as HTML.
                        if (jsonObject.has("install")) {
                            val strArr = arrayOfNulls<String>(1)
                            val strArr2 = arrayOfNulls<String>(1)
                            val install = jsonObject.getJSONObject("install")
                            val totalHint: TextView = binding.totalHint
                            strArr2[0] = PersianUtils.toLocalDigits(install.getString("total"))
                            totalHint.text = Html.fromHtml(
                                StringUtils.formatResourcePairs(
                                    strArr2,
                                    R.string.total_revenue_hint
                                )
                            )
                            val monthHint: TextView = binding.monthHint
                            strArr[0] = PersianUtils.toLocalDigits(install.getString("month"))
                            monthHint.text = Html.fromHtml(
                                StringUtils.formatResourcePairs(
                                    strArr,
                                    R.string.month_revenue_hint
                                )
                            )
                        }
                    } else {
                        return
                    }
                } catch (ex: JSONException) {
                    // A parse error partway through leaves the sections already updated as they
                    // are and shows the message both as a toast and in the error view.
                    val message: String? = ex.message
                    ex.fillInStackTrace()
                    PlayerApp.showToast(1, message.orEmpty())
                    host.getBinding().errorView.visibility = View.VISIBLE
                    host.getBinding().errorText.text = message.orEmpty()
                }
                return
            }

            else -> {
                try {
                    val jsonObject2 = responseData.getJSONObject("data")
                    // If parsing throws, user is cleared and nothing is stored on host.
                    var user: User? = User()
                    try {
                        user = User.parse(jsonObject2)
                    } catch (se: JSONException) {
                        user = null
                        PlayerApp.showToast(1, se.message.orEmpty())
                    }
                    if (user != null) {
                        host.user = user
                        val sheba = user.sheba
                        // Only a sheba that is present but empty triggers the extra request and
                        // the account update; a null sheba does neither.
                        if (sheba != null && sheba.isEmpty()) {
                            val listener = com.droid4you.util.cropimage.ResponseHelper(host, 24)
                            ApiRequests.sendRequest(null, listener)
                            RevenueActivity.updateAccount(host)
                        }
                        // host.user was assigned just above, so the non-null assertion holds here.
                        val user2 = host.user!!
                        val avatarUrl = user2.avatarUrl
                        val str = avatarUrl
                        UserSession.updateLogoLink(str)
                    }
                } catch (ex2: JSONException) {
                    val message2 = ex2.message
                    ex2.fillInStackTrace()
                }
                return
            }
        }
    }

    override fun requestFailed(errorCode: Int, errorMessage: String) {
        val message = errorMessage
        when (type) {
            0 -> {
                val host = activity
                PlayerApp.showToast(1, message)
                host.getBinding().errorView.visibility = View.VISIBLE
                host.getBinding().errorText.text = message
                // finishRefresh(1000) ends the pull-to-refresh indicator after a delay of 1000
                // milliseconds.
                host.getBinding().refreshLayout.finishRefresh(1000)
                return
            }

            else -> {
                val host = activity
                PlayerApp.showToast(1, message)
                // After a failed account request, pull-to-refresh is turned off, so pulling can no
                // longer start a reload.
                host.getBinding().refreshLayout.setEnableRefresh(false)
                return
            }
        }
    }
}
