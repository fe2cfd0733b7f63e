/*
 * Shows masjid rows with Arabic name and area and narrows them by a typed query. The full list
 * stays untouched, while filteredMasjids is what the count and binds read; init fills it with
 * every item, and filter rebuilds it before notifying the view. Matching runs normalizeArabic on
 * both the name and the query and compares ignoring case.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.arabic.normalizeArabic
import app.db.MasjidDbItem
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

class MasjidListAdapter(private val allMasjids: List<MasjidDbItem>) : RecyclerView.Adapter<MasjidListAdapter.MasjidListViewHolder>() {
    /**
     * Public and mutable, so changing it from outside without a notify call leaves the view out of
     * step with the data.
     */
    val filteredMasjids = ArrayList<MasjidDbItem>()

    inner class MasjidListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindMasjid(masjid: MasjidDbItem) {
            itemView.findViewById<TextView>(ViewIds.masjidNameText).text = masjid.masaajidNameAr
            itemView.findViewById<TextView>(ViewIds.areaText).text = masjid.area
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MasjidListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.all_masjid_list_item, parent, false)
        return MasjidListViewHolder(view)
    }


    init {
        filteredMasjids.addAll(allMasjids)
    }

    override fun getItemCount(): Int = filteredMasjids.size

    override fun onBindViewHolder(holder: MasjidListViewHolder, position: Int) {
        holder.bindMasjid(filteredMasjids[position])
    }

    fun filter(query: String) {
        if (query.isEmpty()) {
            filteredMasjids.clear()
            filteredMasjids.addAll(allMasjids)
        } else {
            filteredMasjids.clear()
            allMasjids.forEach { masjid ->
                val nameNormalized = masjid.masaajidNameAr?.normalizeArabic() ?: return@forEach
                val queryNormalized = query.normalizeArabic()

                if (nameNormalized.contains(queryNormalized, true)) {
                    filteredMasjids.add(masjid)
                }
            }
        }
        // Full refresh, since any number of rows may appear or vanish.
        notifyDataSetChanged()
    }
}
