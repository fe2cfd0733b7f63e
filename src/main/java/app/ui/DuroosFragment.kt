/*
 * Lists Dars records fetched over REST and lets the user narrow them with a teacher search or a
 * separate filter screen. On view creation it wires the toolbar, sets up the list over dursList
 * and calls fetchDuroos, which parses the filter options into response and then calls loadDurs for
 * the unfiltered list. Search and filter results also go through loadDurs, which posts a filter
 * object, refills dursList in place and toggles the content, empty and footer views. Every request
 * runs on the io scheduler, reports on the main thread and is held in requests so that
 * onDestroyView can drop it.
 */
package app.ui

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DuroosAdapter
import app.arabic.saveViewText
import app.arabic.onDone
import app.data.Dars
import app.dars.DarsFilter
import app.debug.AppUtils
import app.debug.OnItemClickListener
import app.debug.getBoolean2
import app.debug.getPrefs
import app.debug.addOnItemClickListener
import app.resources.ShowcaseTarget
import app.resources.WalkThroughOverlay
import app.resources.WalkThroughKeys
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DuroosDetailsActivity
import com.ems.masaajidalkuwait.activity.DuroosSearchActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlin.reflect.KFunction0

class DuroosFragment : BaseFragment2() {

    /**
     * Backing list for dursList; it is only cleared and refilled, never reassigned, so the same
     * object handed to DuroosAdapter always holds the current rows.
     */
    private val durs = ArrayList<Dars>()
    /**
     * Filter options parsed by fetchDuroos; it stays null until that call succeeds, and openFilter
     * fetches it first while it is null.
     */
    var response: DarsFilter? = null
    /**
     * Tags the filter screen's result; onActivityResult ignores any result that carries a
     * different code.
     */
    private val requestCode: Int = 7374

    /** The requests in flight, dropped with the view so no answer reaches a destroyed view. */
    private val requests = CompositeDisposable()

    private fun onBackButtonClick(view: View) {
        goBack()
    }

    /**
     * Only acts while the search box is hidden; a tap while it is already open changes nothing.
     */
    private fun toggleSearchBox(view: View) {
        if (requireView().findViewById<LinearLayout>(R.id.searchBox).visibility == View.GONE) {
            requireView().findViewById<Space>(R.id.spaceAboveList).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.searchBox).visibility = View.VISIBLE
            onListUpdated()
        }
    }

    /**
     * Closing the search also reloads the unfiltered list, and that reload clears the search text.
     */
    private fun closeSearchBox(view: View) {
        requireView().findViewById<Space>(R.id.spaceAboveList).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.searchBox).visibility = View.GONE
        loadDurs()
    }

    /**
     * Emptying the text alone would leave the searched rows on screen, so the unfiltered list is
     * loaded again.
     */
    private fun clearSearchText(view: View) {
        requireView().findViewById<EditText>(R.id.searchEditText).setText("")
        loadDurs()
    }

    private fun onSearchClick(view: View) {
        val text = requireView().findViewById<EditText>(R.id.searchEditText).text.toString()
        // Whitespace-only input is ignored: for example, "  " trims to empty, and no request is
        // sent.
        if (!text.trim().isBlank()) {
            AppUtils.hideKeyboard(activity)
            fetchApiOnSerach()
        }
    }

    private fun openFilter(view: View) {
        if (response == null) {
            // Passes gotoFilterSearchPage as the callback, so the filter screen opens only after
            // the options arrive and parse; if the request or the parse fails, it does not open.
            fetchDuroos(::gotoFilterSearchPage)
        } else {
            gotoFilterSearchPage()
        }
    }

    private fun onEmptyBackClick(view: View) {
        goBack()
    }

    private fun onEmptyReloadClick(view: View) {
        loadDurs()
    }

    /**
     * From the side menu (isFromSideMenu true in the arguments), back opens the drawer instead of
     * leaving; with no arguments or with the flag false, the activity handles back.
     */
    fun goBack() {
        if (arguments != null && requireArguments().getBoolean("isFromSideMenu", false)) {
            callbacks?.openDrawer()
        } else {
            activity?.onBackPressed()
        }
    }

    fun gotoFilterSearchPage() {
        val intent = Intent(this.activity, DuroosSearchActivity::class.java)
        // The parsed filter options travel under DATA; the screen's answer comes back to
        // onActivityResult under requestCode.
        intent.putExtra("DATA", response)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Loads the filter options, then starts the default list load; callback runs last, after
     * response is set and loadDurs has been called.
     */
    fun fetchDuroos(callback: KFunction0<Unit>? = null) {
        progressDialog?.show()
        AppApplication.restService.getDarsFilter()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    requests.add(d)
                }

                override fun onNext(jsonObject: JsonObject) {
                    try {
                        // If parsing throws, the catch below skips onListUpdated, loadDurs and
                        // callback alike.
                        response = Gson().fromJson<DarsFilter>(
                            jsonObject,
                            DarsFilter::class.java
                        )
                        onListUpdated()
                        loadDurs()

                        callback?.invoke()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    progressDialog?.dismiss()
                }
            })
    }

    /**
     * A null filter means the default query: the search text is cleared, the back arrow goes back
     * and the title is the plain duroos string. A non-null filter switches to the filtered title
     * and makes the back arrow reload the unfiltered list instead.
     */
    fun loadDurs(filter: JsonObject? = null) {
        // Hidden first so that an earlier empty result does not stay visible while the new request
        // runs.
        requireView().findViewById<TextView>(R.id.emptyView).visibility = View.INVISIBLE

        if (filter == null) {
            requireView().findViewById<EditText>(R.id.searchEditText).setText("")
            requireView().findViewById<ImageView>(R.id.backButton)
                .setOnClickListener(View.OnClickListener { view: View -> onEmptyBackClick(view) })
            requireView().findViewById<TextView>(R.id.titleText).setText(R.string.duroos)
        } else {
            requireView().findViewById<ImageView>(R.id.backButton)
                .setOnClickListener(View.OnClickListener { view: View -> onEmptyReloadClick(view) })
            requireView().findViewById<TextView>(R.id.titleText).setText(R.string.duroos_after_filter)
        }

        progressDialog?.show()

        val params: JsonObject
        // The default query sends all seven keys as empty strings, e.g. {"day":"",
        // "category_id":"", ..., "location":""}.
        if (filter == null) {
            params = JsonObject()
            params.addProperty("day", "")
            params.addProperty("category_id", "")
            params.addProperty("book_name", "")
            params.addProperty("teacher_name", "")
            params.addProperty("prayer_time", "")
            params.addProperty("masjid_id", "")
            params.addProperty("location", "")
        } else {
            // A caller's filter is sent unchanged, with only the keys the caller put in, such as
            // the two added by fetchApiOnSerach.
            params = filter
        }

        AppApplication.restService.getDurs(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    requests.add(d)
                }

                override fun onNext(jsonObject: JsonObject) {
                    // Rows are read from the reply's result array and copied into the existing
                    // list rather than replacing it.
                    dursList.clear()
                    dursList.addAll(
                        Gson().fromJson<ArrayList<Dars>>(
                            jsonObject.get("result").asJsonArray,
                            object : TypeToken<ArrayList<Dars>>() {
                            }.type
                        ).toList()
                    )

                    // The adapter was built over dursList, so notifying after the in-place refill
                    // redraws the new rows.
                    view?.findViewById<RecyclerView>(R.id.duroosList)?.adapter?.notifyDataSetChanged()

                    requireView().findViewById<TextView>(R.id.footerText)
                        .setVisibility(if (dursList.size > 0) View.VISIBLE else View.GONE)
                    progressDialog?.dismiss()

                    // The empty message appears only for a filtered or searched query; an empty
                    // default list shows just the disabled-content panel set below.
                    if (filter != null) {
                        if (dursList.isEmpty()) {
                            requireView().findViewById<TextView>(R.id.emptyView).visibility =
                                View.VISIBLE
                        }
                    }

                    // These two panels are exclusive: for example, 0 rows shows
                    // pageContentDisabledLL and hides pageContentLL, while 5 rows does the
                    // reverse.
                    requireView().findViewById<LinearLayout>(R.id.pageContentDisabledLL).visibility =
                        if (dursList.size > 0) View.GONE else View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.pageContentLL).visibility =
                        if (dursList.size > 0) View.VISIBLE else View.GONE

                    updateCountText()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    progressDialog?.dismiss()
                }
            })
    }

    /**
     * Builds a two-key filter, with book_name empty and teacher_name taken from the search box
     * through saveViewText, then runs it as a filtered load, so the title and back arrow switch to
     * their filtered forms.
     */
    fun fetchApiOnSerach() {
        val params = JsonObject()
        params.addProperty("book_name", "")
        params.saveViewText(
            "teacher_name",
            requireView().findViewById<EditText>(R.id.searchEditText)
        )
        loadDurs(params)
    }

    val dursList: ArrayList<Dars>
        get() = durs

    fun onListUpdated() {
    }

    /**
     * Writes the Arabic count label with the size in parentheses; for example, 12 rows ends the
     * label with "(12)". An empty list blanks the label.
     */
    fun updateCountText() {
        if (dursList.size > 0) {
            requireView().findViewById<TextView>(R.id.countText)
                .setText("عدد الدروس (" + dursList.size + ")")
        } else {
            requireView().findViewById<TextView>(R.id.countText).setText("")
        }
    }

    /**
     * Only an OK result from the filter screen with non-blank DATA text applies; that text is
     * parsed as a JSON object and used as the filter. Cancelled or blank results leave the list as
     * it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && !data.getStringExtra("DATA").isNullOrBlank()) {
                    val jsonObject = Gson().fromJson<JsonObject>(
                        data.getStringExtra("DATA"),
                        JsonObject::class.java
                    )
                    loadDurs(jsonObject)
                }
            }
        }
    }

    override val title: String
        get() = "Duroos"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_duroos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.backButton)
            .setOnClickListener(View.OnClickListener { view: View -> onBackButtonClick(view) })
        requireView().findViewById<ImageView>(R.id.searchIcon)
            .setOnClickListener(
                View.OnClickListener { view: View -> toggleSearchBox(view) })
        requireView().findViewById<TextView>(R.id.closeSearchButton)
            .setOnClickListener(View.OnClickListener { view: View -> closeSearchBox(view) })
        requireView().findViewById<ImageView>(R.id.clearSearchButton)
            .setOnClickListener(View.OnClickListener { view: View -> clearSearchText(view) })
        requireView().findViewById<EditText>(R.id.searchEditText).onDone {
            fetchApiOnSerach()
        }
        requireView().findViewById<ImageView>(R.id.searchButton)
            .setOnClickListener(
                View.OnClickListener { view: View -> onSearchClick(view) })


        // setHasFixedSize(true) tells RecyclerView that adapter content changes do not change its
        // own size.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.duroosList)
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(LinearLayoutManager(requireActivity()))
        recyclerView.setAdapter(DuroosAdapter(requireActivity(), dursList))

        val dividerItemDecoration =
            DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.divider_1)
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable)
        }
        recyclerView.addItemDecoration(dividerItemDecoration)

        recyclerView.addOnItemClickListener(object : OnItemClickListener {
            // position indexes dursList directly, so the details screen receives the row shown at
            // that position.
            override fun onItemClick(position: Int, view: View?) {
                startActivity(
                    Intent(requireActivity(), DuroosDetailsActivity::class.java).putExtra(
                        "DATA",
                        dursList.get(position)
                    )
                )
            }
        })
        requireView().findViewById<EditText>(R.id.searchEditText).onDone {
            fetchApiOnSerach()
        }
        requireView().findViewById<ImageView>(R.id.filterButton).setOnClickListener { view ->
            openFilter(view)
        }
        // The first rows appear only after both requests return, because fetchDuroos starts the
        // list load from its own reply.
        fetchDuroos()


        // The key is per fragment class: walkThroughTag followed by "DuroosFragment". The tour
        // targets are built only while getBoolean2 for this key is false.
        val walkKey = WalkThroughKeys.walkThroughTag + DuroosFragment::class.java.simpleName
        if (!getPrefs().getBoolean2(walkKey)) {
            val showcaseTargets =
                arrayListOf(
                    ShowcaseTarget(
                        requireView().findViewById<ImageView>(R.id.filterButton),
                        "لتصفية الدروس حسب المحافظة والمنطقة والقسم واليوم والوقت"
                    ),
                    ShowcaseTarget(
                        requireView().findViewById<ImageView>(R.id.searchIcon),
                        "ابحث عن شيخ معين أو عن كتاب معين"
                    )
                )
            // Passes the filter button and the search icon, in that order, each with its Arabic
            // hint, together with rootLL and the same key that was checked above.
            WalkThroughOverlay.showIfFirstTime(
                this,
                requireView().findViewById<LinearLayout>(R.id.rootLL),
                requireActivity(),
                walkKey,
                showcaseTargets
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes every held request, so no reply reaches the views of a destroyed layout,
        // and the CompositeDisposable stays usable for the next view.
        requests.clear()
    }


}
