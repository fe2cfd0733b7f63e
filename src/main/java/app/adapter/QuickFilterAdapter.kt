/*
 * Lists saved filters, each a JsonObject whose name is stored under
 * FilterListResultACTIVITY.FILTER_NAME_KEY. Removing or restoring a row changes the list and
 * notifies the adapter by position. It then saves the whole remaining list through
 * PreferenceHelper.setFilters, so storage follows each change.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.debug.PreferenceHelper
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.FilterListResultACTIVITY
import com.google.gson.JsonObject

/**
 * Saved filters, one row each showing the name it was saved under. Removing or restoring a row
 * also writes the list back to the stored filters.
 */
class QuickFilterAdapter(private val filters: ArrayList<JsonObject>) :
    RecyclerView.Adapter<QuickFilterAdapter.FilterViewHolder>() {

    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(filter: JsonObject) {
            // A missing or JSON-null name shows as empty text.
            val name = filter.get(FilterListResultACTIVITY.FILTER_NAME_KEY)
            itemView.findViewById<TextView>(R.id.filterNameText).text =
                if (name == null || name.isJsonNull) "" else name.asString
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.quick_filter_list_item, parent, false)
        return FilterViewHolder(view)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.bind(filters[position])
    }

    override fun getItemCount(): Int = filters.size

    /**
     * The notification happens before saving, so the row is gone from the screen even if saving
     * fails.
     */
    fun removeItem(position: Int, context: Context?) {
        filters.removeAt(position)
        notifyItemRemoved(position)
        // The full list is written back, not just the removed entry.
        PreferenceHelper.setFilters(context, filters)
    }

    /**
     * Put the filter back at the position it was removed from to undo a swipe.
     */
    fun restoreItem(filter: JsonObject, position: Int, context: Context?) {
        filters.add(position, filter)
        notifyItemInserted(position)
        PreferenceHelper.setFilters(context, filters)
    }
}
