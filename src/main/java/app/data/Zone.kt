/*
 * Describes a zone read from JSON by Gson: its id, Arabic name, other name and masjid count, all
 * as nullable strings. It is passed between Android components as a Parcelable, and the parcel
 * constructor reads the four strings in the order writeToParcel writes them. The text form is only
 * the Arabic name, so any code that prints a Zone shows that name.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Represents Zones.
 */
 class Zone(
    @SerializedName("zone_id") val zoneId: String? = null,
    @SerializedName("zone_arabic") val zoneArabic: String? = null,
    @SerializedName("zone_name") val zoneName: String? = null,
    @SerializedName("count_masjd") val masjidCount: String? = null
) : Parcelable {

    /**
     * Reads strings by position into zoneId, zoneArabic, zoneName and masjidCount, mirroring
     * writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    // masjidCount is kept as the raw JSON string and is not parsed; it may be null.

    override fun toString(): String {
        // A null Arabic name yields an empty string rather than "null", and no other field
        // appears.
        return zoneArabic ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(zoneId)
        parcel.writeString(zoneArabic)
        parcel.writeString(zoneName)
        parcel.writeString(masjidCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all four fields, so two zones with the same id but different counts or names are
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Zone) return false

        if (zoneId != other.zoneId) return false
        if (zoneArabic != other.zoneArabic) return false
        if (zoneName != other.zoneName) return false
        if (masjidCount != other.masjidCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = zoneId?.hashCode() ?: 0
        result = 31 * result + (zoneArabic?.hashCode() ?: 0)
        result = 31 * result + (zoneName?.hashCode() ?: 0)
        result = 31 * result + (masjidCount?.hashCode() ?: 0)
        return result
    }


    /**
     * Android uses this to rebuild zones from a parcel and to allocate arrays of nulls.
     */
    companion object CREATOR : Parcelable.Creator<Zone> {
        override fun createFromParcel(parcel: Parcel): Zone {
            return Zone(parcel)
        }

        override fun newArray(size: Int): Array<Zone?> {
            return arrayOfNulls(size)
        }
    }
}
