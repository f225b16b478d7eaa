/*
 * Receives the result of an image load and acts on it according to kind. Kinds 0 and 1 pass the
 * loaded bitmap to a MediaPlayerService as artwork, or null on failure. Kind 2 takes the
 * downloaded cover File, gives it a copy with the link's extension and hands its URI to a
 * ShareActivity. Any other kind treats target as a finished Download and posts a completion
 * notification with the scaled cover as its large icon. The class of target must match kind, or
 * the casts throw ClassCastException.
 */
package com.taldedor.player

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import com.taldedor.player.activity.ShareActivity
import com.taldedor.player.data_access.structure.Download
import com.taldedor.player.receivers.DownloadCompletedReceiver
import com.taldedor.player.utils.AppUtils
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import ir.ac.samt.bookreader.R
import java.io.File
import app.notification.NotificationHelper
import android.app.NotificationChannel
import androidx.core.app.NotificationCompat

class ImageLoadTarget(@JvmField val target: Any, @JvmField val kind: Int) : SimpleTarget<Any>() {


    override fun onLoadFailed(e: Exception?, drawable: Drawable?) {
        // Kinds 0 and 1 clear the artwork by passing null; kind 2 ignores the failure; other kinds
        // use the default handling.
        when (kind) {
            0 -> {
                val context0 = (target as androidx.activity.DelayedTask).b as MediaPlayerService
                context0.updateMetadata(null)
            }
            1 -> {
                // Kind 1 reaches the service through one more wrapper cast than kind 0.
                val context = ((target as androidx.appcompat.view.menu.ApiStateListener).b as androidx.activity.DelayedTask).b as MediaPlayerService
                context.updateMetadata(null)
            }
            2 -> {
            }
            else -> {
                super.onLoadFailed(e, drawable)
            }
        }
    }

    override fun onResourceReady(o: Any?, animation: GlideAnimation<in Any>) {
        // The loaded resource is a Bitmap for kinds 0, 1 and the default branch, and a File for
        // kind 2.
        when (kind) {
            0 -> {
                val temp = o as Bitmap
                val context0 = (target as androidx.activity.DelayedTask).b as MediaPlayerService
                val resources = context0.resources
                // Wraps the bitmap with the service's resources so the drawable uses that display
                // density.
                val metadata = BitmapDrawable(resources, temp)
                context0.updateMetadata(metadata)
            }
            1 -> {
                val temp = o as Bitmap
                val context = (target as androidx.appcompat.view.menu.ApiStateListener).b as androidx.activity.DelayedTask
                val mediaPlayerService = context.b as MediaPlayerService
                val resources: Resources = (context.b as MediaPlayerService).resources
                val metadata = BitmapDrawable(resources, temp)

                mediaPlayerService.updateMetadata(metadata)

            }
            2 -> {
                // A null file ends the load with no share.
                val response = o as File?
                if (response != null) {
                    val terget = (target as ShareActivity)
                    // This is the last '.' in the link. Only a link whose last dot
                    // starts a four-character tail, as "cover.jpg" gives ".jpg", gets a renamed
                    // copy; others share the cached file as is.
                    val dotAt = terget.shareItem.coverLink.lastIndexOf('.')

                    var cover: File = response

                    // Give the cached cover file the extension of its link.
                    if (terget.shareItem.coverLink.length - dotAt == 4) {
                        val fileName1 = cover.parent
                        val fileExist1 = cover.name
                        val fileExt = terget.shareItem.coverLink.substring(dotAt)

                        val localCover = File(fileName1, android.support.v4.media.a_2.l(fileExist1, fileExt))

                        if (localCover.exists()) {
                            // An existing copy of equal length is reused. A copy of a different
                            // length is recreated from the cached file: 20480 bytes against 20480
                            // keeps it, 20480 against 19000 replaces it.
                            if (localCover.length().compareTo(cover.length()) != 0) {
                                localCover.delete()
                                localCover.createNewFile()
                                AppUtils.copyFileRecursive(cover, localCover)
                            }
                        } else {
                            localCover.createNewFile()

                            AppUtils.copyFileRecursive(cover, localCover)
                        }
                        cover = localCover
                    }

                    // selectedUri is assigned even when null, but handleSelectedUri runs only for
                    // a non-null URI.
                    val cUri = AppUtils.getFileUri(terget.baseContext, cover)
                    terget.selectedUri = cUri

                    if (cUri != null) {
                        terget.handleSelectedUri(cUri, false)
                    }
                }
            }
            else -> {
                val bitmap = o as Bitmap
                val download = target as Download

                val titleBook = download.title

                val downloadFinishedMessage = PlayerApp.context!!.getString(R.string.player_lbl_download_finished)

                // The manager is created once and kept in NotificationHelper, so later
                // notifications reuse it.
                if (NotificationHelper.notificationManager == null) {
                    NotificationHelper.notificationManager = PlayerApp.context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                }

                val soundUri = Uri.parse("android.resource://" + PlayerApp.context!!.packageName + "/2131886081")

                // Scale the cover down to the large icon size.
                val resources = PlayerApp.context!!.resources
                val iconHeight = resources.getDimension(android.R.dimen.notification_large_icon_height)
                // Using the smaller ratio keeps the aspect ratio and fits both sides. A 128x128 px
                // icon and a 512x256 bitmap give min(0.25, 0.5) = 0.25, so 128x64. Small bitmaps
                // are scaled up the same way.
                val scale = Math.min(resources.getDimension(android.R.dimen.notification_large_icon_width) / bitmap.width,
                        iconHeight / bitmap.height)
                val largeIcon = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(),
                        (bitmap.height * scale).toInt(), false)

                // Channels exist only from API 26; the builder below posts to the same "download"
                // id on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationChannel = NotificationChannel("download", downloadFinishedMessage, NotificationManager.IMPORTANCE_DEFAULT)

                    notificationChannel.description = titleBook
                    notificationChannel.enableLights(true)
                    notificationChannel.enableVibration(true)
                    notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

                    NotificationHelper.notificationManager!!.createNotificationChannel(notificationChannel)
                }

                val builder = NotificationCompat.Builder(PlayerApp.context!!, "download")
                builder.setContentTitle(titleBook)
                builder.setContentText(downloadFinishedMessage)
                builder.setTicker(downloadFinishedMessage)
                builder.setSmallIcon(R.drawable.ic_notification)

                builder.setLargeIcon(largeIcon)
                builder.setSound(soundUri)

                NotificationHelper.notification = builder.build()
                // Plain assignment replaces all flags set by build() with auto-cancel alone.
                NotificationHelper.notification!!.flags = Notification.FLAG_AUTO_CANCEL

                val contentIntent = Intent(PlayerApp.context!!, DownloadCompletedReceiver::class.java)
                // The product id rides in the data URI. PendingIntent matching compares data, so
                // each product gets its own broadcast even with request code 0.
                contentIntent.data = Uri.parse(download.productId.toString())
                contentIntent.action = Intent.ACTION_VIEW

                NotificationHelper.notification!!.contentIntent = PendingIntent.getBroadcast(PlayerApp.context!!, 0, contentIntent, PendingIntent.FLAG_IMMUTABLE)
                // The id is derived from productId, so each product has its own notification, and
                // a second one for the same product replaces the first.
                NotificationHelper.notificationManager!!.notify((22990551 + download.productId).toInt(), NotificationHelper.notification)

            }
        }
    }

}
