/*
 * Lists Dars entries in a RecyclerView. Each row is inflated from duroos_list_item. bind fills the
 * category, teacher, book and masjid texts, then builds one time_text child per scheduled day. The
 * count is 0 when items is null, so binding only runs for real positions.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.Dars
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

class DuroosAdapter(
    private val context: Context,
    private val items: List<Dars>?
) : RecyclerView.Adapter<DuroosAdapter.DuroosViewHolder>() {

    override fun onBindViewHolder(holder: DuroosViewHolder, position: Int) {
        val dars = items?.get(position)
        holder.bind(dars)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DuroosViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.duroos_list_item, parent, false)
        return DuroosViewHolder(view)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    inner class DuroosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(dars: Dars?) {
            itemView.findViewById<TextView>(ViewIds.categoryName).text = dars?.categoryName
            itemView.findViewById<TextView>(ViewIds.teacherName).text = dars?.teacherName
            itemView.findViewById<TextView>(ViewIds.bookName).text = dars?.bookName
            itemView.findViewById<TextView>(ViewIds.masjidName).text = dars?.masjidName

            // Holders are reused for other rows, so the previous entry's day children are cleared
            // before new ones are added; otherwise days would pile up across binds.
            itemView.findViewById<LinearLayout>(ViewIds.daysLayout).removeAllViews()
            // Each day is inflated with the layout as parent for its layout params but not
            // attached, then added explicitly. Its text is the day, a space, then the time.
            dars?.days?.forEachIndexed { index, duroosDay ->
                val child = LayoutInflater.from(itemView.context).inflate(R.layout.time_text, itemView.findViewById<LinearLayout>(
                    ViewIds.daysLayout
                ), false)

                child.findViewById<TextView>(ViewIds.timeText).text = "${duroosDay?.day} ${duroosDay?.time}"


                itemView.findViewById<LinearLayout>(ViewIds.daysLayout).addView(child)

            }


        }
    }
}
