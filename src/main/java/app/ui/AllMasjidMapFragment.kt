/*
 * Builds the map screen from the offline masjid list. onViewCreated loads and filters the list on
 * the calling thread, then hands it to the map once the map is ready. loadMasjids reads the
 * prepopulated database and falls back to the bundled JSON when that gives nothing; it then keeps
 * only the masjids of the occasion saved in allmasjidStatus. showMarkers adds one marker for each
 * masjid with parseable coordinates and tags it with the masjid, so a tap can open its details. It
 * then frames all markers or, with none, the default view.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.arabic.defaultMapLatitude
import app.arabic.defaultMapLongitude
import app.arabic.defaultMapZoom
import app.arabic.reportException
import app.db.MasjidDbItem
import app.db.MasjidDbItemResponse
import app.debug.PreferenceHelper
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DetailsActivityNew
import com.ems.masaajidalkuwait.databse.AppDatabasePrePopulated
import com.ems.masaajidalkuwait.views.MySupportMapFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson

/**
 * Map of every masjid in the offline list (the masjid cache, or assets/all_masjid.json while the
 * cache is empty). The home "all masjids" button shows the current occasion (pref allmasjidStatus:
 * "1" all, "2" Eid, "3" rain, "4" lunar eclipse, "5" solar eclipse); for an occasion only the
 * masjids holding that prayer are shown. A marker tap opens the masjid details.
 */
class AllMasjidMapFragment : BaseFragment2() {
    override val title: String = "All Masjid Map"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_all_masjid_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.backButton).setOnClickListener { activity?.onBackPressed() }
        // The list is loaded before the map is ready, so the map callback only draws markers.
        val masjids = loadMasjids()
        // The cast throws if the layout's allMasjidMap fragment is not a MySupportMapFragment.
        val mapFragment = childFragmentManager.findFragmentById(R.id.allMasjidMap) as MySupportMapFragment
        mapFragment.getMapAsync { map -> showMarkers(map, masjids) }
    }

    private fun loadMasjids(): List<MasjidDbItem> {
        var all: List<MasjidDbItem> = try {
            // Any failure reading the database is reported and treated as an empty list, which
            // leads to the bundled file below.
            AppDatabasePrePopulated.getDatabase(requireActivity()).prePopulatedDao.getAll()
        } catch (e: Exception) {
            reportException(e)
            emptyList()
        }
        if (all.isEmpty()) {
            all = try {
                val json = requireActivity().assets.open("all_masjid.json").bufferedReader().use { it.readText() }
                // Only entries with status "1" are taken from the file; database rows are taken
                // without this check.
                Gson().fromJson(json, MasjidDbItemResponse::class.java)?.masaajid?.filter { it.status == "1" }
                    ?: emptyList()
            } catch (e: Exception) {
                reportException(e)
                emptyList()
            }
        }
        // An unknown or missing status falls to the else branch and keeps every masjid, as "1"
        // does.
        val status = PreferenceHelper.getPrefString(requireActivity(), "allmasjidStatus")
        return all.filter {
            when (status) {
                "2" -> it.eidStatus == "1"
                "3" -> it.rainStatus == "1"
                "4" -> it.lunar_status == "1"
                "5" -> it.eclipseStatus == "1"
                else -> true
            }
        }
    }

    private fun showMarkers(map: GoogleMap, masjids: List<MasjidDbItem>) {
        // The map can become ready after the fragment is detached; requireActivity in the click
        // listener would then throw.
        if (!isAdded) return
        val bounds = LatLngBounds.Builder()
        var count = 0
        masjids.forEach { masjid ->
            val lat = masjid.latitude?.toDoubleOrNull() ?: return@forEach
            // A masjid without numeric coordinates gets no marker and is left out of the camera
            // bounds and the count.
            val lng = masjid.longitude?.toDoubleOrNull() ?: return@forEach
            val position = LatLng(lat, lng)
            // Type "3" gets the eid_gah icon and every other type the masjid pin. Anchoring at the
            // bottom centre puts the pin's tip on the spot.
            val icon = if (masjid.masjid_type == "3") R.drawable.eid_gah else R.drawable.masjid_location_icon
            map.addMarker(
                MarkerOptions().position(position).anchor(0.5f, 1f)
                    .title(masjid.masaajidNameAr)
                    .icon(BitmapDescriptorFactory.fromResource(icon))
            )?.let { it.tag = masjid }
            bounds.include(position)
            count++
        }
        map.setOnMarkerClickListener { marker ->
            val masjid = marker.tag
            if (masjid is MasjidDbItem) {
                DetailsActivityNew.startForMasjidSummary(requireActivity(), masjid)
            }
            // Returning true consumes the tap, so the map's default info window and camera move do
            // not happen.
            true
        }
        try {
            // The count check is needed because bounds.build() throws when no point was included.
            // With at least one marker, the camera fits them all with 60 px padding. Any exception
            // from the camera update is caught and reported.
            if (count > 0) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 60), null)
            } else {
                map.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.builder().target(LatLng(defaultMapLatitude, defaultMapLongitude)).zoom(defaultMapZoom).build()
                    ), null
                )
            }
        } catch (e: Exception) {
            reportException(e)
        }
    }
}
