/*
 * Wraps one object of unknown type and implements several unrelated callbacks on it. Each method
 * casts activity to the type it needs, so an instance only works for the callbacks that match the
 * object it was built with, and any other call throws ClassCastException. The methods share no
 * state beyond that object, and none depends on another being called first.
 */
package com.taldedor.player.activity

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.graphics.Insets
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.core.widget.NestedScrollView
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.overlay.OverlayHost
import app.overlay.OverlayLayer
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * Shared callback around a single wrapped object; [variant] picks the behaviour
 * where one interface serves several callers.
 */
class ForwardingCallback(
    val activity: Any,
    private val variant: Int,
) : OnRefreshListener,
    NestedScrollView.OnScrollChangeListener,
    OnApplyWindowInsetsListener,
    SupportSQLiteOpenHelper.Factory {

    fun commitContentFromIme(
        content: InputContentInfoCompat,
        i: Int,
        bundle: Bundle?,
    ): Boolean {
        val editText = activity as AppCompatEditText
        val extras: Bundle?
        if (Build.VERSION.SDK_INT >= 25 && i and 1 != 0) {
            try {
                content.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val info = content.unwrap() as Parcelable
            var copy = bundle
            // The caller's bundle is copied rather than changed, and the unwrapped content info is
            // added under a fixed key so the receiver can reach the original object.
            copy = if (copy == null) {
                Bundle()
            } else {
                Bundle(copy)
            }
            copy.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
            extras = copy
        } else {
            extras = bundle
        }
        val contentInfo = content
        val clip: ClipData
        // The clip holds a single item, the content URI, under the content's own description; the
        // link URI and extras travel on the payload instead.
        val data: ClipData.Item =
            ClipData.Item(contentInfo.contentUri)

        clip = ClipData(contentInfo.description, data)

        // Source 2 is ContentInfoCompat.SOURCE_INPUT_METHOD.
        val builder = ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD)
        builder.setLinkUri(contentInfo.linkUri)
        builder.setExtras(extras)
        val payload = builder.build()
        // Reports success only when the view consumed all of the content.
        return ViewCompat.performReceiveContent(editText, payload) == null

    }

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val context = activity as Context
        val name = configuration.name
        val callback = configuration.callback
        // A null or empty database name throws IllegalArgumentException before any helper is
        // created.
        require(!(name == null || name.isEmpty())) { "Must set a non-null database name to a configuration that uses the no backup directory." }
        // The database goes to the no-backup directory and may be rebuilt when it can't be
        // recovered.
        return FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration(
            context,
            name,
            callback,
            true,
            true,
        ))

    }

    override fun onScrollChange(view: NestedScrollView, scrollX: Int, i: Int, oldScrollX: Int, i1: Int) {
        val shelfActivity = activity as ShelfActivity
        // i is the new vertical offset and i1 the old one. Scrolling down by more than 5 pixels
        // hides the add-shelf button and scrolling up by more than 5 shows it, so 100 to 110 hides
        // it while 100 to 104 does nothing.
        if (i - 5 > i1) {
            if (shelfActivity.addShelfButton.isShown) {
                shelfActivity.addShelfButton.hide()
                return
            }
        } else if (i + 5 < i1) {
            if (!shelfActivity.addShelfButton.isShown) {
                shelfActivity.addShelfButton.show()
                return
            } else {
                return
            }
        }

    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val host = activity as OverlayHost
        val layers = host.entries
        val impl = insets
        // Each stored value is the per-side maximum of the two inset types, taken once as
        // currently visible and once ignoring visibility.
        val insetsCompat: Insets = Insets
            .max(
                impl.getInsets(519),
                impl.getInsets(64)
            )
        val insetsCompat2: Insets = Insets
            .max(
                impl.getInsetsIgnoringVisibility(519),
                impl.getInsetsIgnoringVisibility(64)
            )
        // Only when either value differs from what the host holds are they stored and the layers
        // walked from last to first; the insets are returned unchanged either way.
        if (insetsCompat != host.currentState || insetsCompat2 != host.targetState) {
            host.currentState = insetsCompat
            host.targetState = insetsCompat2
            for (i in layers.size - 1 downTo 0) {
                val items = (layers[i] as OverlayLayer).items
                val last = items.size - 1
                if (last >= 0) {
                    throw android.support.v4.media.a_2.f(items, last)
                }
            }
        }
        return insets
    }

    override fun onRefresh(layout: RefreshLayout) {
        val revenueActivity = activity as RevenueActivity
        revenueActivity.loadReport()
    }

    fun timeUsToTargetTime(timeUs: Long): Long {

        // Maps a time in microseconds to a sample number through the wrapped stream metadata.
        return (activity as FlacStreamMetadata).getSampleNumber(timeUs)
    }
}
