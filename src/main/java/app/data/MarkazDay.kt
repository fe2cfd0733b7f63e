package app.data

import com.google.gson.annotations.SerializedName

/**
 * One day of a markaz year with its lectures (`get_markaz_details` → `markas_ramdan_details`):
 * date "dd/MM/yyyy", dateDay the Arabic weekday, name the Hijri day and month.
 */
class MarkazDay(
    @SerializedName("markas_ramdan_id") val markasRamdanId: String? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("date_day") val dateDay: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("markas_ramdan_description") val markazList: List<MarkazEntry>? = null
)
