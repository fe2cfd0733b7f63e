/*
 * Holds one special prayer entry from JSON. Every field, including date, time and sort order, is
 * kept as a nullable string, with no parsing.
 */
package app.data

import com.google.gson.annotations.SerializedName

data class SpecialPrayer(
    @SerializedName("prayer_date")
    val prayerDate: String? = null,
    @SerializedName("prayer_id")
    val prayerId: String? = null,
    @SerializedName("name_ar")
    val nameAr: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("time")
    val time: String? = null,
    @SerializedName("sort_order")
    val sortOrder: String? = null,
    @SerializedName("status")
    val status: String? = null
)
