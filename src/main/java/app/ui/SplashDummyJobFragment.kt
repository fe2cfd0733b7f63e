/*
 * On each location update while attached, launches a background coroutine that stores the location
 * in AppApplication, posts its coordinates to getMasaajid, saves the response's home_icon type as
 * the "allmasjidStatus" preference and caches the parsed masjid list on AppApplication. Any
 * failure is printed and dropped.
 */
package app.ui

import android.location.Location
import app.data.Masjid
import app.debug.PreferenceHelper
import com.ems.masaajidalkuwait.application.AppApplication
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SplashDummyJobFragment : LocationBaseFragment() {
	override val title: String = ""


	override fun onLocationChanged(location: Location) {
		// Handle the updated location
		if (!isAdded) return


		GlobalScope.launch {
			try {
				AppApplication.lastLocation = location


				val requestParams = JsonObject()
				requestParams.addProperty("latitude", location.latitude)
				requestParams.addProperty("longitude", location.longitude)
				val response = AppApplication.restService.getMasaajid(requestParams)

				// A missing home_icon throws before anything is saved; a missing masaajid array
				// throws after the status is saved, leaving cachedItems unchanged.
				val status = response.getAsJsonObject("home_icon").get("home_icon_type").asString
				PreferenceHelper.setPrefString(requireActivity(), "allmasjidStatus", status)

				val items = Gson().fromJson(response.get("masaajid").asJsonArray, object : TypeToken<ArrayList<Masjid>>() {}.type) as ArrayList<Masjid>
				AppApplication.cachedItems = items

			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

}
