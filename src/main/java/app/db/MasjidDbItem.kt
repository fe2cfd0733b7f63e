package app.db

import m6.c_2

/**
 * Each field is bound to the JSON key in its annotation, so a renamed property keeps its wire
 * name. The id arrives as an integer and every other field is a nullable string.
 */
data class MasjidDbItem(
    @c_2("area")
    val area: String?,

    @c_2("rain_status")
    val rainStatus: String?,

    @c_2("image")
    val image: String?,

    @c_2("latitude")
    val latitude: String?,

    @c_2("masaajid_id")
    val masaajidId_INT: Int,

    @c_2("eid_status")
    val eidStatus: String?,

    @c_2("masaajid_name")
    val masaajidName: String?,

    @c_2("ihthikaf_status")
    val ihthikafStatus: String?,

    @c_2("markaz_status")
    val markazStatus: String?,

    @c_2("eclipse_status")
    val eclipseStatus: String?,

    @c_2("lunar_status")
    val lunar_status: String?,

    @c_2("masaajid_name_ar")
    val masaajidNameAr: String?,

    @c_2("logo")
    val logo: String?,

    @c_2("image_status")
    val imageStatus: String?,

    @c_2("longitude")
    val longitude: String?,

    @c_2("masjid_type")
    val masjid_type: String?,

    @c_2("status")
    val status: String?,

    @c_2("closed_status")
    val closed_status: String?
) {
    // Masjid id'et som tekst
    val masaajidId: String
        get() = masaajidId_INT.toString()
}
