package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.Masjid
import com.ems.masaajidalkuwait.R

/**
 * Rows of a masjid result list (MasjidSearchResultActivity, FilterListResultACTIVITY): name, area
 * and distance. The list is held by reference, so the caller notifies after changing it; taps are
 * handled by the caller's ResultsAdapter.
 */
class MasjidAdapter(private val masjids: ArrayList<Masjid>) :
    RecyclerView.Adapter<MasjidAdapter.MasjidViewHolder>() {

    /**
     * A nested, not inner, holder: it binds only from the Masjid it is given.
     */
    class MasjidViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(masjid: Masjid) {
            itemView.findViewById<TextView>(R.id.masjidNameText).text = masjid.masaajidNameAr
            itemView.findViewById<TextView>(R.id.areaText).text = masjid.area
            // The server sends kilometres; under 1 km the distance is shown in metres.
            val km = masjid.distance?.toDoubleOrNull()
            itemView.findViewById<TextView>(R.id.distanceText).text = when {
                // A null or non-numeric distance shows nothing.
                km == null -> ""
                // toInt truncates, so 0.75 gives "750 M" and 0.9999 gives "999 M". From 1 km up,
                // the server's text is kept, e.g. "1.5 Km".
                km < 1.0 -> "${(km * 1000).toInt()} M"
                else -> masjid.distance + " Km"
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MasjidViewHolder =
        MasjidViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.masjid_list_item, parent, false)
        )

    /**
     * The caller notifies after changing the shared list.
     */
    override fun getItemCount(): Int = masjids.size

    override fun onBindViewHolder(holder: MasjidViewHolder, position: Int) {
        holder.bind(masjids[position])
    }
}
