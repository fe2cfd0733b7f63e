/*
 * Builds a lesson search filter screen with five spinners: governorate, area, category, date and
 * prayer time. Governorates come from the REST service, and category, date and time options come
 * from a DarsFilter passed in under "DATA". Area choices are rebuilt from the selected
 * governorate's zones each time it changes. Each selection is kept in a nullable field, which
 * updateFilterViews uses to style the labels. Submit returns the chosen ids as a JSON string, and
 * reset clears the fields and rebuilds every spinner.
 */
package com.ems.masaajidalkuwait.activity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.adapter.HintSpinnerAdapter
import app.adapter.SpinnerAdapter2
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import app.dars.Category
import app.dars.DarsFilter
import app.dars.Day
import app.dars.PrayerTime
import app.data.Governorate
import app.data.Zone
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import app.debug.AppUtils

class DuroosSearchActivity : BaseActivity() {

    private val screenTitle = "Duroos Search"

    override val screenName: String
        get() = screenTitle

    /**
     * Each filter field has three states: null when never picked, an instance built from empty
     * strings when the "All" row is picked, or the chosen list item.
     */
    var governorate: Governorate? = null
    var area: Zone? = null
    var category: Category? = null
    var date: Day? = null
    var time: PrayerTime? = null

    /**
     * Stays null until getAreas succeeds, so the governorate spinner offers only "All" until then.
     */
    var governorates: ArrayList<Governorate>? = null

    /**
     * Shows the progress dialog, runs the request on the IO scheduler and handles the reply on the
     * main thread. Spinners are built only after the governorate list parses.
     */
    fun loadGovernorates() {
        progressDialog.show()
        AppApplication.restService.getAreas().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onNext(jsonObject: JsonObject) {
                    try {
                        // Reads the "governorate" member as an array; if it is missing or not an
                        // array, the exception is caught and printed, and setupFilterSpinners is
                        // not called.
                        governorates = Gson().fromJson(
                            jsonObject.get("governorate").asJsonArray,
                            object : TypeToken<ArrayList<Governorate>?>() {}.type
                        )

                        setupFilterSpinners()

                        progressDialog.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    progressDialog?.dismiss()
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    /**
     * Lookups that return null are not stored, so a missing id is looked up again on every call.
     */
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    fun findViewCached(id: Int): View? {
        return viewCache[id] ?: findViewById<View?>(id)?.apply {
            viewCache[id] = this
        }
    }

    fun setupFilterSpinners() {
        // With no DarsFilter extra, the category, date and time spinners hold only the "All" row.
        val darsFilter = intent?.getParcelableExtra<DarsFilter>("DATA")
        findViewCached(R.id.categorySpinner).let { it as Spinner }.also { spinner ->
            val categoryFrame = findViewCached(R.id.categoryFL).let { it as FrameLayout }
            val tvCategory = findViewCached(R.id.category).let { it as TextView }

            setupSpinner(
                spinner, R.string.category, categoryFrame, tvCategory,
                darsFilter?.categories?.map { it?.name }
            ) {
                if (it == -1) {
                    // "All" is stored as a non-null placeholder, so updateFilterViews marks the
                    // label as selected, unlike a null field.
                    category = Category("", "")
                } else {
                    category = darsFilter?.categories?.getOrNull(it)
                }
            }
        }

        findViewCached(R.id.dateSpinner).let { it as Spinner }.also { spinner ->
            val dateFrame = findViewCached(R.id.dateFL).let { it as FrameLayout }
            val tvDate = findViewCached(R.id.date).let { it as TextView }

            setupSpinner(
                spinner, R.string.date, dateFrame, tvDate,
                darsFilter?.days?.map { it?.name }
            ) {
                if (it == -1) {
                    date = Day("", "")
                } else {
                    date = darsFilter?.days?.getOrNull(it)
                }
            }
        }

        findViewCached(R.id.timeSpinner).let { it as Spinner }.also { spinner ->
            val timeFrame = findViewCached(R.id.timeFL).let { it as FrameLayout }
            val tvTime = findViewCached(R.id.time).let { it as TextView }

            setupSpinner(
                spinner, R.string.time, timeFrame, tvTime,
                darsFilter?.prayerTimes?.map { it?.name }
            ) {
                if (it == -1) {
                    time = PrayerTime("", "")
                } else {
                    time = darsFilter?.prayerTimes?.getOrNull(it)
                }
            }
        }


        // Until a governorate is picked, the area spinner lists only "All", and its listener keeps
        // area null.
        findViewCached(R.id.areaSpinner).let { it as Spinner }.also { spinner ->
            val areaFrame = findViewCached(R.id.areaFL).let { it as FrameLayout }
            val tvArea = findViewCached(R.id.area).let { it as TextView }

            setupSpinner(
                spinner, R.string.area, areaFrame, tvArea, null
            ) {
                area = null
            }
        }

        // These listeners replace the ones setupSpinner just set on the area frame and label, so
        // tapping shows a message instead of opening the spinner. Picking a governorate rebuilds
        // the area spinner and restores the normal listeners.
        findViewCached(R.id.areaFL).let { it as FrameLayout }.setOnClickListener {
            AppUtils.showMessage(this, getString(R.string.please_select_gov))
        }
        findViewCached(R.id.area).let { it as TextView }.setOnClickListener {
            AppUtils.showMessage(this, getString(R.string.please_select_gov))
        }

        findViewCached(R.id.governerateSpinner).let { it as Spinner }.also { spinner ->
            val governorateFrame = findViewCached(R.id.governerateFL).let { it as FrameLayout }
            val tvGov = findViewCached(R.id.governerate).let { it as TextView }

            setupSpinner(
                spinner, R.string.governerate, governorateFrame, tvGov,
                governorates?.map { it.nameAr }
            ) {
                if (it == -1) {
                    governorate = Governorate(null, "", "", "")
                } else {
                    governorate = governorates?.getOrNull(it)
                }

                // Zones belong to the governorate, so any earlier area is dropped before the area
                // spinner is refilled with the new zones.
                area = null
                findViewCached(R.id.areaSpinner).let { it as Spinner }.also { spinner ->
                    val areaFrame = findViewCached(R.id.areaFL).let { it as FrameLayout }
                    val tvArea = findViewCached(R.id.area).let { it as TextView }

                    setupSpinner(
                        spinner, R.string.area, areaFrame, tvArea,
                        governorate?.zones?.map { it?.zoneArabic }
                    ) { area ->
                        if (area == -1) {
                            this@DuroosSearchActivity.area = Zone("", "", "", "")
                        } else {
                            this@DuroosSearchActivity.area = governorate?.zones?.getOrNull(area)
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the names in a hint adapter and reports picks to listener as an index into names, with
     * -1 for "All". It also makes the frame open the spinner and the label toggle the frame.
     */
    fun setupSpinner(
        spinner: Spinner,
        promptRes: Int,
        frameLayout: FrameLayout,
        textView: TextView,
        names: List<String?>?,
        listener: (Int) -> Unit
    ) {
        // Row order is "All" followed by the names; null names are kept as rows but can never be
        // reported.
        val categories = ArrayList<String?>().apply {
            add(getString(R.string.all))

            if (!names.isNullOrEmpty()) {
                addAll(names)
            }
        }

        val adapter = SpinnerAdapter2(this, categories).apply {
            setLayoutRes(R.layout.spinner_item_black_text)
        }

        spinner.adapter = adapter

        spinner.prompt = getString(promptRes)

        // The hint adapter puts the prompt at position 0, so adapter position p shows categories[p
        // - 1].
        spinner.adapter = HintSpinnerAdapter(
            adapter, R.layout.spinner_item_black_text, this, getString(promptRes)
        )

        // Each spinner gets its own selectedPos, shared only by the closures created in this call.
        // It stays null until a real row is picked.
        var selectedPos: Int? = null

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 0 (the hint) maps to index -1, and getOrNull returns null, so the
                // initial hint selection never reaches listener. For example, position 1 is "All"
                // and gives listener(-1), while position 3 is names[1] and gives listener(1).
                if (categories.getOrNull(position - 1) == null) return
                selectedPos = position - 1
                // Row 0 is the hint and row 1 is "All", so "All" is reported as -1
                listener(position - 2)
                updateFilterViews()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        frameLayout.setOnClickListener {
            spinner.performClick()
        }

        // The label shows a hidden frame. A visible frame is hidden again only while this spinner
        // has no pick; after a pick, the frame stays open.
        textView.setOnClickListener {
            if (frameLayout.visibility == View.VISIBLE) {
                if (selectedPos == null) {
                    frameLayout.visibility = View.GONE
                    setFilterSelected(textView, false)
                }
            } else {
                frameLayout.visibility = View.VISIBLE
                setFilterSelected(textView, true)
            }
        }
    }

    /**
     * A label shows as selected whenever its field is non-null, which includes the "All"
     * placeholders.
     */
    fun updateFilterViews() {
        findViewCached(R.id.governerate).let { it as TextView }.apply {
            setFilterSelected(this, governorate != null)
        }

        findViewCached(R.id.area).let { it as TextView }.apply {
            setFilterSelected(this, area != null)
        }

        findViewCached(R.id.category).let { it as TextView }.apply {
            setFilterSelected(this, category != null)
        }

        findViewCached(R.id.date).let { it as TextView }.apply {
            setFilterSelected(this, date != null)
        }

        findViewCached(R.id.time).let { it as TextView }.apply {
            setFilterSelected(this, time != null)
        }
    }

    /**
     * Switches the label between the selected background with white text and the unselected
     * background with primary-colour text.
     */
    fun setFilterSelected(textView: TextView, selected: Boolean) {
        if (selected) {
            textView.setBackgroundResource(R.drawable.duroos_search_item_selected)
            textView.setTextColor(Color.WHITE)
        } else {
            textView.setBackgroundResource(R.drawable.duroos_search_item_un_seelcted)
            textView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewCached call, since the cache stores whatever
        // findViewById returns.
        setContentView(R.layout.activity_duroos_search)

        findViewCached(R.id.ivBack).let { it as ImageView }.setOnClickListener(::onBackClicked)

        // The spinners are set up only when this request succeeds, so they have no adapters before
        // then.
        loadGovernorates()

        findViewCached(R.id.tvSubmit).let { it as TextView }.setOnClickListener(::onSubmitClicked)
        findViewCached(R.id.tvReset).let { it as TextView }.setOnClickListener(::onResetClicked)
    }

    /**
     * Collapses every filter frame and clears all selections.
     */
    private fun onResetClicked(view: View) {
        listOf(
            findViewCached(R.id.governerateFL).let { it as FrameLayout },
            findViewCached(R.id.areaFL).let { it as FrameLayout },
            findViewCached(R.id.categoryFL).let { it as FrameLayout },
            findViewCached(R.id.dateFL).let { it as FrameLayout },
            findViewCached(R.id.timeFL).let { it as FrameLayout }
        ).forEach { it.visibility = View.GONE }

        governorate = null
        area = null
        category = null
        date = null
        time = null

        updateFilterViews()
        // Rebuilding gives each spinner fresh adapters and a null selectedPos, and it puts the
        // area spinner back to "All" only, with the please-select-governorate message.
        setupFilterSpinners()
    }

    /**
     * Sends an empty string for any filter that is null, so a filter that was never picked and a
     * missing id look the same. masjid_id is always empty here.
     */
    private fun onSubmitClicked(view: View) {
        val intent = Intent()
        val json = JsonObject()

        json.addProperty("day", date?.id ?: "")
        json.addProperty("category_id", category?.id ?: "")
        json.addProperty("prayer_time", time?.id ?: "")
        json.addProperty("masjid_id", "")
        json.addProperty("governorate_Id", governorate?.governorateId ?: "")
        json.addProperty("area_Id", area?.zoneId ?: "")

        // The caller receives the filter as a JSON string under "DATA", not as a JsonObject.
        intent.putExtra("DATA", Gson().toJson(json))

        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Routes the toolbar back icon through the normal back handling, which finishes without
     * setting a result.
     */
    private fun onBackClicked(view: View) {
        onBackPressed()
    }

}
