package app.callbacks

import actionmode.CompatActionMode
import actionmode.CompatActionModeCallback
import android.app.job.JobParameters
import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.l0_2
import androidx.appcompat.app.q_2
import androidx.appcompat.app.y_2
import androidx.appcompat.view.menu.e0
import androidx.appcompat.view.menu.o_2
import androidx.core.view.e1_2
import androidx.core.view.t0_2
import androidx.work.impl.WorkDatabase_Impl
import app.dialog.ChargeDialog
import app.dialog.MoreDialog
import app.library.ui.PositionCallback
import app.net.ApiResponseListener
import app.net.LoadCallback
import collections.SimpleMap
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
import com.yandex.metrica.ConfigurationJobService
import com.yandex.metrica.impl.ob.O6
import ir.ac.samt.bookreader.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sentences.SentenceGroup
import sentences.SentencesFragment
import tasks.WorkTask
import work.RequestToken
import work.WorkProcessor

// One listener type serving several roles; "type" selects which one this instance plays.
class TaskListener : CompatActionModeCallback, OnRefreshListener, PositionCallback, O6, ApiResponseListener {

    @JvmField
    val type: Int
    @JvmField
    var owner: Any? = null
    @JvmField
    var data: Any? = null

    /**
     * General constructor. For the API callbacks, type 7 expects a ChargeDialog owner and
     * PaymentGate data; any other type expects an AppSettings owner and ShopContent data.
     */
    constructor(type: Int, owner: Any?, data: Any?) {
        this.type = type
        this.owner = owner
        this.data = data
    }

    /**
     * The owner is a DatabaseAdapter built over the same database that is kept as data.
     */
    constructor(database: WorkDatabase_Impl?) {
        type = DBUPDATE__MIDDLE
        owner = DatabaseAdapter(database, 3)
        data = database
    }

    constructor(sentenceGroup: SentenceGroup?, sentencesFragment: SentencesFragment?) {
        type = NOTWORK_BUT_NEEDLAYOUT
        owner = sentencesFragment
        data = sentenceGroup
    }

    constructor(processor: WorkProcessor, workTaskExecutor: FloatingConfig) {
        type = STARTWORK
        owner = workTaskExecutor
        data = processor
    }

    constructor(flag: Boolean) {
        type = RUNJOBSERVICE
        owner = null
        data = null
    }

    constructor() {
        type=DEFAULT_IMPLICIT
        owner = null
        data = null
    }

    /**
     * Works only on instances from the WorkProcessor constructor; on any other instance these
     * casts throw ClassCastException.
     */
    fun startWork(workSpecId: RequestToken, priority: Int) {
        (owner as FloatingConfig).execute(
            WorkTask(
                data as WorkProcessor,
                workSpecId,
                false,
                priority
            )
        )
    }

    companion object {
        private const val STARTWORK = 9
        private const val DBUPDATE__MIDDLE = 0
        private const val NOTWORK_BUT_NEEDLAYOUT = 2
        private const val RUNJOBSERVICE = 10
        private const val DEFAULT_IMPLICIT = 10
    }
    /**
     * Expects a ShopFragment owner and View data; the refresh indicator is closed 1000 ms later,
     * whether or not loading has finished.
     */
    override fun onRefresh(layout: RefreshLayout) {
        val shopFragment=owner as ShopFragment
        shopFragment.loadOnce(data as View)
        shopFragment.refreshLayout.finishRefresh(1000)
    }
    /**
     * Positions other than 0 and 1 do nothing and leave the dialog open.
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





    override fun prepareActionMode(mode: CompatActionMode, menu: Menu): Boolean
    {
        t0_2.c((owner as l0_2).A)


        val floating = data as FloatingConfig

        val callback = floating.callback as ActionMode.Callback
        val modeWrapper = floating.wrap(mode)
        val menus = floating.menus as SimpleMap<Menu, Menu?>
        var wrappedMenu = menus[menu] as Menu?
        if (wrappedMenu == null) {
            // wrap the support menu once and cache it for later calls
            wrappedMenu = e0(floating.context as Context, menu as o_2)
            menus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(modeWrapper, wrappedMenu)
    }

    /**
     * The wrapped callback is told of the destroy before the owner's action mode state is torn
     * down.
     */
    override fun finishActionMode(mode: CompatActionMode)
    {
        val floating = data as FloatingConfig
        (floating.callback as ActionMode.Callback).onDestroyActionMode(floating.wrap(mode))
        val mAppCompatDelegate = owner as l0_2
        mAppCompatDelegate.run {

            if (w != null) {
                l.decorView.removeCallbacks(x)
            }
            if (v != null) {
                // cancel a running fade and fade the action mode view out
                y?.b()
                val animator = e1_2.a(v)
                animator.a(0f)


                y = animator
                y!!.d(y_2(this@TaskListener, 2))
            }

            (n as q_2).onSupportActionModeFinished(mAppCompatDelegate.u)

            // Cleared only after onSupportActionModeFinished has received u.
            u = null
            t0_2.c(A)
            H()
        }
    }

    /**
     * Any failure from jobFinished is swallowed, and the job is never asked to be rescheduled.
     */
    override fun a() {
        try {
            (owner as ConfigurationJobService).jobFinished(data as JobParameters, false)
        } catch (ignored: Throwable) {
        }
    }

    override fun requestCompleted(response: JSONObject) {
        when (type) {
            7 -> {
                val dialog=owner as ChargeDialog
                try {
                    // Both keys are required; a missing "msg" or "data" skips all bank handling.
                    dialog.titleView.text = response.getString("msg")
                    val jsonBanks = JSONArray(response.getString("data"))
                    val gate = data as PaymentGate
                    val list = ArrayList<PaymentGateBanks>()
                    if (jsonBanks.length() != 0) {
                        // A bad entry stops parsing, but banks parsed before it are kept.
                        try {
                            for (i in 0 until jsonBanks.length()) list.add(
                                PaymentGateBanks.parse(jsonBanks.getJSONObject(i), gate)
                            )
                        } catch (e: JSONException) {
                            e.message
                            e.fillInStackTrace()
                        }
                    }
                    // No banks shows a toast and closes the dialog, one bank is selected directly,
                    // and two or more are listed for the user.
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
                val content = data as ShopContent
                val settings=(owner as AppSettings)
                try {
                    // A parse failure goes to onError, so onSuccess only ever sees fully parsed
                    // content.
                    content.parseOwnData(JSONObject(response.getString("data")))
                    (settings.context as LoadCallback).onSuccess(content)
                } catch (e: JSONException) {
                    (settings.context as LoadCallback).onError(e.localizedMessage)
                }
            }
        }
    }

    override fun requestFailed(code: Int, message: String) {
        when (type) {
            7 -> {
                val dialog=owner as ChargeDialog
                dialog.titleView.text = message
                PlayerApp.showToast(Toast.LENGTH_SHORT, message)
                // The error text goes to both the title and a toast, and the gate views are
                // cleared.
                dialog.gateGroup.removeAllViewsInLayout()
            }
            else -> (((owner as AppSettings)).context as LoadCallback).onError(message)
        }
    }
}
