/*
 * Carries a day's prayer times as raw strings from JSON, along with fixed-time strings. For dhuhr,
 * asr, maghrib, isha and fajr, one string says whether the prayer's time is fixed and another
 * gives that time. Nothing is parsed or checked here. Instances travel as Parcelables: the
 * secondary constructor reads sixteen strings by position, and writeToParcel writes them in the
 * primary constructor's parameter order, so that order is the contract between the two. Equality
 * and hashing cover all sixteen fields, while the text form shows only the six times.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

 /**
  * Gson fills the fields by their serialized names, so JSON keys that are absent leave null.
  */
 class PrayerTiming(
    @SerializedName("asr") val asr: String? = null,
    @SerializedName("isha") val isha: String? = null,
    @SerializedName("dhuhr") val dhuhr: String? = null,
    @SerializedName("fajr") val fajr: String? = null,
    @SerializedName("juma") private val juma: String? = null,
    @SerializedName("maghrib") val maghrib: String? = null,
    //fixed times
    @SerializedName("dhuhr_is_fixed") val dhuhrIsFixed: String? = null,
    @SerializedName("dhuhr_fixed_time") val dhuhrFixedTime: String? = null,
    @SerializedName("isha_fixed_time") val ishaFixedTime: String? = null,
    @SerializedName("isha_is_fixed") val ishaIsFixed: String? = null,
    @SerializedName("asr_is_fixed") val asrIsFixed: String? = null,
    @SerializedName("fajr_fixed_time") val fajrFixedTime: String? = null,
    @SerializedName("fajr_is_fixed") val fajrIsFixed: String? = null,
    @SerializedName("maghrib_fixed_time") val maghribFixedTime: String? = null,
    @SerializedName("asr_fixed_time") val asrFixedTime: String? = null,
    @SerializedName("maghrib_is_fixed") val maghribIsFixed: String? = null
) : Parcelable {

    /**
     * Each readString fills the next primary-constructor parameter, so the n-th string written
     * becomes the n-th parameter; for example, the seventh becomes dhuhrIsFixed. A new field needs
     * a read here and a write at the same position in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Omits all ten fixed-time fields, so two unequal instances can print identically.
     */
    override fun toString(): String {
        return "Timing(asr=$asr, isha=$isha, dhuhr=$dhuhr, fajr=$fajr, juma=$juma, maghrib=$maghrib)"
    }

    /**
     * Follows the constructor's order, in which the pairs are not grouped uniformly: dhuhr writes
     * its flag before its time, but isha writes its time before its flag. Reordering these writes
     * by prayer alone would mismatch the reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(asr)
        parcel.writeString(isha)
        parcel.writeString(dhuhr)
        parcel.writeString(fajr)
        parcel.writeString(juma)
        parcel.writeString(maghrib)
        parcel.writeString(dhuhrIsFixed)
        parcel.writeString(dhuhrFixedTime)
        parcel.writeString(ishaFixedTime)
        parcel.writeString(ishaIsFixed)
        parcel.writeString(asrIsFixed)
        parcel.writeString(fajrFixedTime)
        parcel.writeString(fajrIsFixed)
        parcel.writeString(maghribFixedTime)
        parcel.writeString(asrFixedTime)
        parcel.writeString(maghribIsFixed)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrayerTiming> {
        override fun createFromParcel(parcel: Parcel): PrayerTiming {
            return PrayerTiming(parcel)
        }

        override fun newArray(size: Int): Array<PrayerTiming?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Includes the private juma and every fixed-time field, so instances differing only in one
     * flag are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrayerTiming) return false

        if (asr != other.asr) return false
        if (isha != other.isha) return false
        if (dhuhr != other.dhuhr) return false
        if (fajr != other.fajr) return false
        if (juma != other.juma) return false
        if (maghrib != other.maghrib) return false
        if (dhuhrIsFixed != other.dhuhrIsFixed) return false
        if (dhuhrFixedTime != other.dhuhrFixedTime) return false
        if (ishaFixedTime != other.ishaFixedTime) return false
        if (ishaIsFixed != other.ishaIsFixed) return false
        if (asrIsFixed != other.asrIsFixed) return false
        if (fajrFixedTime != other.fajrFixedTime) return false
        if (fajrIsFixed != other.fajrIsFixed) return false
        if (maghribFixedTime != other.maghribFixedTime) return false
        if (asrFixedTime != other.asrFixedTime) return false
        if (maghribIsFixed != other.maghribIsFixed) return false

        return true
    }

    /**
     * Hashes the same sixteen fields as equals, in the same order, with null counting as 0.
     */
    override fun hashCode(): Int {
        var result = asr?.hashCode() ?: 0
        result = 31 * result + (isha?.hashCode() ?: 0)
        result = 31 * result + (dhuhr?.hashCode() ?: 0)
        result = 31 * result + (fajr?.hashCode() ?: 0)
        result = 31 * result + (juma?.hashCode() ?: 0)
        result = 31 * result + (maghrib?.hashCode() ?: 0)
        result = 31 * result + (dhuhrIsFixed?.hashCode() ?: 0)
        result = 31 * result + (dhuhrFixedTime?.hashCode() ?: 0)
        result = 31 * result + (ishaFixedTime?.hashCode() ?: 0)
        result = 31 * result + (ishaIsFixed?.hashCode() ?: 0)
        result = 31 * result + (asrIsFixed?.hashCode() ?: 0)
        result = 31 * result + (fajrFixedTime?.hashCode() ?: 0)
        result = 31 * result + (fajrIsFixed?.hashCode() ?: 0)
        result = 31 * result + (maghribFixedTime?.hashCode() ?: 0)
        result = 31 * result + (asrFixedTime?.hashCode() ?: 0)
        result = 31 * result + (maghribIsFixed?.hashCode() ?: 0)
        return result
    }
}
