/*
 * Shows one row per MarkazYear by inflating adapter_markaz_year_list and setting the row's
 * yearText to the year's name after toRtlTextMark. The item count is read from the given list each
 * time it is asked for.
 */
package app.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.arabic.inflateView
import app.arabic.toRtlTextMark
import app.data.MarkazYear
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

class YearAdapter(
    private val years: ArrayList<MarkazYear>
) : RecyclerView.Adapter<SimpleViewHolder>() {

    /**
     * A null name sets the text to null, which a TextView displays as empty.
     */
    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        holder.itemView?.findViewById<TextView>(ViewIds.yearText)?.text =
            years[position].name?.toRtlTextMark()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
        return SimpleViewHolder(parent.inflateView(R.layout.adapter_markaz_year_list))
    }

    override fun getItemCount(): Int {
        return years.size
    }
}
