/*
 * Holds one changelog item that Gson can parse and Android can pass through a Parcel.
 * writeToParcel and Creator.createFromParcel must handle the four strings in the same order.
 */
package com.bravara.app.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ChangelogEntry(
    val title: String,
    val description: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("expires_at") val expiresAt: String
) : Parcelable {

    /**
     * This write order must match the read order in createFromParcel, or the values are silently
     * swapped between fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(createdAt)
        dest.writeString(expiresAt)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<ChangelogEntry> {
        /**
         * Each readString result is forced non-null, so a Parcel that holds a null string throws
         * here.
         */
        override fun createFromParcel(parcel: Parcel): ChangelogEntry {
            return ChangelogEntry(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ChangelogEntry?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChangelogEntry> = Creator()
    }
}
