/*
 * Binds Eid musalla rows from a list that the caller owns and changes. Each row's directions and
 * report buttons pass that row's Masjid to the matching callback. A row whose masaajidId equals
 * selectedId gets a highlight colour.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.data.Masjid
import com.ems.masaajidalkuwait.R

/**
 * Eid musalla rows: name, area, distance, a directions button and a report button (each hands the
 * row's Masjid to its callback). The row whose id is selectedId is highlighted. The list is the
 * caller's own.
 */
class EidMusallaAdapter(
    private val masjids: ArrayList<Masjid>,
    private val onDirections: (Masjid) -> Unit,
    private val onReport: (Masjid) -> Unit,
    private val selectedId: String?
) : RecyclerView.Adapter<EidMusallaAdapter.MasjidViewHolder>() {

    inner class MasjidViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(masjid: Masjid) {
            itemView.findViewById<TextView>(R.id.musallaNameText).text = masjid.masaajidNameAr
            itemView.findViewById<TextView>(R.id.musallaAreaText).text = masjid.area
            itemView.findViewById<TextView>(R.id.musallaDistanceText).text =
                if (masjid.distance.isNullOrBlank()) "" else masjid.distance + " كم"
            // The click listeners are reset on every bind, so a recycled view acts on its current
            // masjid.
            itemView.findViewById<View>(R.id.musallaDirectionsButton).setOnClickListener { onDirections(masjid) }
            itemView.findViewById<View>(R.id.musallaReportButton).setOnClickListener { onReport(masjid) }
            // The colour is set on every bind, so a recycled row loses an old highlight; 0 is
            // transparent. A null selectedId highlights no row.
            itemView.setBackgroundColor(
                if (selectedId != null && selectedId == masjid.masaajidId)
                    ContextCompat.getColor(itemView.context, R.color.musalla_selected_row)
                else 0
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MasjidViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.eid_musalla_list_item, parent, false)
        return MasjidViewHolder(view)
    }

    override fun onBindViewHolder(holder: MasjidViewHolder, position: Int) {
        holder.bind(masjids[position])
    }

    override fun getItemCount(): Int = masjids.size
}
