package app.data

import com.google.gson.annotations.SerializedName

/**
 * A governorate with its zones, as `get_areas`/`get_governorates` give it. Counts are the raw
 * JSON text. selectedIndex is a screen's own slot (AreaActivity keeps the zones' total there).
 */
class Governorate(
    @SerializedName("governorate_id") val governorateId: String? = null,
    @SerializedName("governorate_arabic") val nameAr: String? = null,
    @SerializedName("governorate_name") val name: String? = null,
    @SerializedName("count_masjd") val mosqueCount: String? = null,
    @SerializedName("zones") val zones: List<Zone?>? = null
) {
    /**
     * Transient makes Gson skip it; a parsed governorate starts at 0.
     */
    @Transient
    var selectedIndex: Int = 0

    /**
     * Adapters show the Arabic name, or blank when it is missing.
     */
    override fun toString(): String = nameAr ?: ""
}
