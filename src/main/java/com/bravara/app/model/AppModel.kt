/*
 * Describes one app entry, with Gson mapping snake_case JSON keys onto the flag, changelog and
 * download fields. It implements Parcelable so it can be placed in a Bundle or Intent.
 * writeToParcel and the Parcel constructor must agree field by field: strings go in declaration
 * order, and each nullable Int or ChangelogEntry is preceded by a 1/0 presence marker. CREATOR
 * rebuilds the object through that constructor.
 */
package com.bravara.app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AppModel(
    val id: String,
    val name: String,
    val description: String,
    val version: String?,
    val icon: String,
    val preview1: String?,
    val preview2: String?,
    val preview3: String?,
    @SerializedName("apk_url")
    val apkUrl: String?,
    @SerializedName("is_featured")
    val isFeatured: Int? = 0,
    @SerializedName("is_new")
    val isNew: Int? = 0,
    @SerializedName("is_updated")
    val isUpdated: Int? = 0,
    @SerializedName("is_coming_soon")
    val isComingSoon: Int? = 0,
    @SerializedName("has_active_update")
    val hasActiveUpdate: Int? = 0,
    @SerializedName("latest_changelog")
    val latestChangelog: ChangelogEntry? = null,
    @SerializedName("update_expires_at")
    val updateExpiresAt: String? = null,
    @SerializedName("downloads_enabled")
    val downloadsEnabled: Int? = 1,
    @SerializedName("downloads_disabled_message")
    val downloadsDisabledMessage: String? = null
) : Parcelable {
    /**
     * Reads values in the same order writeToParcel writes them. The !! on id, name, description
     * and icon throws if the parcel holds null for any of them. For a flag, a leading 0 yields
     * null; otherwise the next int is the value. For example, isNew = 1 is written as 1 then 1,
     * and read back as 1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else ChangelogEntry.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()
    )

    /**
     * Any reordered or added field must be mirrored in the Parcel constructor, or every later
     * field is read from the wrong position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(version)
        parcel.writeString(icon)
        parcel.writeString(preview1)
        parcel.writeString(preview2)
        parcel.writeString(preview3)
        parcel.writeString(apkUrl)
        // A null flag writes only the marker 0, while a set flag writes 1 and then its value, so
        // isFeatured = 0 and isFeatured = null stay distinct after a round trip.
        if (isFeatured == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(isFeatured) }
        if (isNew == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(isNew) }
        if (isUpdated == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(isUpdated) }
        if (isComingSoon == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(isComingSoon) }
        if (hasActiveUpdate == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(hasActiveUpdate) }
        // The nested changelog writes its own fields inline after the marker, and the constructor
        // reads them back through ChangelogEntry.CREATOR.
        if (latestChangelog == null) parcel.writeInt(0) else { parcel.writeInt(1); latestChangelog.writeToParcel(parcel, flags) }
        parcel.writeString(updateExpiresAt)
        if (downloadsEnabled == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(downloadsEnabled) }
        parcel.writeString(downloadsDisabledMessage)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * unmarshalling looks up. newArray only allocates null slots of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<AppModel> {
        override fun createFromParcel(parcel: Parcel): AppModel {
            return AppModel(parcel)
        }

        override fun newArray(size: Int): Array<AppModel?> {
            return arrayOfNulls(size)
        }
    }
}
