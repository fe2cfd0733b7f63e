/*
 * Holds one masjid record that Gson fills from the JSON keys given by each @SerializedName, and
 * that can be passed between Android components as a Parcelable. The secondary constructor and
 * writeToParcel must keep exactly the same field order, because a parcel stores values by
 * position, not by name. The list fields and firstIndex, secondIndex and thirdIndex are never
 * parcelled, so a copy rebuilt from a parcel has them null. equals and hashCode use the same ten
 * text fields, so two records that agree on those match in sets and maps even when their timings
 * or flags differ.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Masjid (

    @SerializedName("masaajid_name")
    var masjidName: String? = null,

    @SerializedName("image")
    var image: String? = null,

    @SerializedName("timing")
    var timing: PrayerTiming? = null,

    @SerializedName("name")
    var name: PrayerName? = null,

    @SerializedName("juma_status")
    var jumaStatus: String? = null,

    @SerializedName("latitude")
    var latitude: String? = null,

    @SerializedName("masaajid_name_ar")
    var masaajidNameAr: String? = null,

    @SerializedName("status_quran")
    var statusQuran: String? = null,

    @SerializedName("status_disabled")
    var statusDisabled: String? = null,

    @SerializedName("status_aminites")
    var statusAminites: String? = null,

    @SerializedName("logo")
    var logo: String? = null,

    @SerializedName("masaajid_id")
    var masaajidId: String? = null,

    @SerializedName("longitude")
    var longitude: String? = null,

    @SerializedName("area")
    var area: String? = null,

    @SerializedName("distance")
    var distance: String? = null,

    @SerializedName("image_status")
    var imageStatus: String? = null,

    @SerializedName("night_prayer")
    var nightPrayer: String? = null,

    @SerializedName("other")
    var other: ArrayList<Response>? = null,

    @SerializedName("ramadan")
    var ramadan: ArrayList<Response>? = null,

    @SerializedName("quran_classes")
    var quranClasses: ArrayList<Response>? = null,

    @SerializedName("disabled")
    var disabled: ArrayList<Response>? = null,

    @SerializedName("juma_prayer")
    var jumaPrayer: ArrayList<Response>? = null,

    @SerializedName("other_status")
    var otherStatus: String? = null,

    @SerializedName("ramadhan_status")
    var ramadhanStatus: String? = null,

    @SerializedName("eid_status")
    var eidStatus: String? = null,

    @SerializedName("rain_status")
    var rainStatus: String? = null,

    @SerializedName("eclipse_status")
    var eclipseStatus: String? = null,

    @SerializedName("ihthikaf_status")
    var ihthikafStatus: String? = null,

    @SerializedName("markaz_status")
    var markazStatus: String? = null,

    var notes: String? = null,
    var open: Boolean = false,

    @SerializedName("amenities")
    var amenities: ArrayList<Response>? = null,

    @SerializedName("languages")
    var languages: ArrayList<Response>? = null,
    var firstIndex : Int? = null,
    var secondIndex : Int? = null,
    var thirdIndex : Int? = null,

    @SerializedName("masjid_type")
    var masjidType: String? = null,

    @SerializedName("distance_in_meter")
    var distanceInMeter: String? = null,
    @SerializedName("index")
    var index: Int? = null,

    @SerializedName("khatheeb_name")
    var khatheebName: String? = null,

    @SerializedName("governorate")
    var governorate:String? = null,

    @SerializedName("closed_status")
    var closedStatus:String? = null,

    var rank : Int? = null

) : Parcelable {
    // Reads the fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        masjidName = parcel.readString(),
        image = parcel.readString(),
        timing = parcel.readParcelable(PrayerTiming::class.java.classLoader),
        name = parcel.readParcelable(PrayerName::class.java.classLoader),
        jumaStatus = parcel.readString(),
        latitude = parcel.readString(),
        masaajidNameAr = parcel.readString(),
        statusQuran = parcel.readString(),
        statusDisabled = parcel.readString(),
        statusAminites = parcel.readString(),
        logo = parcel.readString(),
        masaajidId = parcel.readString(),
        longitude = parcel.readString(),
        area = parcel.readString(),
        distance = parcel.readString(),
        imageStatus = parcel.readString(),
        nightPrayer = parcel.readString(),
        otherStatus = parcel.readString(),
        ramadhanStatus = parcel.readString(),
        eidStatus = parcel.readString(),
        rainStatus = parcel.readString(),
        eclipseStatus = parcel.readString(),
        ihthikafStatus = parcel.readString(),
        markazStatus = parcel.readString(),
        index = parcel.readValue(Int::class.java.classLoader) as? Int,
        notes = parcel.readString(),
        open = parcel.readByte() != 0.toByte(),
        rank = parcel.readValue(Int::class.java.classLoader) as? Int,
        masjidType = parcel.readString(),
        distanceInMeter = parcel.readString(),
        khatheebName = parcel.readString(),
        governorate = parcel.readString(),
        closedStatus = parcel.readString()
    ) {
    }

    // Writes values in a fixed order. A new field needs its write here and its read in the
    // secondary constructor at the same position, or every later read shifts onto the wrong value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(masjidName)
        parcel.writeString(image)
        // timing and name are nested Parcelables. A null one is written as a null marker and read
        // back as null.
        parcel.writeParcelable(timing, flags)
        parcel.writeParcelable(name, flags)
        parcel.writeString(jumaStatus)
        parcel.writeString(latitude)
        parcel.writeString(masaajidNameAr)
        parcel.writeString(statusQuran)
        parcel.writeString(statusDisabled)
        parcel.writeString(statusAminites)
        parcel.writeString(logo)
        parcel.writeString(masaajidId)
        parcel.writeString(longitude)
        parcel.writeString(area)
        parcel.writeString(distance)
        parcel.writeString(imageStatus)
        parcel.writeString(nightPrayer)
        parcel.writeString(otherStatus)
        parcel.writeString(ramadhanStatus)
        parcel.writeString(eidStatus)
        parcel.writeString(rainStatus)
        parcel.writeString(eclipseStatus)
        parcel.writeString(ihthikafStatus)
        parcel.writeString(markazStatus)
        // writeValue tags the value with its type, so a null index survives. On the read side,
        // readValue with as? Int returns either null or the original Int.
        parcel.writeValue(index)
        parcel.writeString(notes)
        // open takes one byte, 1 for true and 0 for false. The reader treats any non-zero byte as
        // true.
        parcel.writeByte(if (open) 1 else 0)
        // rank is written the same nullable way as index, between open and masjidType, matching
        // the read order.
        parcel.writeValue(rank)
        parcel.writeString(masjidType)
        parcel.writeString(distanceInMeter)
        parcel.writeString(khatheebName)
        parcel.writeString(governorate)
        parcel.writeString(closedStatus)
    }

    // 0 means the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Only ten fields count: masjidName, image, latitude, masaajidNameAr, logo, masaajidId,
    // longitude, area, distance and markazStatus. Timings, statuses, lists, notes, open and rank
    // are ignored.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Returns false for null or any other class, so the cast below cannot fail.
        if (javaClass != other?.javaClass) return false

        other as Masjid

        if (masjidName != other.masjidName) return false
        if (image != other.image) return false
        if (latitude != other.latitude) return false
        if (masaajidNameAr != other.masaajidNameAr) return false
        if (logo != other.logo) return false
        if (masaajidId != other.masaajidId) return false
        if (longitude != other.longitude) return false
        if (area != other.area) return false
        if (distance != other.distance) return false
        if (markazStatus != other.markazStatus) return false

        return true
    }

    // Folds the same ten fields as equals, in the same order, so equal records get equal hashes. A
    // null field adds 0. For example, if only markazStatus is set, every earlier step leaves 0,
    // and the result is just that string's hash. Arithmetic wraps on Int overflow.
    override fun hashCode(): Int {
        var result = masjidName?.hashCode() ?: 0
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (latitude?.hashCode() ?: 0)
        result = 31 * result + (masaajidNameAr?.hashCode() ?: 0)
        result = 31 * result + (logo?.hashCode() ?: 0)
        result = 31 * result + (masaajidId?.hashCode() ?: 0)
        result = 31 * result + (longitude?.hashCode() ?: 0)
        result = 31 * result + (area?.hashCode() ?: 0)
        result = 31 * result + (distance?.hashCode() ?: 0)
        result = 31 * result + (markazStatus?.hashCode() ?: 0)
        return result
    }


    // Named CREATOR so that Kotlin exposes it as the static CREATOR field that Android looks up
    // when it unparcels a Masjid.
    companion object CREATOR : Parcelable.Creator<Masjid> {
        override fun createFromParcel(parcel: Parcel): Masjid {
            return Masjid(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, for the caller to fill.
         */
        override fun newArray(size: Int): Array<Masjid?> {
            return arrayOfNulls(size)
        }
    }

}
