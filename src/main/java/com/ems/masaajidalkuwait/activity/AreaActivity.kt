/*
 * Shows the governorate and zone list that the masjid search is filtered by. onCreate shows the
 * progress dialog and fetches the areas on an IO thread. Back on the main thread, onNext parses
 * the governorate array, fills per-governorate counts and the overall total, and hands an
 * AreaExpandableAdapter to the list through AreaSelectionHolder. A zone tap either returns the
 * zone to the caller or opens the search results for it. A first-visit walkthrough points at the
 * search button.
 */
package com.ems.masaajidalkuwait.activity

import app.adapter.AreaExpandableAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import app.resources.ShowcaseTarget
import app.resources.ViewIds
import app.resources.WalkThroughKeys
import app.resources.WalkThroughOverlay
import app.ui.AllMasjidFullSearchFragment
import app.alarm.AreaSelectionHolder
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.data.Governorate
import app.debug.AppUtils
import app.debug.getBoolean2
import app.debug.getPrefs

class AreaActivity : BaseActivity() {
    /**
     * A named TypeToken subclass keeps the ArrayList<Governorate> generic type at runtime, so Gson
     * builds Governorate objects rather than plain maps.
     */
    private class AreaListTypeToken : TypeToken<ArrayList<Governorate>>()

    /**
     * This value is returned as screenName, which BaseActivity logs as the analytics screen name
     * in onResume.
     */
    private var title: String = "Areas"
    override val screenName: String
        get() = title

    private fun onBackClick(v: View?) {
        onBackPressed()
    }

    /**
     * Opens SingleFragmentContainerActivity and passes the full-search fragment's canonical class
     * name under the "class" extra.
     */
    private fun onSearchClick(v: View?) {
        startActivity(
            Intent(
                this@AreaActivity,
                SingleFragmentContainerActivity::class.java
            )
                .putExtra(
                    "class",
                    AllMasjidFullSearchFragment::class.java.canonicalName
                )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area)
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { v -> this.onBackClick(v) }
        // The dialog is dismissed after the whole success path in onNext, or on a parse failure
        // or onError.
        progressDialog.show()
        findViewById<ImageView>(ViewIds.searchButton).setOnClickListener { v -> this.onSearchClick(v) }

        AppApplication.restService.getAreas()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<JsonObject> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(jsonObject: JsonObject) {
                    try {
                        val governorates: ArrayList<Governorate> = Gson().fromJson<ArrayList<Governorate>>(
                            jsonObject.get("governorate").asJsonArray,
                            AreaListTypeToken().getType()
                        )
                        // Each governorate gets the sum of its zones' masjid counts
                        for (c in governorates) {
                            val zones = c.zones
                            if (zones != null) {
                                // Counts that are null or not numeric add 0, so zone counts "3",
                                // "x" and null give 3.
                                c.selectedIndex = zones.map { it?.masjidCount?.toIntOrNull() ?: 0 }.sum()
                            } else {
                                c.selectedIndex = 0
                            }
                        }

                        // The header total sums each governorate's own mosqueCount, not the zone
                        // sums just computed; counts "12" and null give 12.
                        var total: Int = 0
                        for (g in governorates) {
                            total += (g.mosqueCount?.toIntOrNull() ?: 0)
                        }

                        (findViewById<View?>(ViewIds.searchAllText) as TextView).setText(
                            getString(R.string.search_all) + " (" + total + ") "
                        )

                        // The adapter is stored in AreaSelectionHolder and then read back from it,
                        // so the list shows the same instance that other code reaches through the
                        // holder.
                        AreaSelectionHolder.setAreaSelectionAdapter(
                            AreaExpandableAdapter(
                                this@AreaActivity, governorates, findViewById<ExpandableListView>(ViewIds.areaList)
                            )
                        )

                        findViewById<ExpandableListView>(ViewIds.areaList)
                            .setAdapter(AreaSelectionHolder.getAreaSelectionAdapter())

                        findViewById<ExpandableListView>(ViewIds.areaList)
                            .setOnChildClickListener ( { parent, v, groupPosition, childPosition, id->
                            AppUtils.hideKeyboard(this@AreaActivity)
                            // Zone data is read from the governorates list captured here, so it must
                            // keep the same order as the adapter's groups and children.
                            val intent =
                                Intent(this@AreaActivity, MasjidSearchResultActivity::class.java)
                            intent.putExtra(
                                "area_id",
                                governorates[groupPosition].zones!![childPosition]!!.zoneId
                            )
                            intent.putExtra(
                                "area_name",
                                governorates[groupPosition].zones!![childPosition]!!.zoneName
                            )

                            // With the "isForResult" extra set to true, the zone goes back to the
                            // calling activity in the result intent and this screen closes;
                            // otherwise the results screen is started on top.
                            if (getBooleanExtra2("isForResult")) {
                                this@AreaActivity.setResult(RESULT_OK, intent)
                                this@AreaActivity.finish()
                            } else {
                                this@AreaActivity.startActivity(intent)
                            }
                            // Returning false tells the ExpandableListView that this listener did
                            // not consume the click.
                            false
                        })

                        progressDialog.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        progressDialog.dismiss()
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    progressDialog.dismiss()
                }
            })

        // The preference key is the walkthrough tag plus this class's simple name, so each screen
        // tracks its own first-visit state.
        val key: String = WalkThroughKeys.walkThroughTag + AreaActivity::class.java.simpleName
        if (!getPrefs().getBoolean2(key)) {
            val b: LinearLayout? = findViewById<View?>(ViewIds.rootLL) as LinearLayout?
            WalkThroughOverlay.showIfFirstTime(
                this, b!!, this,
                key, java.util.ArrayList<ShowcaseTarget>(
                    java.util.Arrays.asList<ShowcaseTarget>(
                        ShowcaseTarget(
                            findViewById<ImageView>(ViewIds.searchButton),
                            "ابحث عن مسجد أو عن خطيب من هنا"
                        )
                    )
                )
            )
        }
    }
}
