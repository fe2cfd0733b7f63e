/*
 * Shows a list of labels, each with a radio button, and records taps in the selection array shared
 * with the caller, who reads the choices from that same array. Tapping a row flips its button,
 * writes the new state at the row's position and rebinds the row. The selection array must be at
 * least as long as labels. A null labels array yields an empty list.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

class MultiSelectionAdapter(
        private val labels: Array<String>?,
        private val selection: BooleanArray
) : RecyclerView.Adapter<MultiSelectionAdapter.MultiSelectionViewHolder>() {

    override fun getItemCount(): Int {
        // A null labels array gives zero rows, so the labels!! in bind is reached only when labels
        // is non-null.
        return labels?.size ?: 0
    }

    override fun onBindViewHolder(holder: MultiSelectionViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiSelectionViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val rootView = layoutInflater.inflate(R.layout.multi_selection_list_item, parent, false)
        return MultiSelectionViewHolder(rootView)
    }

    inner class MultiSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind() {
            // Flips the button, then copies its state into selection. notifyItemChanged rebinds
            // the row, which sets the button from selection again, so the view and the array
            // agree.
            itemView.setOnClickListener {
                itemView.findViewById<RadioButton>(ViewIds.selectionRadio).isChecked = !itemView.findViewById<RadioButton>(ViewIds.selectionRadio).isChecked
                selection[adapterPosition] = itemView.findViewById<RadioButton>(ViewIds.selectionRadio).isChecked
                notifyItemChanged(adapterPosition)
            }

            val text: TextView = itemView.findViewById(ViewIds.selectionLabel)

            // adapterPosition here is the position onBindViewHolder was called with. It indexes
            // both the labels and the selection array.
            text.text = labels!![adapterPosition]
            itemView.findViewById<RadioButton>(ViewIds.selectionRadio).isChecked = selection[adapterPosition]
        }
    }
}
