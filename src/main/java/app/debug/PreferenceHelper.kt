/*
 * Reads and writes app settings in one private SharedPreferences file: filters stored as a Gson
 * JSON array, strings under a key prefix, a rolling counter, and the saved map camera and zoom.
 * Most methods accept a null context and then skip the write or return a default. Saving or
 * reading filters also passes the list size to AppUtils.updateFilterCount.
 */
package app.debug

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import app.ui.LocationBaseFragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

object PreferenceHelper {


    private val TAG = "SharedPreferenceUtils"
    private val PREFS_NAME: String
        get() {
            return "com.ems.masaajidalkuwait"
        }


    fun setFilters(ctx: Context?, filters: ArrayList<JsonObject>?)   {
        val prefs = ctx?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        val editor: SharedPreferences.Editor?=  prefs?.edit()
        // Gson writes a null list as the JSON text null, which getFilters reads back as a null
        // list.
        editor?.putString("FILTERS", Gson().toJson(filters))
        editor?.commit()

        AppUtils.updateFilterCount(filters?.size)
    }

    internal class FilterListType : TypeToken<ArrayList<JsonObject>>()
    fun getFilters(ctx: Context?): ArrayList<JsonObject>? {
        val prefs = ctx?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = prefs?.getString("FILTERS", null)

        return if(json != null) {

            val list = Gson().fromJson(json, FilterListType().type) as ArrayList<JsonObject>?

            AppUtils.updateFilterCount(list?.size)
            return list
        } else null
    }
    
    fun getLocation(ctx: Context): Location? {
        return LocationBaseFragment.readSavedLocation(ctx)
    }


    fun getCameraPosition(ctx: Context?): LatLng? {
        if (ctx == null) return null
        val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Coordinates are stored as the raw long bits of each double, so they keep full precision;
        // the defaults are encoded the same way.
        val lat =  prefs.getLong("cameraLat", (java.lang.Double.doubleToLongBits(app.arabic.defaultMapLatitude)) )
        val lng =  prefs.getLong("cameraLong", (java.lang.Double.doubleToLongBits(app.arabic.defaultMapLongitude)) )

        return LatLng(java.lang.Double.longBitsToDouble(lat), java.lang.Double.longBitsToDouble(lng))
    }


    fun setPrefString(ctx: Context?, key: String, value: String?)   {
        val prefs = ctx?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        val editor: SharedPreferences.Editor ?=  prefs?.edit()
        // Keys get the STR_ prefix, so getPrefString must be given the same unprefixed key.
        editor?.putString("STR_"+key, value)
        editor?.commit()

    }


    fun getPrefString(ctx: Context?, key: String): String   {
        val prefs = ctx?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Returns an empty string when the context is null or the key was never set.
        return prefs?.getString("STR_"+key, "") ?: ""

    }


    fun nextUniqueInt(ctx: Context?): Int {
        if (ctx != null) {
            var res = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("UniqueInt", 0)
            var editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()

            // Start over from 0 shortly before the counter would overflow
            if (res >= Int.MAX_VALUE - 100)
                res = 0

            // The caller gets the value read, and the next call gets it plus one; once it reaches
            // MAX_VALUE - 100 this call returns 0 and stores 1.
            editor.putInt("UniqueInt", res + 1)

            editor.commit()

            return res
        } else
            return 0
    }

    fun getZoom(ctx: Context?): Float {
        return if (ctx == null) app.arabic.defaultMapZoom else ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getFloat("zoom", app.arabic.defaultMapZoom)
    }

}
