/*
 * Shows a list of masjids as icon markers on a Google map, and tapping a marker opens that
 * masjid's details. onViewCreated fills the masjids list from the first available source: the
 * MusallaEidData argument, then AppApplication.filterResults, then the MASJID_DATA argument, and
 * otherwise a filter request built from the DATA JSON argument. Drawing needs both the data and
 * the map. So the data path and the map-ready callback each call scheduleMarkerRefresh, and it
 * draws only once dataLoaded and mapReady are both true. The same DATA object can also be saved in
 * preferences as a quick filter.
 */
package app.alarm

import io.reactivex.Observer
import android.app.Dialog
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.arabic.defaultMapLatitude
import app.arabic.defaultMapLongitude
import app.arabic.defaultMapZoom
import app.data.Masjid
import app.debug.AppUtils
import app.debug.PreferenceHelper
import app.resources.ViewIds
import app.ui.LocationBaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DetailsActivityNew
import com.ems.masaajidalkuwait.activity.FilterListResultACTIVITY
import com.ems.masaajidalkuwait.application.AppApplication
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.disposables.Disposable
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.schedulers.Schedulers

class FilterResultMapFragment : LocationBaseFragment(), GoogleMap.OnCameraIdleListener,
  GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener {
  /**
   * True only when DATA has no usable governorate_id and the MusallaEidData list is missing or
   * empty. In that case the map centres on the stored user location instead of the default view.
   */
  private var useUserLocation = false
  private var map: GoogleMap? = null

  /**
   * Set in the map-ready callback; scheduleMarkerRefresh draws nothing until it is true.
   */
  private var mapReady = false
  /**
   * Every data path sets this, even when the list turns out empty, which is why
   * scheduleMarkerRefresh also checks that the list is non-empty.
   */
  var dataLoaded = false



  /**
   * Masjids to draw. Each source in onViewCreated fills it once, and a network response clears it
   * first.
   */
  val masjids = ArrayList<Masjid>()

  override fun onLocationChanged(location: Location) {}
  override val title: String
    get() = "Filter Result Map"

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_filter1_result_map, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val pageTitle = arguments?.getString("pageTitle")
    // A missing or blank pageTitle keeps the title the layout already has.
    if (pageTitle != null && !pageTitle.isBlank()) {
      requireView().findViewById<TextView>(ViewIds.titleText).setText(pageTitle)
    }
    // This local list shadows the field. It decides useUserLocation below and is reassigned from
    // MASJID_DATA further down.
    var masjids = arguments?.getParcelableArrayList<Masjid>("MusallaEidData")
    // Missing or malformed DATA leaves data null instead of failing, and a null data hides the
    // save button below.
    val data = try {
      Gson().fromJson<JsonObject>(arguments?.getString("DATA"), JsonObject::class.java)
    } catch (ex: Exception) {
      null
    }
    val governorateId = data?.get("governorate_id")
    // The governorate counts only when the key is present, not JSON null and not a blank string,
    // so "governorate_id": "" leaves useGovId false.
    val useGovId =governorateId != null && !governorateId.isJsonNull && !governorateId.asString.isBlank()
    if (!useGovId){
      useUserLocation = masjids.isNullOrEmpty()
    }
    if (isAdded) {
      requireView().findViewById<ImageView>(ViewIds.backButton)
        .setOnClickListener { activity?.onBackPressed() }
      // An empty argument list still takes this branch and sets dataLoaded, so no request is made
      // and no markers are drawn.
      if (masjids != null) {
        for (masjid in masjids) {
          this.masjids.add(masjid)
        }
        dataLoaded = true
        scheduleMarkerRefresh()
      } else if (AppApplication.filterResults != null) {
        // Results found in AppApplication.filterResults are copied into the field list and left in
        // place there.
        val results = AppApplication.filterResults
        if (results != null) {
          for (masjid in results) {
            this.masjids.add(masjid)
          }
        }
        dataLoaded = true
        scheduleMarkerRefresh()
      } else {
        if (arguments?.get("MASJID_DATA") != null) {
          masjids = arguments?.getParcelableArrayList<Masjid>("MASJID_DATA")
          this.masjids.addAll(masjids!!)
          AppUtils.debugLog(masjids!!.size)
          AppUtils.debugLog(this.masjids.size)
          dataLoaded = true
          scheduleMarkerRefresh()
        } else {
          val type = data?.get("filter_api")
          // Any other filter_api value, or none at all, selects the original endpoint in the else
          // branch.
          val useV2Endpoint = type != null && type.asInt == 2
          if (useV2Endpoint) {
            progressDialog.show()
            val apiObservable = AppApplication.getRestService().getFilteredMasaajidV2(data)
            apiObservable.subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(object : Observer<JsonObject> {
                override fun onNext(t: JsonObject) {
                  // The response's "masaajid" array replaces whatever the list held. The progress
                  // dialog is dismissed only after the refresh has been posted.
                  this@FilterResultMapFragment.masjids.clear()
                  val jsonParser = Gson()
                  this@FilterResultMapFragment.masjids.addAll(
                    jsonParser.fromJson<ArrayList<Masjid>>(
                      t.get("masaajid").asJsonArray,
                      MasjidListTypeA().type
                    )
                  )
                  dataLoaded = true
                  scheduleMarkerRefresh()
                  progressDialog.dismiss()
                }

                // On failure the list stays empty and dataLoaded stays false, so the map keeps its
                // initial camera view.
                override fun onError(e: Throwable) {
                  e.printStackTrace()
                  progressDialog.dismiss()
                }

                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {}
              })
          } else {
            progressDialog.show()
            val apiObservable = AppApplication.getRestService().getFilteredMasaajid(data!!)
            apiObservable.subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(object : Observer<JsonObject> {
                override fun onNext(t: JsonObject) {
                  this@FilterResultMapFragment.masjids.clear()
                  val jsonParser = Gson()
                  this@FilterResultMapFragment.masjids.addAll(
                    jsonParser.fromJson<ArrayList<Masjid>>(
                      t.get("masaajid").asJsonArray,
                      MasjidListTypeB().type
                    )
                  )
                  dataLoaded = true
                  scheduleMarkerRefresh()
                  progressDialog.dismiss()
                }

                override fun onError(e: Throwable) {
                  e.printStackTrace()
                  progressDialog.dismiss()
                }

                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {}
              })
          }
        }
      }
      // Only a filter's map has a filter to save; the Eid musallas' map comes with none.
      requireView().findViewById<Button>(ViewIds.saveFilterButton).visibility = if (data == null) View.GONE else View.VISIBLE
      requireView().findViewById<Button>(ViewIds.saveFilterButton).setOnClickListener {
        // Filled in after create() so that the OK handler, which runs later, can find the name
        // field inside the shown dialog.
        var dialogHolder: Dialog? = null
        val dialog = AlertDialog.Builder(requireActivity()).setPositiveButton("OK") { dialog1, which ->
          dialog1.dismiss()
          val filters = PreferenceHelper.getFilters(activity) ?: ArrayList()
          // When three filters are already stored, the third is dropped and the new one is
          // appended in its place. A stored list longer than three is not trimmed.
          if (filters.size == 3) filters.removeAt(2)
          // The typed name is written into DATA itself, under FILTER_NAME_KEY, before DATA is
          // saved.
          data?.addProperty(FilterListResultACTIVITY.FILTER_NAME_KEY, dialogHolder?.findViewById<EditText?>(R.id.filterName)?.getText().toString())
          // The button is shown only when DATA was parsed.
          filters.add(data!!)
          PreferenceHelper.setFilters(activity, filters)
        }.setNegativeButton("Cancel" ) { dialog12, which -> dialog12.dismiss() }.setView(R.layout.save_quick_filter_popup)
          .create()
        dialogHolder = dialog
        dialog?.show()
      }
      val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
      // This callback runs once the map is available. By then the data may already be loaded or
      // may still be arriving.
      mapFragment.getMapAsync { map ->
        this@FilterResultMapFragment.map = map
        map.setOnMyLocationButtonClickListener {

          false
        }
        val builder = LatLngBounds.Builder()
        var currentLocation: LatLng? = null
        val activity = activity
        if (activity != null) {
          val location = PreferenceHelper.getLocation(activity)
          val latLng =
            if (location != null) PreferenceHelper.getLocation(activity)?.let { LatLng(location.latitude, it.longitude) } else null
          currentLocation = latLng
        }
        // Builds bounds from every masjid whose coordinates parse as numbers. The camera is fitted
        // only after the map has loaded, because bounds-based camera updates need the map's
        // laid-out size.
        if (!useUserLocation) {
          if (this@FilterResultMapFragment.masjids.any { it.latitude?.toDoubleOrNull() != null && it.longitude?.toDoubleOrNull() != null }) {
            for (masjid in this@FilterResultMapFragment.masjids) {
              val latitude = masjid.latitude?.let { it.toDoubleOrNull() }
              val longitude = masjid.longitude?.let { it.toDoubleOrNull() }
              if (latitude != null && longitude != null) {
                builder.include(LatLng(latitude, longitude))
              }
            }
            map.setOnMapLoadedCallback {
              this@FilterResultMapFragment.map?.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                  builder.build(),
                  AppUtils.dpToPx(20)
                )
              )
            }
          }
        }


        // Runs immediately, so the default centre shows first. The bounds fit queued above
        // replaces it once the map finishes loading.
        if (!useUserLocation){
          map.moveCamera(
            CameraUpdateFactory
              .newLatLngZoom(LatLng(defaultMapLatitude, defaultMapLongitude), defaultMapZoom)
          )
        }
        if (useUserLocation) {
          moveToCurrentLocation()
        }
        // scheduleMarkerRefresh gives every marker its Masjid as tag. Returning true consumes the
        // click, so no info window opens.
        map.setOnMarkerClickListener { marker ->
          DetailsActivityNew.startForMasjidRecord(requireActivity(), marker.tag as Masjid)

          true
        }
        map.setOnCameraIdleListener(this@FilterResultMapFragment)
        map.setOnCameraMoveStartedListener(this@FilterResultMapFragment)
        map.setOnCameraMoveListener(this@FilterResultMapFragment)
        map.setOnCameraMoveCanceledListener(this@FilterResultMapFragment)
        // The flag is set before the refresh so that a list which arrived earlier gets drawn now.
        mapReady = true
        enableMyLocation()
        scheduleMarkerRefresh()
        // The built-in button is hidden. The layout's own button, when present, recentres on the
        // stored location instead.
        map.getUiSettings().setMyLocationButtonEnabled(false)
        val currentLocationBtn = requireView().findViewById<ImageView?>(ViewIds.currentLocationButton)
        if (currentLocationBtn != null) currentLocationBtn.setOnClickListener { moveToCurrentLocation() }
      }
    }
  }

  /**
   * An anchor of (0.5, 1) puts the bottom centre of the icon on the coordinate. map must already
   * be set, or map!! throws.
   */
  protected fun addMarker(
    latitude: Double,
    longitude: Double,
    title: String,
    resource: Int,
    snippet: String
  ): Marker? {
    return map!!.addMarker(
      MarkerOptions().position(LatLng(latitude, longitude)).anchor(0.5f, 1f).title(title).snippet(snippet)
        .icon(BitmapDescriptorFactory.fromResource(resource))
    )
  }

  /**
   * All four camera listeners are registered in the map callback, but none of them does anything.
   */
  override fun onCameraIdle() {}
  override fun onCameraMove() {}
  override fun onCameraMoveCanceled() {}
  override fun onCameraMoveStarted(i: Int) {}
  /**
   * Markers currently on the map, in masjids order; each refresh rebuilds this list from scratch.
   */
  private val markers = ArrayList<Marker>()
  /**
   * Evaluated during construction, when map is still null, so this starts as null.
   */
  private var visibleMarkers: ArrayList<Marker>? = getVisibleMarkers()

  // Get the Markers in current Location
  fun getVisibleMarkers(): ArrayList<Marker>? {
    // Returns null when the map is not set or no markers exist. Otherwise it returns the markers
    // whose position lies inside the visible region's bounds, which may be an empty list.
    val markerList = ArrayList<Marker>()
    if (map == null) return null
    if (markers.size > 0) {
      for (marker in markers) {
        if (map!!.projection.visibleRegion.latLngBounds
            .contains(marker.position)
        ) markerList.add(marker)
      }
      return markerList
    }
    return null
  }


  /**
   * Posts the redraw 500 ms later on the calling thread's looper and checks isAdded again when it
   * runs, since the fragment may have been detached by then. Each run clears the map and rebuilds
   * every marker, so a second call just redraws. Any exception is swallowed, leaving whatever
   * markers were already added.
   */
  fun scheduleMarkerRefresh() {
    if (!isAdded) return
    Handler().postDelayed({
      if (!isAdded) return@postDelayed
      try {
        if (isAdded) {
          // All three conditions must hold, so whichever of the data load or the map-ready
          // callback happens last triggers the actual drawing.
          if (masjids.isNotEmpty() && dataLoaded && mapReady) {
            var icon: Int
            markers.clear()
            map?.clear()
            var i = 0
            while (i < masjids.size) {
              val masjid = masjids.get(i)
              // A masjid missing either coordinate is skipped and gets no marker.
              if (masjid.latitude.isNullOrEmpty()) {
                i++
                continue
              }
              if (masjid.longitude.isNullOrEmpty()) {
                i++
                continue
              }
              // The first match wins: closedStatus "1", then masjidType "3", then ramadhanStatus,
              // rainStatus, eclipseStatus, markazStatus and ihthikafStatus equal to "1". For
              // example, an open masjid with both ramadhanStatus and rainStatus "1" gets the green
              // icon, and a closed one always gets the plain location icon.
              icon = if (masjid.closedStatus.equals("1")) {
                R.drawable.masjid_location_icon
              } else  {
                if(masjid.masjidType.equals("3")){
                  R.drawable.prayer_room_icon
                }else{
                    if(masjid.ramadhanStatus.equals("1")) R.drawable.masjid_icon_green else {
                        if (masjid.rainStatus.equals("1")) {
                          R.drawable.masjid_icon_violet
                        } else {
                          if (masjid.eclipseStatus.equals("1")) {
                            R.drawable.masjid_icon_pink_
                          } else {
                            if (masjid.markazStatus.equals("1")) {
                              R.drawable.masjid_icon_orange
                            } else {
                              if(masjid.ihthikafStatus.equals("1")){
                                R.drawable.masjid_icon_indigo
                              }
                              else R.drawable.masjid_location_icon
                            }
                          }
                        }
                    }
                }
              }


              // A masjid without an Arabic name gets an empty title and snippet.
              val marker = addMarker(
                masjid.latitude!!.toDouble(),
                masjid.longitude!!.toDouble(), masjid.masaajidNameAr ?: "", icon, masjid.masaajidNameAr ?: ""
              )
              // The marker click listener reads this tag to open the details screen.
              marker?.tag = masjid
              if (marker != null) markers.add(marker)
              i++
            }
            // Animates the camera to fit all markers with 20 dp padding; both completion callbacks
            // are empty.
            if (markers.size > 0) {
              val builder = LatLngBounds.Builder()
              for (marker in markers) {
                builder.include(marker.position)
              }

              map?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                  builder.build(),
                  AppUtils.dpToPx(20)
                ), object : GoogleMap.CancelableCallback {
                  override fun onFinish() {



                  }

                  override fun onCancel() {}
                })
            } else {
                // No marker was created, so the camera falls back to the position and zoom saved
                // in preferences.
                map?.let {
                    it.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                PreferenceHelper.getCameraPosition(activity)!!.latitude,
                                PreferenceHelper.getCameraPosition(activity)!!.longitude
                            ), PreferenceHelper.getZoom(activity)
                        )
                    )
                }

            }
          }
        }
      } catch (ex: Exception) {

      }
    }, 500)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Turns on the map's my-location layer only when fine location permission is already granted; it
   * never requests the permission.
   */
  fun enableMyLocation() {
    if (ContextCompat.checkSelfPermission(
        requireActivity(),
        android.Manifest.permission.ACCESS_FINE_LOCATION
      ) == PackageManager.PERMISSION_GRANTED
    ) {
      map?.setMyLocationEnabled(true)
    }
  }

  /**
   * Animates to the stored location at the current zoom, clamped to 15..21. For example, zoom 12
   * becomes 15, 22 becomes 21 and 17 stays as it is. map must be ready, and a missing stored
   * location throws inside the try, where the exception is only printed.
   */
  fun moveToCurrentLocation() {
    if (!isAdded) return
    val location = PreferenceHelper.getLocation(this.requireActivity())
    var currentZoom = map!!.getCameraPosition().zoom

    try {
      if (currentZoom >= 21) {
        currentZoom = 21.toFloat()
      } else if (currentZoom <= 15) {
        currentZoom = 15.toFloat()
      }
      val location = PreferenceHelper.getLocation(requireActivity())
      map?.let {
        it.animateCamera(
          CameraUpdateFactory.newLatLngZoom(
            LatLng(
              location!!.latitude,
              location.longitude
            ), currentZoom
          )
        )
      }


    } catch (ex: Exception) {
      ex.printStackTrace()
    }
  }

}
