/*
 * Lists the user's saved masjids from the local database. Rows can be reordered by drag, removed
 * by swipe with an undo snackbar, or removed in bulk through an edit mode with per-row radio
 * buttons, and a tap opens a detail screen. onResume rebuilds the favorites list from the DAO and
 * adds a distance from the saved location; onPause clears the table and writes the list back, so
 * order and removals made on screen persist. The same favorites list is handed to the adapter, so
 * every change to it is followed by a notify call. Edit mode and the ItemTouchHelper exclude each
 * other, and updateViews switches between them.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.FavoriteAdapter
import app.arabic.hasIndex
import app.data.Masjid
import app.db.CountryEntry
import app.debug.PreferenceHelper
import app.debug.ResultsAdapter
import app.debug.AppUtils
import app.geo.GeoDistance
import app.resources.ViewIds
import app.swipe.SwipeCallback

import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DetailsActivityNew
import com.ems.masaajidalkuwait.databse.AppDatabase
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar

import java.util.ArrayList
import java.util.Collections

class FavoritesFragment : BaseFragment2() {
    override val title: String = "Favorites"

    /**
     * Nullable because onResume still adds an entry as null when its stored data fails to parse;
     * the list is passed to the adapter by reference, so changes here are what the rows show.
     */
    private val favorites = ArrayList<Masjid?>()
    lateinit var favoriteAdapter: FavoriteAdapter
    /**
     * Created in onViewCreated; updateViews detaches it in edit mode and reattaches it otherwise,
     * so swipe and drag are live only outside edit mode.
     */
    lateinit var touchHelper: ItemTouchHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_favorites_list, container, false)
    }

    override fun onPause() {
        super.onPause()
        // The table is emptied first and then refilled in list order, so rows moved or removed on
        // screen are not left behind; every entry must be non-null with a masaajidId, or the !!
        // throws here.
        AppDatabase.getDatabase(activity!!)?.masjidDao?.deleteAll()

        favorites.forEach { r ->
            AppDatabase.getDatabase(activity!!)?.masjidDao?.update(CountryEntry(r?.masaajidId!!, r))
        }
    }

    override fun onResume() {
        super.onResume()

        val db = AppDatabase.getDatabase(activity!!)
        val records = db?.masjidDao?.getAll()

        // Cleared before reloading so that a resume after a pause does not duplicate rows.
        favorites.clear()

        val currentLocation = PreferenceHelper.getLocation(activity!!)
        AppUtils.formatCoordinate(currentLocation?.latitude)
        AppUtils.formatCoordinate(currentLocation?.longitude)
        records?.forEach { c ->
            val listData = c.parseCountryData()
            // A null parse result skips the distance but is still added below as a null entry.
            if (listData != null) {
                if (currentLocation != null) {
                    // Stored as the meter value's toString(); a missing latitude or longitude
                    // falls back to 0.0, and without a saved location the field keeps what the
                    // parsed record held.
                    listData.distanceInMeter =
                        GeoDistance.distanceMeters(
                            LatLng(
                                currentLocation.latitude,
                                currentLocation.longitude
                            ),
                            LatLng(
                                c.parseCountryData()?.latitude?.toDouble()
                                    ?: 0.0, c.parseCountryData()?.longitude?.toDouble() ?: 0.0,
                            )
                        )
                            .toString()
                }
            }
            favorites.add(listData)
        }


        // The list object is the adapter's own, so a full refresh is enough to show the reloaded
        // data.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter?.notifyDataSetChanged()
        updateViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(ViewIds.editIcon)
            .setImageResource(R.drawable.edit)
        // The tag is reset to false with the edit drawable here, and again when edit mode ends in
        // onDeleteClicked and onCancelClicked.
        requireView().findViewById<ImageView>(ViewIds.editIcon).tag = false

        requireView().findViewById<TextView>(ViewIds.titleText).text = getString(R.string.favorites)
        requireView().findViewById<ImageView>(ViewIds.backButton)
            .setOnClickListener { onBackClicked(it) }

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =
            LinearLayoutManager(activity)
        favoriteAdapter = object : FavoriteAdapter(favorites) {

            override fun onItemDismiss(position: Int) {
                // Ignores a dismiss that arrives after the fragment is detached, when requireView
                // and activity!! below would fail.
                if (!this@FavoritesFragment.isAdded) {
                    return
                }
                // Captured before removeItem so the undo action can write back and restore the
                // same object at the same position.
                val removed = favorites[position]

                removeItem(position)

                removed?.masaajidId?.let { id ->
                    AppDatabase.getDatabase(activity!!)?.masjidDao?.insert(
                        CountryEntry(id, removed)
                    )
                }

                val undoBar = Snackbar.make(
                    requireView().findViewById<CoordinatorLayout>(ViewIds.cordinator),
                    getString(R.string.favoriteRemoved),
                    Snackbar.LENGTH_LONG,
                )
                // Undo reuses the captured record and its original position, then writes the
                // record back through the DAO's update call.
                undoBar.setAction(getString(R.string.undo)) {
                    // Replace the action so a second tap does nothing
                    undoBar.setAction(getString(R.string.undo)) {}
                    if (removed != null) {
                        restoreItem(removed, position)
                    }
                    removed?.masaajidId?.let { id ->
                        AppDatabase.getDatabase(activity!!)?.masjidDao?.update(CountryEntry(id, removed))
                    }
                }.show()
            }

            override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
                // Both positions are checked first, so an out-of-range move returns false without
                // touching the list; a valid move swaps just these two entries, e.g. moving 2 to 3
                // exchanges them and animates one row step.
                if (!favorites.hasIndex(fromPosition) || !favorites.hasIndex(toPosition)) {
                    return false
                }
                Collections.swap(favorites, fromPosition, toPosition)
                this@FavoritesFragment.favoriteAdapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }

        }

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter =
            favoriteAdapter
        val dividerItemDecoration =
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        val dividerDrawable =
            ContextCompat.getDrawable(activity!!, R.drawable.all_masjid_list_divider)
        dividerItemDecoration.setDrawable(dividerDrawable!!)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).addItemDecoration(dividerItemDecoration)

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).addOnItemTouchListener(
            ResultsAdapter(
                activity,
                object : ResultsAdapter.ItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // In edit mode a tap toggles the selection flag stored for that position
                        // and flips the row's radio button to match, and onDeleteClicked later
                        // reads those flags; outside edit mode the entry is cast to Masjid, which
                        // throws for a null entry.
                        if (favoriteAdapter.isEditMode()) {
                            favoriteAdapter.selectedItems().put(
                                position,
                                favoriteAdapter.selectedItems().get(position).not()
                            )
                            view.findViewById<RadioButton>(ViewIds.selectRadio).isChecked =
                                !view.findViewById<RadioButton>(ViewIds.selectRadio).isChecked
                        } else {
                            DetailsActivityNew.startForMasjidRecord(
                                activity!!,
                                favorites[position] as Masjid
                            )

                        }
                    }
                })
        )


        // Attached here; updateViews at the end of this method then detaches it or keeps it,
        // depending on edit mode.
        val callback = SwipeCallback(favoriteAdapter)
        touchHelper = ItemTouchHelper(
            callback
        )
        touchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(ViewIds.recyclerView))


        requireView().findViewById<ImageView>(ViewIds.editIcon)
            .setOnClickListener { onEditClicked(it) }
        requireView().findViewById<TextView>(ViewIds.deleteButton)
            .setOnClickListener { onDeleteClicked(it) }
        requireView().findViewById<TextView>(ViewIds.cancelButton)
            .setOnClickListener { onCancelClicked(it) }

        updateViews()
    }

    private fun onBackClicked(v: View) {
        activity?.onBackPressed()
    }

    private fun onEditClicked(v: View) {
        // Acts only while the icon is shown, which updateViews allows only for a non-empty list
        // outside edit mode; clearing the selection makes every row start unselected.
        if (requireView().findViewById<ImageView>(ViewIds.editIcon).visibility == View.VISIBLE) {
            requireView().findViewById<ImageView>(ViewIds.editIcon).visibility = View.GONE
            favoriteAdapter.setEditMode(true)
            favoriteAdapter.selectedItems().clear()
            favoriteAdapter.notifyDataSetChanged()
            updateViews()
        }
    }

    private fun onDeleteClicked(v: View) {
        // Selected items are collected first and removed afterwards, because removing while
        // scanning keys would shift later indices; e.g. with keys 1 and 3 selected among five
        // rows, both objects are gathered before either leaves the list.
        val listToDelete: ArrayList<Masjid?> = ArrayList()
        val radioButtonSelected = favoriteAdapter.selectedItems()
        for (i in 0 until radioButtonSelected.size()) {
            val sparseKey = radioButtonSelected.keyAt(i)
            val isSelected = radioButtonSelected.valueAt(i)
            if (isSelected) {
                val favoriteRecord = favorites[sparseKey]
                listToDelete.add(favoriteRecord)
            }
        }
        for (favorite in listToDelete) {
            AppDatabase.getDatabase(activity!!).masjidDao.insert(
                CountryEntry(favorite?.masaajidId!!, favorite)
            )
            // Removes the first entry equal to the collected one.
            favorites.remove(favorite)
        }

        // Mirrors onCancelClicked, but runs after the list has changed, so the refresh and
        // updateViews see the shorter list and hide the edit icon if it is now empty.
        favoriteAdapter.setEditMode(false)
        favoriteAdapter.notifyDataSetChanged()
        requireView().findViewById<LinearLayout>(ViewIds.editActionsLayout).visibility = View.GONE
        updateViews()

        requireView().findViewById<ImageView>(ViewIds.editIcon).tag = false
        requireView().findViewById<ImageView>(ViewIds.editIcon)
            .setImageResource(R.drawable.edit)
    }

    private fun onCancelClicked(v: View) {
        favoriteAdapter.setEditMode(false)
        favoriteAdapter.notifyDataSetChanged()
        requireView().findViewById<LinearLayout>(ViewIds.editActionsLayout).visibility = View.GONE
        updateViews()

        requireView().findViewById<ImageView>(ViewIds.editIcon).tag = false
        requireView().findViewById<ImageView>(ViewIds.editIcon)
            .setImageResource(R.drawable.edit)
    }

    private fun updateViews() {
        // The edit icon shows only for a non-empty list outside edit mode. The action bar and the
        // touch helper exclude each other, so in edit mode drag and swipe are detached and taps
        // only change selection. Reattaching to the RecyclerView the helper already holds returns
        // without change.
        if (favorites.size != 0 && !favoriteAdapter.isEditMode()) {
            requireView().findViewById<ImageView>(ViewIds.editIcon).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(ViewIds.editIcon).visibility = View.GONE
        }
        if (favoriteAdapter.isEditMode()) {
            requireView().findViewById<LinearLayout>(ViewIds.editActionsLayout).visibility = View.VISIBLE
            touchHelper.attachToRecyclerView(null)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.editActionsLayout).visibility = View.GONE
            touchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(ViewIds.recyclerView))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
