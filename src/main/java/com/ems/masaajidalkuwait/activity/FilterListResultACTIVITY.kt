/*
 * Shows a list of mosques that match a filter, taken either from a parcelable list passed in the
 * intent or from one of two REST calls whose JSON request body arrives as the "DATA" extra.
 * onCreate wires the RecyclerView to the shared masjids list, then fills that list and refreshes
 * the adapter and the count label together. The same request body can be saved as a named quick
 * filter in preferences. While the screen is in the foreground, the list is also published through
 * AppApplication.filterResults.
 */
package com.ems.masaajidalkuwait.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MasjidAdapter
import app.alarm.FilterResultMapFragment
import app.arabic.readBooleanExtra
import app.arabic.reportException
import app.data.Masjid
import app.debug.AppUtils
import app.debug.PreferenceHelper
import app.debug.ResultsAdapter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication

/**
 * Holds the single backing list that the adapter, the click listener and the network callbacks all
 * read and mutate in place.
 */
class FilterListResultACTIVITY : BaseActivity() {
    private val masjids = ArrayList<Masjid>()
    private var title = "Filter Result";

    companion object {
        val FILTER_NAME_KEY = "filter_name___"
    }

    fun getResults(): ArrayList<Masjid> {
        return masjids
    }

    /**
     * Reads the count from the adapter rather than the list, so the label matches what is
     * displayed: 5 items give the showing-results text followed by " : 5", and 0 items or no
     * adapter clear the label.
     */
    fun updateResultCount() {
        val adapter = findViewById<RecyclerView>(ViewIds.resultsList).adapter
        val i = adapter?.itemCount ?: 0
        if (i > 0) {
            findViewById<TextView>(ViewIds.resultCount).text = getString(R.string.showing_n_results) + " : " + i
        } else {
            findViewById<TextView>(ViewIds.resultCount).text = ""
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_filter1_result_list)
        val pageTitle = intent.getStringExtra("pageTitle")
        if (pageTitle != null) {
            findViewById<TextView>(ViewIds.titleText).text = pageTitle
        }

        if (readBooleanExtra("HIDE_SAVE_FILTER_BUTTON")) {
            findViewById<Button>(ViewIds.saveFilterButton).visibility = View.GONE
        }
        // The parsed object is the request body for both fetch calls and is also what gets stored
        // when the user saves the filter.
        val jsonReqBody = Gson().fromJson(intent?.getStringExtra("DATA"), JsonObject::class.java)
        AppUtils.init()
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            onBackPressed()
        }

        val recyclerView = findViewById<RecyclerView>(ViewIds.resultsList)
        recyclerView.setHasFixedSize(true)
        recyclerView.setNestedScrollingEnabled(false)

        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = MasjidAdapter(masjids)
        // Runs before any data is loaded, so the label starts out empty.
        updateResultCount()
        recyclerView.adapter = adapter

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.all_masjid_list_divider))
        recyclerView.addItemDecoration(dividerItemDecoration)

        // The clicked position indexes the same list the adapter shows; any failure to open
        // details, such as a stale position, is only printed.
        val listener: ResultsAdapter.ItemClickListener = object : ResultsAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                try {
                    DetailsActivityNew.startForMasjidRecord(this@FilterListResultACTIVITY, getResults()[position])
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        recyclerView.addOnItemTouchListener(ResultsAdapter(this, listener))


        // Passed-in results take precedence, and no request is made when the MASJID_DATA extra is
        // present; a null list there throws and is reported by the catch below.
        try {
            if (intent != null && intent.hasExtra("MASJID_DATA")) {
                val items = intent?.getParcelableArrayListExtra<Masjid>("MASJID_DATA")
                masjids.addAll(items!!)
                adapter.notifyDataSetChanged()
                updateResultCount()
            } else {
                // Only a filter_api value of 2 selects the filtered endpoint; a missing key yields
                // null, which is not equal to 2, so it falls through to fetchMasjids.
                if (jsonReqBody?.get("filter_api")?.asInt == 2) {
                    progressDialog.show()
                    AppApplication.getRestService().fetchFilteredMasjids(jsonReqBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<JsonObject> {
                            override fun onSubscribe(d: Disposable) {}
                            override fun onNext(jsonObject: JsonObject) {
                                // Clearing before adding makes each response replace the list
                                // rather than append to it.
                                getResults().clear()
                                val masaajid = Gson().fromJson<ArrayList<Masjid>>(jsonObject.get("masaajid").asJsonArray,
                                    object : TypeToken<ArrayList<Masjid>>() {}.getType())
                                getResults().addAll(masaajid)
                                adapter.notifyDataSetChanged()
                                updateResultCount()
                                progressDialog.dismiss()
                            }

                            // On failure the dialog is closed and the list keeps whatever it held
                            // before.
                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                                progressDialog.dismiss()
                            }

                            override fun onComplete() {}
                        })
                } else {
                    progressDialog.show()
                    AppApplication.getRestService().fetchMasjids(jsonReqBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<JsonObject> {
                            override fun onSubscribe(d: Disposable) {}
                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                                progressDialog.dismiss()
                            }

                            override fun onNext(jsonObject: JsonObject) {
                                getResults().clear()
                                val masaajid: ArrayList<Masjid> =
                                    Gson().fromJson<ArrayList<Masjid>>(jsonObject.get("masaajid").asJsonArray, object : TypeToken<ArrayList<Masjid>>() {}.type)
                                getResults().addAll(masaajid)
                                adapter.notifyDataSetChanged()
                                updateResultCount()

                                progressDialog.dismiss()


                                // Only this endpoint reacts to an empty result: the server message
                                // is shown, and both dismissing and cancelling leave the screen,
                                // so an empty filter never stays open. Pressing OK dismisses the
                                // dialog, which also goes back through the dismiss listener.
                                if (getResults().size <= 0) {

                                    val d = AlertDialog.Builder(this@FilterListResultACTIVITY)
                                        .setMessage(AppUtils.getMessage(jsonObject))
                                        .setPositiveButton(R.string.ok, { dialog, which -> dialog.dismiss() })
                                        .setOnDismissListener({ dialog ->
                                            dialog?.dismiss()
                                            onBackPressed()
                                        })
                                        .setOnCancelListener({ dialog ->
                                            dialog?.dismiss()
                                            onBackPressed()
                                        })
                                        .create()
                                    d.show()
                                    // The message view exists only after show(), so centring has
                                    // to follow it.
                                    val message = d.findViewById<TextView>(android.R.id.message)
                                    message?.gravity = Gravity.CENTER
                                }
                            }

                            override fun onComplete() {}
                        })
                }
            }
        } catch (ex: Exception) {
            reportException(ex)
        }


        findViewById<Button>(ViewIds.saveFilterButton).setOnClickListener {
            try {

                // Declared before the builder so the OK handler can reach the dialog's own
                // EditText once the dialog is created.
                var alertDialog: AlertDialog? = null
                alertDialog = AlertDialog.Builder(this@FilterListResultACTIVITY)
                    .setPositiveButton(R.string.ok) { dialog1, which ->
                        dialog1.dismiss()
                        val filterName = alertDialog?.findViewById<EditText>(ViewIds.dialogFilterName)?.text.toString()
                        var filters: ArrayList<JsonObject>? = PreferenceHelper.getFilters(this@FilterListResultACTIVITY)
                        if (filters == null) {
                            filters = ArrayList<JsonObject>()
                        }

                        // with three filters saved, the last one is replaced
                        if (filters.size == 3)
                            // With [A, B, C] stored, C is dropped and the new filter is appended,
                            // giving [A, B, new].
                            filters.removeAt(2)

                        // The name is written into the request body itself, so the saved entry is
                        // the full filter plus its label under FILTER_NAME_KEY.
                        jsonReqBody.addProperty(FILTER_NAME_KEY, alertDialog?.findViewById<EditText>(R.id.filterName)?.text.toString())
                        filters.add(jsonReqBody)
                        PreferenceHelper.setFilters(this@FilterListResultACTIVITY, filters)
                    }
                    .setNegativeButton(R.string.cancel) { dialog1, which ->
                        dialog1.dismiss()
                    }.setView(R.layout.save_quick_filter_popup)
                    .create()
                alertDialog?.show()
            } catch (ex: Exception) {
                reportException(ex)
            }
        }


        findViewById<ImageView>(ViewIds.filterButton).setOnClickListener {
            // Forwards this screen's own extras unchanged, so the map screen gets the same DATA
            // and MASJID_DATA inputs.
            SingleFragmentContainerActivity.start(this, intent.extras, FilterResultMapFragment::class.java.canonicalName)
        }
    }

    /**
     * Clearing here as well as in onStop covers a destroy that is not preceded by a stop in the
     * visible state.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppApplication.filterResults = null
    }

    override fun onResume() {
        super.onResume()
        // Publishing on resume and clearing on stop means filterResults is non-null only while
        // this screen is in the foreground, and it is re-set each time the screen returns.
        AppApplication.filterResults = getResults()
    }

    override fun onStop() {
        super.onStop()
        AppApplication.filterResults = null
    }

    /**
     * Always reports the fixed default title, not the pageTitle extra shown in the header.
     */
    override val screenName get() = title
}
