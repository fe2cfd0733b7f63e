package app.db

import m6.c_2

/**
 * Both fields default to null, so a response missing either key still builds.
 */
data class MasjidDbItemResponse(
    @c_2("status")
    val status: String? = null,

    @c_2("masaajid")
    val masaajid: ArrayList<MasjidDbItem>? = null
)
