package app.data

import com.google.gson.annotations.SerializedName

/** One Ramadan markaz year (`get_markaz_list` → `markas_ramdan`). */
class MarkazYear(
    @SerializedName("markas_ramdan_id") val markasRamdanId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("status") val status: String? = null
)
