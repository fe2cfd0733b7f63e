/*
 * Shows two masjid lists behind an All tab and a Search tab that share one text field. The All
 * list is built in onViewCreated from the prepopulated database, or from a bundled JSON asset when
 * that is empty, and is filtered locally as the user types on the All tab. The Search list is
 * backed by the masjids field, which onDoneKatheebName refills from the remote khatheeb-name
 * search when the Search tab is selected. Tab clicks toggle selection and visibility, so both
 * lists keep their contents across switches.
 */
package app.ui

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MasjidQatheebAdapter
import app.adapter.MasjidListAdapter
import app.arabic.onDone
import app.data.Masjid
import app.db.MasjidDbItemResponse
import app.debug.AppUtils
import app.debug.PreferenceHelper
import app.debug.ResultsAdapter
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DetailsActivityNew
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabasePrePopulated
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import me.grantland.widget.AutofitTextView

class AllMasjidFullSearchFragment : BaseFragment2() {
	override val title: String = "Search All Masjid"

	/**
	 * Backing list of the Search tab adapter: onDoneKatheebName replaces its contents,
	 * onSearchTabClick empties it, and the search click listener indexes into it by position.
	 */
	val masjids = ArrayList<Masjid>()


	@SuppressLint("SetTextI18n")
	private fun onSearchTabClick(view: View) {
		requireView().findViewById<TextView>(ViewIds.tabAll).isSelected = false
		requireView().findViewById<TextView>(ViewIds.tabSearch).isSelected = true
		val q = requireView().findViewById<EditText>(ViewIds.masjidName).text.toString()
		// A blank field drops the previous results instead of searching; otherwise the search runs
		// now, and it only proceeds because tabSearch was selected just above.
		if (q.isNullOrBlank())  {

			masjids.clear()
			requireView().findViewById<RecyclerView>(ViewIds.searchResultsList).adapter?.notifyDataSetChanged()
		} else {
			onDoneKatheebName()
		}


		requireView().findViewById<RecyclerView>(ViewIds.allMasjidList).visibility = View.GONE
		requireView().findViewById<RecyclerView>(ViewIds.searchResultsList).visibility = View.VISIBLE

		requireView().findViewById<AutofitTextView>(ViewIds.searchInfoText).visibility = View.VISIBLE
	}

	@SuppressLint("SetTextI18n")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Only the list and listener setup is guarded; the tab state further down runs either way.
		if (isAdded) {

			requireView().findViewById<ImageView>(ViewIds.backButton).setOnClickListener { onBackClicked(it) }
			requireView().findViewById<ImageView>(ViewIds.placeholderIcon).setOnClickListener { onPlaceholderClick(it) }


			val db = AppDatabasePrePopulated.getDatabase(requireActivity())
			// This local list shadows the masjids field and feeds only the All tab adapter; a null
			// database, DAO or result gives an empty list.
			val masjids = db?.prePopulatedDao?.getAll()?.let { it.toMutableList() } ?: arrayListOf()

			println("sdsdsd ${masjids.size}")


			// An empty database falls back to the bundled all_masjid.json asset, read on the main
			// thread, keeping only entries whose status is "1".
			if (masjids.isEmpty()) {


				println("sdsdsd ${masjids.size}")
				val assetsManager = AppApplication.instance.assets
				val input = assetsManager.open("all_masjid.json")
				val jsonString = input.bufferedReader().use { it.readText() }
				val response = Gson().fromJson(jsonString, MasjidDbItemResponse::class.java)

				response?.masaajid?.let {

					masjids.clear()
					val savableMasjids = it.filter { it.status == "1" }
					masjids.addAll(savableMasjids)

					println("sdsdsd ${it.size}")
				}
			}


			val masjidListRV = requireView().findViewById<RecyclerView>(ViewIds.allMasjidList).apply {
				this.setHasFixedSize(true)
				this.isNestedScrollingEnabled = false
				this.layoutManager = LinearLayoutManager(activity)
			}

			val masjidListAdapter = MasjidListAdapter(masjids)
			masjidListRV.adapter = masjidListAdapter

			val itemDecorator = DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
			itemDecorator.setDrawable(resources.getDrawable(R.drawable.all_masjid_list_divider))
			masjidListRV.addItemDecoration(itemDecorator)


			val clickListener = object : ResultsAdapter.ItemClickListener {

				override fun onItemClick(view: View, position: Int) {
					try {
						// Positions refer to the filtered rows the adapter shows, so the masjid
						// comes from filteredMasjids rather than the full list.
						DetailsActivityNew.startForMasjidSummary(requireActivity(), masjidListAdapter.filteredMasjids[position])
					} catch (e: Exception) {
					}

				}
			}
			masjidListRV.addOnItemTouchListener(ResultsAdapter(activity, clickListener))


			val masjidListRV2 = requireView().findViewById<RecyclerView>(ViewIds.searchResultsList).apply {
				this.setHasFixedSize(true)
				this.isNestedScrollingEnabled = false
				this.layoutManager = LinearLayoutManager(activity)
			}


			// Takes the field, not the local list, so results replaced in onDoneKatheebName appear
			// here after notifyDataSetChanged.
			val masjidListAdapter2 = MasjidQatheebAdapter(this.masjids)
			masjidListRV2.adapter = masjidListAdapter2


			val itemDecorator2 = DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
			itemDecorator2.setDrawable(resources.getDrawable(R.drawable.all_masjid_list_divider))
			masjidListRV2.addItemDecoration(itemDecorator2)


			val clickListener2 = object : ResultsAdapter.ItemClickListener {
				override fun onItemClick(view: View, position: Int) {
					try {
						// Qualified to reach the field; the bare name here would be the All tab's
						// local list.
						val masjid = this@AllMasjidFullSearchFragment.masjids[position]

						DetailsActivityNew.startForMasjidRecord(requireActivity(), masjid)

					} catch (e: Exception) {
					}

				}
			}
			masjidListRV2.addOnItemTouchListener(ResultsAdapter(activity, clickListener2))



			// The search button starts hidden; afterTextChanged shows it once the All tab has
			// non-empty text, and onSearchFocusClicked hides it again.
			requireView().findViewById<TextView>(ViewIds.searchButton).visibility = View.GONE


			requireView().findViewById<ImageView>(ViewIds.clearButton).setOnClickListener { onClearClicked(it) }
			requireView().findViewById<TextView>(ViewIds.searchButton).setOnClickListener { onSearchFocusClicked(it) }

			requireView().findViewById<EditText>(ViewIds.masjidName)
				.addTextChangedListener(object : TextWatcher {
					override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
					}

					override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
					}

					// Local filtering happens on every edit only while the All tab is selected; on
					// the Search tab typing does nothing until done is pressed or the tab is
					// reopened.
					override fun afterTextChanged(s: Editable?) {
						if (!requireView().findViewById<TextView>(ViewIds.tabSearch).isSelected) {
							if (requireView().findViewById<EditText>(ViewIds.masjidName).text.toString().isNotEmpty())
								requireView().findViewById<TextView>(ViewIds.searchButton).visibility = View.VISIBLE
							masjidListAdapter.filter(requireView().findViewById<EditText>(ViewIds.masjidName).text.toString())
						}
					}
				})
		}


		// Starts on the All tab; this sits outside the isAdded check, so it runs even when the
		// setup above was skipped.
		requireView().findViewById<TextView>(ViewIds.tabAll).isSelected = true
		requireView().findViewById<TextView>(ViewIds.tabSearch).isSelected = false
		requireView().findViewById<RecyclerView>(ViewIds.allMasjidList).visibility = View.VISIBLE
		requireView().findViewById<TextView>(ViewIds.tabAll).setOnClickListener { onAllTabClick(it) }
		requireView().findViewById<TextView>(ViewIds.tabSearch).setOnClickListener { onSearchTabClick(it) }

		// The keyboard done action runs the remote search, which onDoneKatheebName ignores unless
		// the Search tab is selected.
		requireView().findViewById<EditText>(ViewIds.masjidName).onDone { onDoneKatheebName() }


	}

	private fun onDoneKatheebName() {
		AppUtils.hideKeyboard(requireView().findViewById<EditText>(ViewIds.masjidName))
		// Only the Search tab sends the request; on the All tab this call just hides the keyboard.
		if (requireView().findViewById<TextView>(ViewIds.tabSearch).isSelected) {
			progressDialog?.show()
			val rest = AppApplication.getRestService()
			val requestModel = JsonObject()
			requestModel.addProperty("khatheeb_name", requireView().findViewById<EditText>(ViewIds.masjidName).text.toString())
			val location = PreferenceHelper.getLocation(requireActivity())
			// With no stored location the body carries khatheeb_name plus latitude "0" and
			// longitude "0" as strings, whereas a stored location adds numeric values.
			if (location != null) {
				requestModel.addProperty("latitude", location.latitude)
				requestModel.addProperty("longitude", location.longitude)

			} else {
				requestModel.addProperty("latitude", "0")
				requestModel.addProperty("longitude", "0")
			}

			// The request runs on the io scheduler and its callbacks on the main thread, so onNext
			// can touch views and the field list directly.
			rest.searchByKhatheebName(requestModel)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(object : Observer<JsonObject> {
					@SuppressLint("NotifyDataSetChanged")
					override fun onNext(response: JsonObject) {
						progressDialog?.dismiss()


						// The field is cleared and refilled in place so it stays the list the
						// search adapter holds; the generic TypeToken lets Gson build a typed
						// ArrayList from the masaajid array.
						masjids.clear()
						masjids.addAll(Gson().fromJson(response.get("masaajid").asJsonArray, object : TypeToken<ArrayList<Masjid>>() {}.type) as ArrayList<Masjid>)
						// The view is gone if the user left before the answer came.
						view?.findViewById<RecyclerView>(ViewIds.searchResultsList)?.adapter?.notifyDataSetChanged()
					}

					// An error only closes the dialog; earlier results stay in the list.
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
	}


	private fun onBackClicked(it: View) {
		requireActivity().onBackPressed()
	}

	private fun onClearClicked(it: View) {
		// Setting empty text fires afterTextChanged, which on the All tab re-filters with an empty
		// query.
		requireView().findViewById<EditText>(ViewIds.masjidName).setText("")
	}

	private fun onSearchFocusClicked(it: View) {
		AppUtils.hideKeyboardFrom(requireActivity(), requireView().findViewById<EditText>(ViewIds.masjidName))
		requireView().findViewById<TextView>(ViewIds.searchButton).visibility = View.GONE
	}


	/**
	 * Reverses onSearchTabClick's visibility changes but leaves the search results in the masjids
	 * field untouched.
	 */
	private fun onAllTabClick(view: View) {
		requireView().findViewById<TextView>(ViewIds.tabAll).isSelected = true
		requireView().findViewById<TextView>(ViewIds.tabSearch).isSelected = false
		requireView().findViewById<RecyclerView>(ViewIds.allMasjidList).visibility = View.VISIBLE
		requireView().findViewById<RecyclerView>(ViewIds.searchResultsList).visibility = View.GONE
		requireView().findViewById<AutofitTextView>(ViewIds.searchInfoText).visibility = View.GONE
	}

	private fun onPlaceholderClick(view: View) {
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_all_masjid_full_search, container, false)
	}


}
