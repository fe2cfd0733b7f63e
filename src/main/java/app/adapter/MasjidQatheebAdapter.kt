/*
 * Binds masjid rows showing Arabic name, area and khatheeb name into the qatheeb row layout. The
 * list is read by index on each bind and its size gives the count, so any change to it needs a
 * notify call from its owner to reach the view.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.Masjid
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

class MasjidQatheebAdapter(private val masjids: ArrayList<Masjid>) :
    RecyclerView.Adapter<MasjidQatheebAdapter.MasjidQatheebViewHolder>() {

    var displayCountDown = false

    inner class MasjidQatheebViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each bind overwrites all three texts, so a recycled row keeps nothing from its previous
         * masjid.
         */
        fun bindMasjid(masjid: Masjid) {

            itemView.findViewById<TextView>(ViewIds.qatheebMasjidNameText).text = masjid.masaajidNameAr
            itemView.findViewById<TextView>(ViewIds.qatheebAreaText).text = masjid.area
            itemView.findViewById<TextView>(ViewIds.khatheebNameText).text = masjid.khatheebName


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MasjidQatheebViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.all_masjid_list_item_qatheeb, parent, false)
        return MasjidQatheebViewHolder(view)
    }

    override fun getItemCount(): Int = masjids.size

    override fun onBindViewHolder(holder: MasjidQatheebViewHolder, position: Int) {
        holder.bindMasjid(masjids[position])
    }
}
