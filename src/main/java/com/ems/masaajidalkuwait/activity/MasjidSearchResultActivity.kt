/*
 * Searches the server for the masaajid of one area and lists them. onCreate reads the area name
 * and id from the launching intent and adds the saved location. It then shows the progress dialog
 * and posts the request on an IO thread. The answer is handled on the main thread, where one
 * parsed list feeds both the adapter and the tap handler, so a tapped row opens the details screen
 * for the same Masjid object shown at that position. Only the "masaajid" array of the answer is
 * read.
 */
package com.ems.masaajidalkuwait.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MasjidAdapter
import app.debug.AppUtils
import app.debug.PreferenceHelper
import app.debug.ResultsAdapter
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import app.data.Masjid
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import android.widget.ImageView
import android.widget.TextView
import rxcore.ApiObserver
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MasjidSearchResultActivity : BaseActivity() {

    private var title: String = "Masjid Search Result"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_masjid_search_result)
        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        val imgBack = findViewById<ImageView>(R.id.imgBack)
        val rvMasjids = findViewById<RecyclerView>(R.id.rvMasjids)

        txtTitle.text = intent.getStringExtra("area_name")

        imgBack.setOnClickListener {
            onBackPressed()
        }

        // If the intent has no "area_id" extra, Gson's addProperty stores a JSON null under that
        // key rather than leaving the key out.
        var params = JsonObject()
        params.addProperty("area_id", intent.getStringExtra("area_id"))
        val location = PreferenceHelper.getLocation(this)
        // With a saved location the coordinates go as JSON numbers, such as 29.37; without one
        // they go as the string "0", so the server gets a different JSON type in each case.
        if (location != null) {
            params.addProperty("latitude", location.latitude)
            params.addProperty("longitude", location.longitude)
        } else {
            params.addProperty("latitude", "0")
            params.addProperty("longitude", "0")
        }
        // The dialog is dismissed at the end of onNext or in onError.
        progressDialog.show()
        AppApplication.getRestService().searchMasjids(params)
            .subscribeOn(Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<JsonObject>() {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(jsonObject: JsonObject) {

                    // An answer without the array (an error answer) reads as an empty list.
                    var masjids: java.util.ArrayList<Masjid> = Gson().fromJson<java.util.ArrayList<Masjid>>(
                        jsonObject.get("masaajid")?.asJsonArray,
                        object : TypeToken<java.util.ArrayList<Masjid>>() {

                        }.type
                    ) ?: java.util.ArrayList()

                    // An empty result still runs the list setup below, so the error from the
                    // answer is shown over an empty list and the dialog is still dismissed.
                    if (masjids != null && masjids.size != 0) {

                    } else {
                        AppUtils.showError(this@MasjidSearchResultActivity, jsonObject)
                    }

                    rvMasjids.setHasFixedSize(true)
                    rvMasjids.setNestedScrollingEnabled(false)
                    rvMasjids.layoutManager = LinearLayoutManager(this@MasjidSearchResultActivity)
                    rvMasjids.adapter = MasjidAdapter(masjids)
                    val itemDecoration = DividerItemDecoration(
                        this@MasjidSearchResultActivity,
                        RecyclerView.VERTICAL
                    )
                    itemDecoration.setDrawable(resources.getDrawable(R.drawable.all_masjid_list_divider))
                    rvMasjids.addItemDecoration(itemDecoration)
                    // The position given by the touch listener indexes the masjids list captured
                    // from this answer, which is the list the adapter shows, so row n opens
                    // masjids[n].
                    rvMasjids.addOnItemTouchListener(
                        ResultsAdapter(this@MasjidSearchResultActivity,
                            object : ResultsAdapter.ItemClickListener {
                                override fun onItemClick(view: View, position: Int) {
                                    DetailsActivityNew.startForMasjidRecord(
                                        this@MasjidSearchResultActivity,
                                        masjids.get(position)
                                    )
                                }
                            })
                    )

                    progressDialog.dismiss()
                }

                override fun onError(e: Throwable) {
                    progressDialog.dismiss()
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Reports the fixed title as the screen name, not the area name shown in the header.
     */
    override val screenName get() = title

}
