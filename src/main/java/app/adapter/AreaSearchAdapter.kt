/*
 * Lists Zone objects as single-text rows using each zone's toString. The tapped zone is passed to
 * the onItemSelected callback supplied at construction. The list is fixed, because the adapter has
 * no method to replace it.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.Zone
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

class AreaSearchAdapter(
        private val items: List<Zone>,
        private var onItemSelected: (Zone) -> Unit
) : RecyclerView.Adapter<AreaSearchAdapter.AreaViewHolder>() {

    override fun onBindViewHolder(holder: AreaViewHolder, p: Int) {
        holder.itemView.findViewById<TextView>(ViewIds.areaName).text = items[p].toString()
        // The listener captures p at bind time, so the callback receives the zone at the position
        // this row was last bound for.
        holder.itemView.setOnClickListener { onItemSelected.invoke(items[p]) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaViewHolder {
        val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.adapter_area_search, parent, false)
        return AreaViewHolder(v)
    }

    override fun getItemCount() = items.size

    inner class AreaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
