/*
 * Loads the area list from bundled assets by passing the asset manager to CityLoader.
 */
package app.debug

import android.content.Context
import app.data.Area
import app.db.CityLoader

class AssetLoader {
    companion object {fun loadFromAssets(activity: Context):ArrayList<Area> {

        val assets = activity.assets
        return CityLoader(assets).loadCities()
        }
    }
}
