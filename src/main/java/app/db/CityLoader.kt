package app.db

import android.content.res.AssetManager
import app.data.Area
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.nio.charset.Charset

class CityLoader(private var assets: AssetManager) {

    /**
     * Returns an empty list, never throws, when the asset is missing or cannot be parsed; callers
     * cannot tell failure from an empty file.
     */
    fun loadCities(): ArrayList<Area> {
        try {
            // Open the JSON file
            val isStream = assets.open("kuwait_cities.json")

            // Read the file as bytes and turn them into text
            val size = isStream.available()
            // The buffer is sized from available() and filled by one read() call, so this relies
            // on the whole asset being readable at once.
            val buffer = ByteArray(size)
            isStream.read(buffer)
            isStream.close()
            val jsonString = String(buffer, Charset.forName("UTF-8"))

            // Parse the JSON into ArrayList<Area>
            val list = Gson().fromJson(jsonString, CityListType().type) as ArrayList<Area>

            // The loop walks the list without doing anything
            for (area in list) {
            }

            return list

        } catch (ex: Exception) {
            ex.printStackTrace()
            return ArrayList()
        }
    }

    // Type token for the JSON parsing
    private class CityListType : TypeToken<ArrayList<Area>>()
}
