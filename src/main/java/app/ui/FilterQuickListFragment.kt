/*
 * Lists the quick filters saved in preferences and lets the user open or delete them.
 * onViewCreated reads the saved list once and hands it to QuickFilterAdapter. It also wires a tap
 * listener that turns the tapped JSON object into Gson text for FilterListResultACTIVITY.
 * SwipeRemoveCallback, attached through ItemTouchHelper, shares the same list and adapter: a swipe
 * removes the row, updates the empty-state view and offers an undo snackbar that puts the item
 * back. Each path sets the empty view's visibility again from the adapter's item count after it
 * changes the rows.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.QuickFilterAdapter
import app.debug.BaseSwipeCallback
import app.debug.PreferenceHelper
import app.debug.ResultsAdapter
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.FilterListResultACTIVITY
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject

class FilterQuickListFragment : BaseFragment2() {
    override val title = "Quick Filter List"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_filter_quick_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        requireView().findViewById<ImageView>(ViewIds.filterBackButton).setOnClickListener { onBackClick(it) }

        val list = PreferenceHelper.getFilters(activity)
        val emptyResult = requireView().findViewById<LinearLayout>(ViewIds.emptyResult)
        // A null list counts as zero entries, so the empty-state view shows and the block below is
        // skipped, leaving the list with no adapter or swipe handling.
        emptyResult.visibility = if ((list?.size ?: 0) > 0) View.GONE else View.VISIBLE
        
        if (list != null) {
            val recyclerView = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(ViewIds.recyclerView)
            recyclerView.apply {
                setHasFixedSize(true)
                isNestedScrollingEnabled = false
                layoutManager = LinearLayoutManager(activity)
            }

            val adapter = QuickFilterAdapter(list)
            recyclerView.adapter = adapter
            // Computed again from the adapter's count, so this check matches the one the swipe and
            // undo paths use.
            emptyResult.visibility = if ((recyclerView?.adapter?.itemCount ?: 0) > 0) View.GONE else View.VISIBLE
            
            val dividerDecoration = DividerItemDecoration(activity, LinearLayoutManager.VERTICAL)
            dividerDecoration.setDrawable(resources.getDrawable(R.drawable.all_masjid_list_divider))
            recyclerView.addItemDecoration(dividerDecoration)
            recyclerView.addOnItemTouchListener(ResultsAdapter(activity, object : ResultsAdapter.ItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val intent = Intent(activity, FilterListResultACTIVITY::class.java)
                    // The tapped object is read from the local list by the reported position and
                    // sent as a JSON string under DATA; the result screen is asked to hide its
                    // save button because this filter came from the saved list.
                    intent.putExtra("DATA", Gson().toJson(list[position]))
                    intent.putExtra("HIDE_SAVE_FILTER_BUTTON", true)
                    startActivity(intent)
                }
            }))

            // The callback gets the fragment itself so it can reach the view and strings when a
            // swipe happens later.
            ItemTouchHelper(SwipeRemoveCallback(list, adapter, this, activity))
                .attachToRecyclerView(recyclerView)
        }
    }

    private class SwipeRemoveCallback(
        private val list: ArrayList<JsonObject>,
        private val adapter: QuickFilterAdapter,
        private val fragment: FilterQuickListFragment,
        activity: FragmentActivity?
    ) : BaseSwipeCallback(activity) {
        
        /**
         * Position and item are captured before removal so undo can reinsert the same object at
         * the same index; for example, swiping the third row keeps that object and index 2 for
         * restoreItem.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
            val position = viewHolder.adapterPosition
            val item = list[position]
            adapter.removeItem(position, fragment.activity)
            
            val emptyResult = fragment.requireView().findViewById<LinearLayout>(ViewIds.emptyResult)
            // Removing the last row makes the count 0, which shows the empty-state view again.
            emptyResult.visibility = if ((fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(ViewIds.recyclerView)?.adapter?.itemCount ?: 0) > 0) View.GONE else View.VISIBLE
            
            // The long snackbar is anchored on the coordinator view, and its undo action leads to
            // showUndoSnackbar with the captured item and position.
            val snackbar = Snackbar.make(fragment.requireView().findViewById<CoordinatorLayout>(ViewIds.cordinator), fragment.getString(R.string.quickFilterRemoved), Snackbar.LENGTH_LONG)
            snackbar.setAction(fragment.getString(R.string.undo)) { view -> showUndoSnackbar(snackbar, fragment, adapter, item, position, view) }.show()
        }
        
        private fun showUndoSnackbar(snackbar: Snackbar, fragment: FilterQuickListFragment, adapter: QuickFilterAdapter, item: JsonObject, position: Int, view: View) {
            snackbar.setAction(fragment.getString(R.string.undo)) { onUndoClick(it) }
            // Puts the captured item back at its old index, then checks the empty view again so it
            // hides once a row exists.
            adapter.restoreItem(item, position, fragment.activity)
            
            val emptyResult = fragment.requireView().findViewById<LinearLayout>(ViewIds.emptyResult)
            emptyResult.visibility = if ((fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(ViewIds.recyclerView)?.adapter?.itemCount ?: 0) > 0) View.GONE else View.VISIBLE
        }
        
        private fun onUndoClick(view: View) {}
    }
    
    private fun onBackClick(view: View) {
        activity?.onBackPressed()
    }
}
