package com.taldedor.player.activity

import android.content.ClipData
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.Display
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import app.content.ApiCallback
import app.db.Configuration
import app.db.OpenHelper
import app.db.OpenHelperFactory
import app.graphics.EdgeInsets
import app.input.InputContentInfo
import app.overlay.OverlayHost
import app.view.ViewActionEvent
import app.view.ViewActionListener
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.extractor.BinarySearchSeeker
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import db.sqlite.FrameworkOpenHelper

/**
 * Shared callback around a single wrapped object; [variant] picks the behaviour
 * where one interface serves several callers.
 */
class ForwardingCallback(
    private val activity: Any,
    private val variant: Int,
) : OnRefreshListener,
    androidx.core.widget.h_2,
    SynchronizationGuard.CriticalSection<Any?>,
    BinarySearchSeeker.SeekTimestampConverter,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    VideoFrameReleaseHelper.DisplayHelper.Listener,
    ViewActionListener,
    CanvasCompat.CanvasOperation,
    OnApplyWindowInsetsListener,
    OpenHelperFactory {

    /**
     * activity must be an AppCompatEditText. On API 25+ with bit 1 of i set, permission is
     * requested first. If the request fails, this returns false and inserts nothing.
     */
    fun commitContentFromIme(
        content: ApiCallback,
        i: Int,
        bundle: Bundle?,
    ): Boolean {
        val editText = activity as AppCompatEditText
        val extras: Bundle?
        if (Build.VERSION.SDK_INT >= 25 && i and 1 != 0) {
            try {
                (content.value as InputContentInfo).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val info = (content.value as InputContentInfo).releaseResource() as Parcelable
            var copy = bundle
            // The caller's bundle is copied rather than changed, so adding the content info never
            // touches it.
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
        val contentInfo = content.value as InputContentInfo
        val clip: ClipData
        val data: ClipData.Item =
            ClipData.Item(contentInfo.contentUri())

        // The clip holds one item: the content URI, under the content description.
        clip = ClipData(contentInfo.description, data)

        val builder: androidx.core.view.d_2 =
            if (Build.VERSION.SDK_INT >= 31) {
                androidx.appcompat.view.menu.g_2(clip, 2)
            } else {
                val compat = androidx.core.view.e()
                compat.b = clip
                compat.c = 2
                compat
            }
        builder.d(contentInfo.linkUri())
        builder.setExtras(extras)
        val payload = builder.build()
        // Reports success only when o returns null.
        return androidx.core.view.e1_2.o(editText, payload) == null

    }

    override fun create(configuration: Configuration): OpenHelper {
        val context = activity as Context
        val name = configuration.name
        val callback = configuration.callback
        // A null or empty name throws IllegalArgumentException before any helper is built.
        require(!(name == null || name.isEmpty())) { "Must set a non-null database name to a configuration that uses the no backup directory." }
        return FrameworkOpenHelper(
            context,
            name,
            callback,
            true,
            true,
        )

    }

    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection =
        RandomTrackSelection.Factory.a(activity as RandomTrackSelection.Factory, definition)


    /**
     * A change happens only when i and i1 differ by more than 5, so small moves never toggle the
     * button. With i=100, i1=94 the button hides; with i=100, i1=103 nothing changes.
     */
    override fun d(view: NestedScrollView, i: Int, i1: Int) {
        val shelfActivity = activity as ShelfActivity
        if (i - 5 > i1) {
            // isShown is checked first, so hide and show only run on a real change.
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

    /**
     * variant picks the work: 3, 4 and 5 each map to their own store or uploader, and any other
     * value goes to WorkInitializer. If activity does not match, the cast throws
     * ClassCastException.
     */
    override fun execute(): Any? {
        return when (variant) {
            3 -> { (activity as EventStore).cleanUp() }
            4 -> { (activity as ClientHealthMetricsStore).loadClientMetrics() }
            5 -> { Uploader.c(activity as Uploader) }
            else -> { WorkInitializer.a(activity as WorkInitializer) }
        }
    }


    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val host = activity as OverlayHost
        val layers = host.entries
        val impl = insets.a
        val insetsCompat: EdgeInsets = EdgeInsets
            .of(
                impl.f(519),
                impl.f(64)
            )
        val insetsCompat2: EdgeInsets = EdgeInsets
            .of(
                impl.g(519),
                impl.g(64)
            )
        // Host state changes only when either value differs from what is stored, so repeated
        // identical dispatches do nothing.
        if (insetsCompat != host.currentState || insetsCompat2 != host.targetState) {
            host.currentState = insetsCompat
            host.targetState = insetsCompat2
            for (i in layers.size - 1 downTo 0) {
                val items = layers[i].items
                val last = items.size - 1
                if (last >= 0) {
                    throw android.support.v4.media.a_2.f(items, last)
                }
            }
        }
        // The insets are returned unchanged, not consumed.
        return insets
    }

    override fun onDefaultDisplayChanged(display: Display?) {
        VideoFrameReleaseHelper.a(activity as VideoFrameReleaseHelper, display)
    }

    override fun onRefresh(layout: RefreshLayout?) {
        val revenueActivity = activity as RevenueActivity
        val i = RevenueActivity.REQUEST_CODE
        revenueActivity.refresh(null)
    }

    override fun perform(v: View, k: ViewActionEvent): Boolean {
        return BottomSheetDragHandleView.c(activity as BottomSheetDragHandleView, v)
    }

    /**
     * Variant 11 draws through MaskableFrameLayout; every other value draws through
     * NavigationView.
     */
    override fun run(canvas: Canvas) {
        when (variant) {
            11 -> {
                MaskableFrameLayout.b(activity as MaskableFrameLayout, canvas)
            }
            else -> {
                NavigationView.a(activity as NavigationView, canvas)
            }
        }
    }

    /**
     * The result is a FLAC sample number rather than a time in microseconds.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long {

        return (activity as FlacStreamMetadata).getSampleNumber(timeUs)
    }
}
