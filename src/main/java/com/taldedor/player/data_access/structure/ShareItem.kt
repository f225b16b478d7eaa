/*
 * Carries a shareable content item through Android Parcels and builds its public share link from
 * the site address, content id and referrer. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order, or unparcelled items come back scrambled.
 */
package com.taldedor.player.data_access.structure

import android.os.Parcel
import android.os.Parcelable
import com.taldedor.player.PlayerApp
import ir.ac.samt.bookreader.R

data class ShareItem(val contentId: Long,
                     val referrer: String,
                     val coverLink: String,
                     val title: String,
                     val description: String,
                     val isFree: Boolean) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareItem> {
            // Reads fields in exactly the order writeToParcel writes them, and the boolean comes
            // back from an int. The non-null assertions hold because every field is written from a
            // non-null String.
            override fun createFromParcel(parcel: Parcel): ShareItem {
                return ShareItem(
                        parcel.readLong(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ShareItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    val shareLink by lazy {
        PlayerApp.context!!.getString(R.string.public_url_official_site).replace("https://", "") +
                "b/" + contentId +
                (if (referrer.isNotEmpty()) "?u=$referrer" else "")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(contentId)
        parcel.writeString(referrer)
        parcel.writeString(coverLink)
        parcel.writeString(title)
        parcel.writeString(description)
        // Parcel has no boolean writer used here, so isFree travels as 1 or 0.
        parcel.writeInt(if (isFree) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
