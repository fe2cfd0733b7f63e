/*
 * Describes one masjid record as Gson maps it from JSON. Each SerializedName gives the JSON key,
 * so a Kotlin property name can differ from its key without breaking parsing. Every field except
 * the id is a nullable string, so a missing key becomes null. The id arrives as an Int, and a
 * getter exposes it as text.
 */
package app.db

import com.google.gson.annotations.SerializedName

/**
 * To follow a renamed JSON key, change the SerializedName and not the property. For example,
 * masaajid_id 42 parses into masaajidId_INT = 42, and masaajidId then returns "42".
 */
data class MasjidDbItem(
    @SerializedName("area")
    val area: String?,

    @SerializedName("rain_status")
    val rainStatus: String?,

    @SerializedName("image")
    val image: String?,

    @SerializedName("latitude")
    val latitude: String?,

    @SerializedName("masaajid_id")
    val masaajidId_INT: Int,

    @SerializedName("eid_status")
    val eidStatus: String?,

    @SerializedName("masaajid_name")
    val masaajidName: String?,

    @SerializedName("ihthikaf_status")
    val ihthikafStatus: String?,

    @SerializedName("markaz_status")
    val markazStatus: String?,

    @SerializedName("eclipse_status")
    val eclipseStatus: String?,

    @SerializedName("lunar_status")
    val lunar_status: String?,

    @SerializedName("masaajid_name_ar")
    val masaajidNameAr: String?,

    @SerializedName("logo")
    val logo: String?,

    @SerializedName("image_status")
    val imageStatus: String?,

    @SerializedName("longitude")
    val longitude: String?,

    @SerializedName("masjid_type")
    val masjid_type: String?,

    @SerializedName("status")
    val status: String?,

    @SerializedName("closed_status")
    val closed_status: String?
) {
    // The masjid id as text
    val masaajidId: String
        get() = masaajidId_INT.toString()
}
