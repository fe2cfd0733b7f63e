/*
 * Shows a Google map with one marker per masjid passed in the intent's masjids extra, under a
 * title taken from the area_name extra. Once the map is ready, it pads the top by 75 dp, hides the
 * my-location button and compass, adds the markers and then animates the camera to fit them all.
 */
package com.ems.masaajidalkuwait.activity

import android.os.Bundle
import android.widget.TextView
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.views.MySupportMapFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import app.debug.AppUtils
import app.resources.ViewIds
import app.data.Masjid

class MapTestActivity : BaseActivity(){
    private var screenTitle: String = ""
    override val screenName get() = screenTitle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.map_test)
        findViewById<TextView>(ViewIds.areaName).text = intent.getStringExtra("area_name")
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapfragment) as MySupportMapFragment

        mapFragment.getMapAsync { googleMap ->
            googleMap.setPadding(0, AppUtils.dpToPx(75), 0, 0)
            googleMap.getUiSettings()?.setMyLocationButtonEnabled(false);
            googleMap.getUiSettings()?.setCompassEnabled(false);

            val masjids = intent.getParcelableArrayListExtra<Masjid>("masjids")
            if(masjids != null){
                for(masjid in masjids){
                    googleMap.addMarker(
                        MarkerOptions()
                            .position(LatLng(masjid.latitude!!.toDouble(),masjid.longitude!!.toDouble()))
                            .anchor(0.5f,1f)
                            .title(masjid.masaajidNameAr))
                }
            }

            // LatLngBounds.Builder.build throws when no point is included, so an absent or empty
            // list leaves the camera where it is.
            if (masjids.isNullOrEmpty()) return@getMapAsync
            val builder = LatLngBounds.Builder()
            for (marker in masjids) builder.include(LatLng(marker.latitude!!.toDouble(),marker.longitude!!.toDouble()))
            val bounds = builder.build()
            // 100 is the pixel padding kept between the outermost markers and the map edge.
            val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
            googleMap.animateCamera(cu)

        }
    }
}
