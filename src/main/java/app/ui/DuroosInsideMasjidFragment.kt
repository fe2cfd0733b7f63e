/*
 * Lists the lessons (Dars) for one masjid, fetched from the REST service. onViewCreated binds a
 * RecyclerView adapter to the shared items list and then calls loadDuroos. The response refills
 * that same list in place, and notifyDataSetChanged makes the adapter show it. updateFooter and
 * two visibility switches then choose between the content layout and the empty layout. Tapping a
 * row opens DuroosDetailsActivity with the tapped Dars.
 */
package app.ui

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.DuroosInMasjidAdapter
import app.data.Dars
import app.debug.OnItemClickListener
import app.debug.addOnItemClickListener
import app.resources.ViewIds

import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DuroosDetailsActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.google.gson.Gson
import com.google.gson.JsonObject

class DuroosInsideMasjidFragment : BaseFragment2() {

    /**
     * Shared by reference with the adapter, so it is cleared and refilled but never reassigned.
     */
    val items = ArrayList<Dars>()

    /**
     * A given searchOptions is sent unchanged. Without one, every filter is blank except
     * masjid_id, which comes from the "masaajid_id" argument.
     */
    fun loadDuroos(searchOptions: JsonObject? = null) {
        progressDialog?.show()

        var sendData = searchOptions

        if (searchOptions == null) {
            sendData = JsonObject()

            sendData.addProperty("day", "")
            sendData.addProperty("category_id", "")
            sendData.addProperty("book_name", "")
            sendData.addProperty("teacher_name", "")
            sendData.addProperty("prayer_time", "")
            sendData.addProperty("masjid_id", this.arguments?.getString("masaajid_id"))
            sendData.addProperty("location", "")
        }

        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can touch views.
        AppApplication.restService.getDurs(sendData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onNext(jsonObject: JsonObject) {
                    try {

                        // Clearing first makes a reload replace the list: 3 old rows plus 5
                        // fetched rows leave 5. If "result" is missing, the throw comes after the
                        // clear, so the list is left empty and the catch closes the dialog.
                        items.clear()
                        // The TypeToken keeps the element type Dars, so Gson builds Dars objects.
                        items.addAll(
                            Gson().fromJson<ArrayList<Dars>>(
                                jsonObject.get("result").asJsonArray,
                                DuroosListTypeToken().type
                            )
                        )
                        // The safe calls skip the refresh when the view or adapter is absent.
                        view?.findViewById<RecyclerView>(ViewIds.duroosRecyclerView)?.adapter?.notifyDataSetChanged()

                        progressDialog?.dismiss()

                        updateFooter()

                        // Any exception here, including requireView() failing after the view is
                        // gone, is caught below, printed, and the progress dialog closed.
                        requireView().findViewById<LinearLayout>(ViewIds.pageContentDisabledLL).visibility =
                            if (items.size > 0) View.GONE else View.VISIBLE
                        // Exactly one of the two layouts is visible. With 0 items the empty layout
                        // shows, and with any items the content layout shows.
                        requireView().findViewById<LinearLayout>(ViewIds.pageContentLL).visibility =
                            if (items.size > 0) View.VISIBLE else View.GONE
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        progressDialog?.dismiss()
                    }
                }

                override fun onSubscribe(d: Disposable) {}

                // A failed request only logs and closes the dialog, leaving items and views as
                // they were.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    progressDialog?.dismiss()
                }

                override fun onComplete() {}
            })
    }

    /**
     * With 4 items the count text becomes the label followed by "(4)" and the footer is shown.
     * With 0 items the count is blanked and the footer hidden.
     */
    fun updateFooter() {
        if (items.size > 0) {
            requireView().findViewById<TextView>(ViewIds.duroosCountText).text =
                "\u0639\u062f\u062f \u0627\u0644\u062f\u0631\u0648\u0633 (${items.size})"
            requireView().findViewById<TextView>(ViewIds.footerText).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.duroosCountText).text = ""
            requireView().findViewById<TextView>(ViewIds.footerText).visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_duroos_inside_masjid_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before loading, so the footer starts in the state matching the current items.
        updateFooter()

        // setup recycler view
        requireView().findViewById<RecyclerView>(ViewIds.duroosRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireActivity())
            // The adapter receives the same items instance that loadDuroos refills.
            adapter = DuroosInMasjidAdapter(requireActivity(), items)

            val itemDecorator =
                DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
            // If the drawable is null, the decorator keeps its default divider.
            ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.divider_1
            )?.let { itemDecorator.setDrawable(it) }
            addItemDecoration(itemDecorator)

            this.addOnItemClickListener(object : OnItemClickListener {
                // The position indexes items directly, which relies on adapter rows following
                // items order.
                override fun onItemClick(position: Int, view: View?) {
                    startActivity(
                        Intent(requireActivity(), DuroosDetailsActivity::class.java).apply {
                            putExtra("DATA", items[position])
                        })
                }
            })
        }

        // Loads only after the adapter is attached, so notifyDataSetChanged reaches it.
        loadDuroos()
    }

    override var title: String = "Duroos In Masjid"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
