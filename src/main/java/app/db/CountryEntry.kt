/*
 * Keeps a named entry whose data field is a JSON string. The Masjid constructor serializes its
 * argument with Gson, and parseCountryData reads that string back into a Masjid.
 */
package app.db

import app.data.Masjid
import com.google.gson.Gson

class CountryEntry {

    /**
     * Reading name after the no-argument constructor and before any assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var name: String

    var data: String? = null

    constructor()

    constructor(name: String, data: String) {
        this.name = name
        this.data = data
    }

    // 'data' holds the Masjid serialized as a JSON string
    constructor(name: String, data: Masjid) {
        this.name = name
        this.data = Gson().toJson(data)
    }

    /**
     * Gson returns null when data is null.
     */
    fun parseCountryData(): Masjid? {
        return Gson().fromJson(data, Masjid::class.java)
    }

    companion object {
        val countryCodeKey = "COUNTRY_CODE"
        val countryFlagsKey = "COUNTRY_FLAGS"
    }
}
