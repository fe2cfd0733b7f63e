/*
 * Gson wrapper for a status and a masaajid list of MasjidDbItem; either may be null.
 */
package app.db

import com.google.gson.annotations.SerializedName

data class MasjidDbItemResponse(
    @SerializedName("status")
    val status: String? = null,

    @SerializedName("masaajid")
    val masaajid: ArrayList<MasjidDbItem>? = null
)
