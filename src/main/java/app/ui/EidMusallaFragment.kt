/*
 * Shows a list of Eid musallas fetched from the REST service, lets the user narrow it by
 * governorate, and opens navigation, report or map screens for them. onViewCreated wires the
 * RecyclerView and calls loadMasjids. The first successful list load chains loadGovernorates,
 * which attaches the filter dialog to the filter icon. Picking an entry in that dialog sets zoneId
 * and calls loadMasjids again. Both requests share the progress dialog and the requests container.
 * The masjids list is the single data store: each load refills it in place, and the adapter and
 * map screen read that same list.
 */
package app.ui

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.EidMusallaAdapter
import app.alarm.FilterResultMapFragment
import app.arabic.reportException
import app.debug.AppUtils
import app.debug.OnItemClickListener
import app.debug.appInstalledOrNot
import app.debug.getBoolean2
import app.debug.getPrefs
import app.debug.addOnItemClickListener
import app.resources.ShowcaseTarget
import app.resources.WalkThroughKeys
import app.resources.WalkThroughOverlay
import app.ui.selection.SingleSelectionAlertDialog
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.ReportActivity
import com.ems.masaajidalkuwait.activity.SingleFragmentContainerActivity
import com.ems.masaajidalkuwait.application.AppApplication
import app.data.Governorate
import app.data.Masjid
import app.data.Zone
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class EidMusallaFragment : LocationBaseFragment() {

    override val title: String = "Eid Musalla"

    /**
     * Shared by reference with EidMusallaAdapter and the map screen, so it is cleared and refilled
     * in place rather than replaced.
     */
    val masjids = ArrayList<Masjid>()

    /**
     * Set only once the governorate response has been handled. Each loadMasjids checks it, so the
     * governorate request runs only after a list load while this is still false; once it is true,
     * each list load dismisses the progress dialog itself.
     */
    var isDataLoaded = false
    /**
     * Sent as "zone_id" in each list request. It is reset to an empty string when the first dialog
     * entry is chosen.
     */
    var zoneId: String = ""

    /** The requests in flight, dropped with the view so no answer reaches a destroyed view. */
    private val requests = CompositeDisposable()

    /**
     * Location updates are not handled here; loadMasjids reads location2 when it builds each
     * request.
     */
    override fun onLocationChanged(location: Location) {
    }

    /**
     * The dialog's entries are built on each tap from the governoratesList captured when this
     * response arrived. Until this response succeeds, no click listener is set on the filter icon
     * by this code.
     */
    fun loadGovernorates() {
        progressDialog?.show()

        AppApplication.restService.getGovernorates()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onSubscribe(d: Disposable) {
                    requests.add(d)
                }

                override fun onNext(jsonObject: JsonObject) {
                    val governoratesList = ArrayList<Governorate>()
                    // The TypeToken keeps the generic element type, so Gson builds Governorate
                    // objects rather than untyped maps.
                    val govList: ArrayList<Governorate> = Gson().fromJson(jsonObject["governorate"].asJsonArray, object : TypeToken<ArrayList<Governorate?>?>() {}.type)
                    val zoneList = ArrayList<Zone>()

                    if (govList != null && govList.isNotEmpty()) {
                        governoratesList.addAll(govList)
                        for (currentGov in governoratesList)
                            currentGov.zones?.let {
                                it.forEach { zone -> zoneList.add(zone!!) }
                            }
                    }

                    requireView().findViewById<ImageView>(R.id.governorateFilter).setOnClickListener {
                        // Names are mapped in list order, so dialog position p matches
                        // governoratesList[p - 1] once the "all" entry is inserted at 0.
                        val listOfGovernorates = ArrayList(governoratesList.map { it.nameAr })
                        listOfGovernorates.add(0, getString(R.string.all))

                        SingleSelectionAlertDialog(
                            requireActivity(),
                            listOfGovernorates,
                            onSelect = { position ->
                                if (position == 0) {
                                    zoneId = ""
                                    loadMasjids()
                                } else {
                                    zoneId = governoratesList[position - 1].governorateId!!
                                    loadMasjids()
                                }

                            }
                        ).showDialog()
                    }

                    isDataLoaded = true

                    progressDialog?.dismiss()
                }

                // isDataLoaded stays false here, so the next successful loadMasjids requests
                // governorates again.
                override fun onError(e: Throwable) {
                    e.printStackTrace()

                    progressDialog?.dismiss()
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Both coordinates come from one read of location2, so they describe the same fix. On success
     * the list is replaced, then the adapter, the count label, the scroll position and the empty
     * state are refreshed in that order.
     */
    fun loadMasjids() {
        progressDialog?.show()

        AppApplication.restService.fetchMasajids(
            JsonObject().apply {
                val location = location2
                // If location2 is null, Gson's addProperty stores JSON null for both coordinates.
                addProperty("latitude", location?.latitude)
                addProperty("longitude", location?.longitude)
                addProperty("zone_id", zoneId)
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onSubscribe(d: Disposable) {
                    requests.add(d)
                }

                override fun onNext(jsonObject: JsonObject) {
                    val jsonArray = jsonObject["masaajid"]?.asJsonArray

                    // Clearing before parsing means a missing or empty "masaajid" array leaves the
                    // list empty, and the empty state then shows.
                    masjids.clear()

                    jsonArray?.takeIf { it.size() > 0 }?.let { masjidJsonArray ->
                        Gson().fromJson<ArrayList<Masjid>?>(
                            masjidJsonArray,
                            object : TypeToken<ArrayList<Masjid?>?>() {}.type
                        )?.let { masjidList ->
                            masjids.addAll(masjidList)
                        }
                    }

                    // The adapter holds this same list, so a notify is enough and no new adapter
                    // is needed.
                    requireView().findViewById<RecyclerView>(R.id.masjidList)?.adapter?.notifyDataSetChanged()

                    // The count comes from the adapter, so 12 parsed musallas give the label
                    // followed by " (12)".
                    requireView().findViewById<TextView>(R.id.countText).text = getString(R.string.musalla_eid) + " (${requireView().findViewById<RecyclerView>(R.id.masjidList)?.adapter?.itemCount ?: 0})"

                    // On the first load the progress dialog is left open and loadGovernorates
                    // takes it over, dismissing it when that request finishes.
                    if (!isDataLoaded) {
                        loadGovernorates()
                    } else {
                        progressDialog?.dismiss()
                    }

                    // This runs after every load, including after a filter change, so the list
                    // scrolls back to the musalla whose id was passed in the arguments.
                    // indexOfFirst gives -1 when no entry has that id.
                    arguments?.getString("masaajid_id")?.let { masjidId ->
                        requireView().findViewById<RecyclerView>(R.id.masjidList).apply {
                            val position = masjids.indexOfFirst { it.masaajidId == masjidId }
                            scrollToPosition(position)
                        }
                    }

                    // EMPTY STATE
                    requireView().findViewById<LinearLayout>(R.id.empty_eid_musalla).visibility =
                        if (masjids.isNullOrEmpty()) View.VISIBLE else View.GONE
                }


                // On failure the list and labels from the previous load stay on screen.
                override fun onError(e: Throwable) {
                    e.printStackTrace()

                    progressDialog?.dismiss()
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * If the maps app is missing, the web URL is opened with a plain VIEW intent. Otherwise a
     * navigation URI is sent to that package, and if starting it throws, the web URL is tried
     * instead. Each failure is passed to reportException and is not rethrown.
     */
    fun gotoPlace(masjid: Masjid) {
        try {

            val isMapsInstalled = appInstalledOrNot("com.google.android.apps.maps", requireActivity())
            if (!isMapsInstalled) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(buildMapsUrl(masjid))
                    })
                } catch (e: Exception) {
                    reportException(e)
                }
            } else {
                try {
                    // Create a Uri from an intent string. Use the result to create an Intent.
                    val gmmIntentUri = Uri.parse("google.navigation:q=${masjid.latitude},${masjid.longitude}")

                    // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                    startActivity(Intent(Intent.ACTION_VIEW, gmmIntentUri)
                        .apply {
                            setPackage("com.google.android.apps.maps")
                        })
                } catch (e: Exception) {
                    try {
                        // Fall back to opening the maps web URL
                        startActivity(Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(buildMapsUrl(masjid))
                        })
                    } catch (e: Exception) {
                        reportException(e)
                    }
                }
            }

        } catch (e: Exception) {
            reportException(e)
        }
    }

    fun buildMapsUrl(masjid: Masjid): String {
        AppUtils.init(requireActivity())
        // For example, latitude 29.37 and longitude 47.98 give the query "29.37,47.98".
        return "https://maps.google.com/?q=" + masjid.latitude + "," + masjid.longitude
    }

    fun navigateBack() {
        // When the screen was opened from the side menu, the drawer is reopened rather than
        // popping the back stack.
        if (arguments?.getBoolean("isFromSideMenu", false) == true) {
            callbacks?.openDrawer()
        } else {
            activity?.onBackPressed()
        }
    }

    fun report(masjid: Masjid) {
        startActivity(
            Intent(activity, ReportActivity::class.java).apply {
                // The musalla id goes under the same "masaajid_id" key that this fragment reads
                // from its own arguments.
                putExtra("masaajid_id", this.getStringExtra("masaajid_id") ?: masjid.masaajidId)
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_eid_musalla, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Handle toolbar buttons
        requireView().findViewById<ImageView>(R.id.backButton).setOnClickListener(this::handleBack)
        requireView().findViewById<ImageView>(R.id.mapButton).setOnClickListener(this::openEidMusallaMap)

        //region Recycle View
        // Recycle view setup
        view.findViewById<RecyclerView>(R.id.masjidList).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireActivity())
            // The adapter gets the shared masjids list, so each in-place refill shows up after a
            // notify. gotoPlace and report are bound to this fragment as the two item callbacks.
            adapter = EidMusallaAdapter(masjids, this@EidMusallaFragment::gotoPlace, ::report, arguments?.getString("masaajid_id"))

            // Divider setup
            val dividerItemDecoration = DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL)
            ContextCompat.getDrawable(requireActivity(), R.drawable.divider_1)?.let {
                dividerItemDecoration.setDrawable(it)
            }
            addItemDecoration(dividerItemDecoration)

            addOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(position: Int, view: View?) {
                    // Handle masjid item click if needed
                }
            })
        }

        //endregion

        // Load data
        loadMasjids()

        // The key joins the walkthrough tag with this class's simple name, so each screen keeps
        // its own seen flag. SettingsFragment's reset removes every key containing the tag, which
        // brings this overlay back.
        val preferenceKey = WalkThroughKeys.walkThroughTag + EidMusallaFragment::class.java.simpleName
        if (!getPrefs().getBoolean2(preferenceKey)) {
            WalkThroughOverlay.showIfFirstTime(
                this,
                view,
                requireActivity(),
                preferenceKey, arrayListOf(
                    ShowcaseTarget(requireView().findViewById<ImageView>(R.id.governorateFilter), "اضغط لتصفية المصليات حسب المحافظة"),
                    ShowcaseTarget(requireView().findViewById<ImageView>(R.id.mapButton), "اضغط لرؤية المصليات على الخريطة")
                )
            )
        }
    }

    /**
     * The list is passed as it stands at tap time, so the map shows whatever the last filter
     * loaded.
     */
    private fun openEidMusallaMap(view: View) {
        SingleFragmentContainerActivity.start(
            requireActivity(),
            Bundle().apply {
                putString("pageTitle", getString(R.string.musalla_eid))
                putParcelableArrayList("MusallaEidData", masjids)
            },
            FilterResultMapFragment::class.java.canonicalName,
        )
    }

    private fun handleBack(view: View) {
        navigateBack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the pending requests but leaves the container usable, so requests from a
        // recreated view can still be added to it.
        requests.clear()
    }
}
