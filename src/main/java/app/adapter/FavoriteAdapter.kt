/*
 * Lists favourite masjids from a caller-owned list, with the swipe behaviour left to subclasses
 * through SwipeAdapter. removeItem and restoreItem change that list and notify the adapter by
 * position. An edit-mode flag and a position-keyed selection decide whether each row's radio
 * button is shown and checked.
 */
package app.adapter

import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.Masjid
import app.swipe.SwipeAdapter
import com.ems.masaajidalkuwait.R
import java.util.Locale

/**
 * Favourite masjids (name, area, distance). The list is the caller's own; the caller supplies
 * what a swipe (onItemDismiss) and a drag (onItemMove) do. In edit mode each row shows a radio
 * button and the selection is kept by position in selectedItems().
 */
abstract class FavoriteAdapter(private val items: ArrayList<Masjid?>) :
    RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder>(), SwipeAdapter {

    private var editMode = false
    /**
     * The selection is keyed by adapter position, not by masjid.
     */
    private val selected = SparseBooleanArray()

    inner class FavoriteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(masjid: Masjid?, position: Int) {
            itemView.findViewById<TextView>(R.id.favoriteNameText).text = masjid?.masaajidNameAr
            itemView.findViewById<TextView>(R.id.favoriteAreaText).text = masjid?.area
            // Example: distanceInMeter "1534" gives 1534 / 1000, shown as "1.53 كم"; a null or
            // non-numeric value shows nothing.
            val meters = masjid?.distanceInMeter?.toDoubleOrNull()
            itemView.findViewById<TextView>(R.id.favoriteDistanceText).text =
                if (meters != null) String.format(Locale.ENGLISH, "%.2f", meters / 1000) + " كم" else ""
            val radio = itemView.findViewById<RadioButton>(R.id.selectRadio)
            radio.visibility = if (editMode) View.VISIBLE else View.GONE
            // Outside edit mode a radio is never checked, even when a selection is stored.
            radio.isChecked = editMode && selected.get(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.favorite_list_item, parent, false)
        return FavoriteViewHolder(view)
    }

    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount(): Int = items.size

    /**
     * removeItem and restoreItem together allow an undo: restore at the removed position.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun restoreItem(item: Masjid, position: Int) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    fun isEditMode(): Boolean = editMode

    /**
     * This does not notify the adapter, so radios change only when rows are rebound.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    /**
     * This returns the live array, not a copy.
     */
    fun selectedItems(): SparseBooleanArray = selected
}
