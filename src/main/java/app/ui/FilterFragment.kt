/*
 * Builds a filter form from two server lists and turns the user's choices into a JSON query for a
 * result screen. Governorates are fetched first, and only their answer starts the filter-category
 * request, whose answer fills the container. The container gets a governorate picker, an area
 * picker, a minutes and prayer picker, and one view per category. Each category keeps a reference
 * to its view, which search reads back along with the three fixed views at container positions 0,
 * 2 and 4. Search packs the choices, the stored location and a joined title into a bundle and
 * starts the result activity, while reset clears every view in place.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.arabic.reportException
import app.arabic.rtlEmbedStart
import app.data.FilterCategory
import app.data.Governorate
import app.debug.AppUtils
import app.debug.PreferenceHelper
import app.resources.ViewIds
import app.ui.selection.CheckFilterView
import app.ui.selection.FilterSelectionView
import app.ui.selection.IqamaSelectionView
import app.ui.selection.MultiSelectionView
import app.ui.selection.OnItemSelectListener
import app.ui.selection.SingleSelectionView
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.FilterListResultACTIVITY
import com.ems.masaajidalkuwait.application.AppApplication
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FilterFragment : BaseFragment2() {
    override val title: String = "Filter"
    /**
     * Filled by loadFilterOptions; buildFilterViews stores each category's view on it and search
     * reads those views back.
     */
    val filterItems = ArrayList<FilterCategory>()
    /**
     * Governorate picker positions index this list, and area picks index the chosen governorate's
     * zones, so its order must not change between building and searching.
     */
    val governorates = ArrayList<Governorate>()
    /**
     * Rebuilt by buildFilterViews; search turns the picked position back into this text.
     */
    private var minuteOptions = ArrayList<String>()

    /**
     * Largest scroll view height seen so far; null until the first measurement.
     */
    private var maxScrollHeight: Int? = null
    /**
     * Post-incremented on each search click, so every click passes a new page number.
     */
    private var pageIndex: Int = 0
    private var pageLoaded = SparseBooleanArray()
    /**
     * Labels of the chosen values, used for the result page title; null entries are allowed and
     * dropped when joined.
     */
    private var selectedTitles = ArrayList<String?>()

    /** The requests in flight, dropped with the view so no answer reaches a destroyed view. */
    private val requests = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_filter1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.backIV).setOnClickListener { view -> onBackClick(view) }

        // Posted so the height is read after the first layout pass, when the scroll view has been
        // measured.
        requireView().findViewById<NestedScrollView>(ViewIds.scrollView).post(::updateMaxScrollHeight)

        // Starts the chain governorates, then filter options, then buildFilterViews; the form
        // stays empty until both answers arrive.
        loadGovernorates()
        requireView().findViewById<Button>(ViewIds.searchBtn).setOnClickListener { view -> onSearchClick(view) }
        requireView().findViewById<TextView>(ViewIds.resetTV).setOnClickListener { view -> onResetClick(view) }

    }

    private fun updateMaxScrollHeight() {
        // The "?: 0" lets the first positive height be stored; smaller later heights never replace
        // a larger one.
        if (requireView().findViewById<NestedScrollView>(ViewIds.scrollView).height > (maxScrollHeight ?: 0)) {
            maxScrollHeight = requireView().findViewById<NestedScrollView>(ViewIds.scrollView).height
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requests.clear()
    }

    private fun onSearchClick(view: View) {
        // The first click searches page 0, the next page 1, and so on.
        search(pageIndex++)

    }

    private fun onResetClick(view: View) {
        val container: LinearLayout = contentLL
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            // Children matching none of these types, such as separator lines, are left unchanged.
            when (child) {
                is SingleSelectionView -> child.reset()
                is IqamaSelectionView -> child.reset()
                is FilterSelectionView -> child.reset()
                is CheckFilterView -> child.reset()
                is MultiSelectionView -> {
                    child.reset()
                    // The area picker's items belong to the chosen governorate, so it is set up
                    // again with a null list, the same state buildFilterViews first creates it in.
                    if (child.getTag(R.string.isArea) == true)
                        child.setup(child.name, null)
                }
            }
        }

    }

    //********************************* FILTER VIEWS *********************************

    private fun buildFilterViews() {
        // Created before the governorate view so the listener below can refer to it, but added to
        // the container after it.
        val areaView = MultiSelectionView(requireContext()).setup(getString(R.string.select_area), null)
        val gov = SingleSelectionView(requireContext()).setup(getString(R.string.select_gov), governorates.map { gov -> gov.nameAr },
            object : OnItemSelectListener {
                override fun onItemSelected(position: Int) {
                    // Refills the areas from the chosen governorate's zones; reset clears picks
                    // that indexed the previous governorate's list.
                    areaView.setup(getString(R.string.select_area), governorates[position].zones?.map { zone -> zone?.zoneName })
                    areaView.reset()
                }

            })
        // These additions fix the positions search casts: governorate 0, separator 1, area 2,
        // separator 3, minutes 4. Adding anything earlier shifts them.
        contentLL.addView(gov)
        addSeparator()
        areaView.setTag(R.string.isArea, true)
        contentLL.addView(areaView)
        addSeparator()
        minuteOptions.clear()
        // Fifty entries, one per minute from 1 to 50.
        for (i in 1..50) {
            minuteOptions.add("$rtlEmbedStart $i " + getString(R.string.minutes))
        }
        // Each range label goes just after its ten single-minute entries: the "11" entry sits at
        // index 10, so "10-1" is inserted there. Each insert shifts later entries by one, which
        // the next lookup accounts for, giving 55 entries in total.
        minuteOptions.add(minuteOptions.indexOfFirst { it.contains("11") }, "$rtlEmbedStart 10-1 " + getString(R.string.minutes))
        minuteOptions.add(minuteOptions.indexOfFirst { it.contains("21") }, "$rtlEmbedStart 20-11 " + getString(R.string.minutes))
        minuteOptions.add(minuteOptions.indexOfFirst { it.contains("31") }, "$rtlEmbedStart 30-21 " + getString(R.string.minutes))
        minuteOptions.add(minuteOptions.indexOfFirst { it.contains("41") }, "$rtlEmbedStart 40-31 " + getString(R.string.minutes))
        // Appended, since no entry follows 50.
        minuteOptions.add("$rtlEmbedStart 50-41 " + getString(R.string.minutes))

        val iqamaView = IqamaSelectionView(requireActivity()).setup(getString(R.string.iqama_time), minuteOptions)
        contentLL.addView(iqamaView)
        iqamaView.setTag(R.string.isIqama, true)
        // Each category gets a view chosen by its type; categories of other types get none here.
        filterItems.forEach { filterCategory ->
            if (filterCategory.type == FilterCategory.typeMultiSelection) {
                // A separator goes only between views, never first.
                if (contentLL.childCount > 0)
                    addSeparator()
                val multiView = filterCategory.let {
                    MultiSelectionView(requireContext()).setup(it.name, it.values?.map { value -> value?.name }).apply {
                        contentLL.addView(this)
                    }
                }
                // Stored so search can read this category's selection.
                filterCategory.view = multiView
            } else if (filterCategory.type == FilterCategory.typeCheck) {
                if (contentLL.childCount > 0)
                    addSeparator()
                val checkView = CheckFilterView(requireContext()).setup(filterCategory.name)
                contentLL.addView(checkView)
                filterCategory.view = checkView
            } else if (filterCategory.type == FilterCategory.typeSelection) {

                // If setData throws, the category gets no view and the error is only printed; its
                // separator may already be added.
                try {
                    if (contentLL.childCount > 0)
                        addSeparator()

                    val selectionView = FilterSelectionView(requireActivity()).setData(filterCategory, null)
                    contentLL.addView(selectionView)
                    filterCategory.view = selectionView
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun loadGovernorates() {
        // Shown for the whole chain and dismissed by loadFilterOptions or by either onError.
        progressDialog.show()
        AppApplication.restService
            .getGovernorates()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onNext(jsonObject: JsonObject) {
                    try {
                        // Cleared so a repeated answer does not duplicate entries.
                        governorates.clear()

                        // A missing "governorate" key or a non-array value throws and is caught
                        // below.
                        val array = jsonObject.get("governorate")
                            .asJsonArray
                        governorates.addAll(
                            Gson().fromJson(
                                array,
                                object : TypeToken<ArrayList<Governorate>>() {
                                }.type
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        progressDialog.dismiss()
                    }
                    // Runs even when parsing failed, which leaves governorates empty and shows the
                    // dialog again.
                    loadFilterOptions()
                }

                override fun onError(e: Throwable) {
                    // A failed request ends the chain: no filter options are fetched and no views
                    // are built.
                    progressDialog.dismiss()
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    // Registered so onDestroyView disposes it.
                    requests.add(d)
                }

            })

    }

    private fun loadFilterOptions() {
        progressDialog.show()
        AppApplication.restService
            .getFilterOptions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onNext(jsonObject: JsonObject) {
                    try {
                        val array = jsonObject.get("filter_options")
                            .asJsonArray
                        // If reading the array throws first, the previous items are kept.
                        filterItems.clear()
                        filterItems.addAll(
                            Gson().fromJson(
                                array,
                                object : TypeToken<ArrayList<FilterCategory>>() {
                                }.type
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    progressDialog.dismiss()
                    // Runs even when parsing failed, so the three fixed views are built with
                    // whatever filterItems holds.
                    buildFilterViews()
                }

                override fun onError(e: Throwable) {
                    progressDialog.dismiss()
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    requests.add(d)
                }

            })
    }

    private fun onBackClick(view: View) {
        getActivity()?.onBackPressed()
    }

    // Container holding all filter views and separators
    private val contentLL: LinearLayout
        get() = requireView().findViewById(ViewIds.contentLL)

    /**
     * Adds nothing to an empty container, so the list never begins with a line.
     */
    fun addSeparator() {
        if (contentLL.childCount > 0)
            layoutInflater.inflate(R.layout.filter_1_seperator_line, contentLL, true)
    }


    fun search(page: Int) {
        try {
            // Marks this page as not yet loaded.
            pageLoaded.put(page, false)
            selectedTitles.clear()
            val params = JsonObject()
            // Relies on position 0 holding the governorate picker; any other type throws, is
            // caught below, and nothing is launched.
            var selectionView: SingleSelectionView = contentLL.getChildAt(0) as SingleSelectionView
            // Areas are read only when a governorate is chosen, because their positions index that
            // governorate's zones.
            if (selectionView.selectedPos != null) {
                params.addProperty(
                    "governorate_id", governorates[selectionView.selectedPos!!]
                        .governorateId?.toInt()
                )
                selectedTitles.add(governorates[selectionView.selectedPos!!].nameAr)
                val selectionView2: MultiSelectionView = contentLL.getChildAt(2) as MultiSelectionView
                if (selectionView2.selectedPos != null && selectionView2.selectedPos!!.size > 0) {
                    val zonesParam = JsonArray()
                    for (pos in selectionView2.selectedPos!!) {
                        // Each area position indexes the chosen governorate's zones, the same list
                        // the area view was set up from.
                        zonesParam.add(governorates[selectionView.selectedPos!!].zones!![pos!!]?.zoneId?.toInt())
                        selectedTitles.add(governorates[selectionView.selectedPos!!].zones!![pos]?.zoneName)
                    }
                    params.add("area_id", zonesParam)
                }
            }
            // Relies on position 4 holding the minutes picker.
            var iqamaMinutSelection: IqamaSelectionView = contentLL.getChildAt(4) as IqamaSelectionView

            // Maps each range label as listed to the low-high form sent to the server.
            val iqamaMinutesRanges = arrayOf(
                Pair<String, String>("10-1", "1-10"),
                Pair<String, String>("20-11", "11-20"),
                Pair<String, String>("30-21", "21-30"),
                Pair<String, String>("40-31", "31-40"),
                Pair<String, String>("50-41", "41-50"),
            )

            // Strips the embed marker and the minutes word and trims, so "10-1" remains and the
            // loop below turns it into "1-10". A single minute such as "7" stays "7". With no
            // pick, -1 makes getOrNull return null and the value is "".
            var iqamaMinut =
                (minuteOptions.getOrNull(iqamaMinutSelection.selectedPositionOfIqamaMinut
                    ?: -1))?.replace(rtlEmbedStart, "")?.replace(getString(R.string.minutes), "")?.trim() ?: ""

            // All five ranges are checked; a rewritten value such as "1-10" matches no later
            // label.
            for (i in 0..4) {
                val range = iqamaMinutesRanges[i]
                if (iqamaMinut.contains(range.first)) {
                    iqamaMinut = range.second
                }
            }

            params.addProperty("ikama_time", iqamaMinut)
            // Sent one-based, so position 0 becomes "1"; with no prayer picked an empty string is
            // sent.
            params.addProperty(
                "prayer_type", iqamaMinutSelection.selectedPositionOfSwalah?.let { (it + 1).toString() } ?: ""
            )
            iqamaMinutSelection.iqamaSelectedForTitle?.also { selectedTitles.add(it) }

            for (filterItem in filterItems) {
                println(filterItem.view)
                when (val view = filterItem.view) {
                    is SingleSelectionView -> {
                        if (view.selectedPos != null) {
                            params.addProperty(filterItem.slug, filterItem.values!![view.selectedPos!!]?.id?.toInt())
                            selectedTitles.add(filterItem.values!![view.selectedPos!!]?.name)
                        }
                    }

                    is CheckFilterView -> {
                        // Always sends 0 or 1, but adds a title only when checked.
                        params.addProperty(filterItem.slug, if (view.isSelected) 1 else 0)
                        if (view.isSelected)
                            selectedTitles.add(filterItem.name)

                    }

                    is FilterSelectionView -> {
                        // With a valid second-level position, the nested value's id is sent;
                        // otherwise the first-level value's id. An out-of-range nested position
                        // throws and is caught below.
                        if (view.selectedPosition != null && view.selectedPosition!! > -1) {
                            params.addProperty(
                                filterItem.slug,
                                if (view.selectedPosition2 != null && view.selectedPosition2!! > -1)
                                    filterItem.values?.getOrNull(view.selectedPosition!!)?.values?.get(view.selectedPosition2!!)?.id
                                else filterItem.values?.getOrNull(view.selectedPosition!!)?.id
                            )
                            selectedTitles.add(view.selectedForTitle)
                        }
                    }

                    is MultiSelectionView -> {
                        // Sends an id array only when at least one value is picked.
                        if (view.selectedPos != null && view.selectedPos!!.size > 0) {
                            val valuesParam = JsonArray()
                            for (pos in view.selectedPos!!) {
                                valuesParam.add(filterItem.values!![pos!!]?.id?.toInt())
                                selectedTitles.add(filterItem.values!![pos]?.name)
                            }
                            params.add(filterItem.slug, valuesParam)
                        }
                    }
                }

            }

            // Uses the stored location, or the string "0" for both coordinates when none is
            // stored.
            val loc = PreferenceHelper.getLocation(getActivity()!!)
            if (loc != null) {
                params.addProperty("latitude", loc.getLatitude())
                params.addProperty("longitude", loc.getLongitude())
            } else {
                params.addProperty("latitude", "0")
                params.addProperty("longitude", "0")
            }
            // Always sent as 1 with every query.
            params.addProperty("filter_api", 1)

            val bundle = Bundle()
            // Drops null labels and joins the rest; a governorate with two zones gives three
            // names.
            bundle.putString("pageTitle", selectedTitles.filterNotNull().joinToString("، "))
            // The whole query travels as one JSON string under "DATA".
            bundle.putString("DATA", Gson().toJson(params))
            AppUtils.logJson(params)
            val intent = Intent(getActivity(), FilterListResultACTIVITY::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        } catch (e: Exception) {
            // Any failure while reading views or building the query is reported, and the result
            // screen is not opened.
            reportException(e)
        }

    }
}
