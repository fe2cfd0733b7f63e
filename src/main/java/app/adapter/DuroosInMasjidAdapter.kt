/*
 * Shows Dars entries in a RecyclerView using the duroos_list_item_in_masjid layout. Each row gets
 * only the category, teacher and book names, with no masjid name or day list. The count is 0 for a
 * null list.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.Dars
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

class DuroosInMasjidAdapter(
    private val context: Context,
    private val items: List<Dars>?
) : RecyclerView.Adapter<DuroosInMasjidAdapter.DuroosInMasjidViewHolder>() {

    override fun onBindViewHolder(holder: DuroosInMasjidViewHolder, position: Int) {
        val dars = items?.get(position)
        holder.bind(dars)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DuroosInMasjidViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.duroos_list_item_in_masjid, parent, false)
        return DuroosInMasjidViewHolder(view)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    inner class DuroosInMasjidViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(dars: Dars?) {
            // The category goes into the masjidCategoryName view, so the row layout must define
            // that id rather than categoryName.
            itemView.findViewById<TextView>(ViewIds.masjidCategoryName).text = dars?.categoryName
            itemView.findViewById<TextView>(ViewIds.teacherName).text = dars?.teacherName
            itemView.findViewById<TextView>(ViewIds.bookName).text = dars?.bookName
        }
    }
}
