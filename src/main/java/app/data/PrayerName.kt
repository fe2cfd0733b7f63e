/*
 * Holds five optional strings under the JSON keys other, ramadan, quran_classes, disabled and
 * juma_prayer. Gson fills it, and it is parcelled as the nested name value of a Masjid.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PrayerName(
    @SerializedName("other")
    val other: String? = null,
    @SerializedName("ramadan")
    val ramadan: String? = null,
    @SerializedName("quran_classes")
    val quranClasses: String? = null,
    @SerializedName("disabled")
    val disabled: String? = null,
    @SerializedName("juma_prayer")
    val jumaPrayer: String? = null
) : Parcelable {
    /**
     * Reads the five strings by position, in the order writeToParcel writes them: other, ramadan,
     * quranClasses, disabled, jumaPrayer.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(other)
        parcel.writeString(ramadan)
        parcel.writeString(quranClasses)
        parcel.writeString(disabled)
        parcel.writeString(jumaPrayer)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Replaces the generated text with a Name(...) label. equals, hashCode and copy are still
     * generated over all five fields.
     */
    override fun toString(): String {
        return "Name(other=$other, ramadan=$ramadan, quranClasses=$quranClasses, disabled=$disabled, jumaPrayer=$jumaPrayer)"
    }

    /**
     * Static CREATOR that readParcelable finds through PrayerName's class loader when it rebuilds
     * a Masjid.
     */
    companion object CREATOR : Parcelable.Creator<PrayerName> {
        override fun createFromParcel(parcel: Parcel): PrayerName {
            return PrayerName(parcel)
        }

        override fun newArray(size: Int): Array<PrayerName?> {
            return arrayOfNulls(size)
        }
    }
}
