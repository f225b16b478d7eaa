/*
 * Receives a downloaded image file from Glide, downsamples it by pixel count and rewrites the same
 * file as WEBP at quality 70. It then turns that file into a URI and submits it through ShopApi
 * with the item fields and the "image/webp" type. Decoding the bounds first sizes the real decode.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.taldedor.player.utils.AppUtils
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import java.io.File
import java.io.FileOutputStream
import app.net.ShopApi
import kotlin.math.roundToInt

class WebpCacheTarget(
    val itemId: Long,
    val name: String,
    val description: String,
    val tag: String,
    val context: Context
) : SimpleTarget<File>() {

    /**
     * A failed load is ignored, so nothing is uploaded.
     */
    override fun onLoadFailed(exception: Exception, errorDrawable: Drawable): Unit = Unit

    override fun onResourceReady(resource: File?, glideAnimation: GlideAnimation<in File>) {
        val file = resource ?: return

        val options = BitmapFactory.Options()
        // Only the dimensions are read here, with no pixel memory allocated.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.toString(), options)
        // Sample size derived from the pixel count relative to 3,000,000 pixels
        options.inSampleSize = options.outWidth.times(options.outHeight)
            .div(3_000_000f)
            .roundToInt()
        // For example, 4000×3000 gives 12,000,000 / 3,000,000 = 4. Small images round to 0, which
        // BitmapFactory treats as 1.
        options.inJustDecodeBounds = false
        // If decoding fails, the method returns before the file is deleted.
        val bitmap = BitmapFactory.decodeFile(file.toString(), options) ?: return
        // The output reuses the same path, so the URI below points to the re-encoded WEBP.
        file.delete()
        val out = FileOutputStream(file)
        // `use` closes the stream even if compression throws.
        out.use { bitmap.compress(Bitmap.CompressFormat.WEBP, 70, it) }

        val uri = AppUtils.getFileUri(context, file)
        val uploadCallback = ProfileInstallerCallback(0)
        ShopApi.submitAttributionCampaign(
            itemId,
            name,
            description,
            tag,
            "image/webp",
            uri,
            uploadCallback
        )
    }

}
