/*
 * Feeds a spinner from a mixed list of Governorate and Zone objects, with a blank entry at
 * position 0, so list item i appears at position i+1. The closed view and the drop-down rows show
 * each item's Arabic name. Governorates and zones use separate drop-down layouts, and every text
 * view gets the same hint. Governorate rows get an empty click listener that takes their taps, so
 * tapping picks only zone rows. Objects of any other type show as Space rows in the drop-down and
 * as blank text in the closed view.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Space
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import app.data.Governorate
import app.data.Zone
import com.ems.masaajidalkuwait.R

class LocationSpinnerAdapter(
        private var context: Context,
        private val items: List<Any>
) : BaseAdapter() {

    /**
     * Held as vars but only read in this class, so every closed view uses spinner_item_1 with the
     * masjidAroundNear hint.
     */
    @LayoutRes
    private var layoutRes = R.layout.spinner_item_1

    @StringRes
    private var hintRes = R.string.masjidAroundNear

    /**
     * The count is always one more than the list size, so an empty list still yields the
     * placeholder entry alone.
     */
    override fun getCount(): Int {
        return 1 + items.size
    }

    /**
     * The shown row's object, with the same +1 shift as the views; the placeholder gives "".
     */
    override fun getItem(p: Int): Any {
        return items.getOrNull(p - 1) ?: ""
    }

    override fun getItemId(p: Int): Long {
        return p.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        return createView(position, view, parent)
    }

    override fun getDropDownView(p: Int, v: View?, parent: ViewGroup): View {
        // The placeholder becomes an empty Space, so it takes no visible room in the open list.
        if (p == 0) return Space(parent.context)

        val item = items.getOrNull(p - 1)
        return when (item) {
            is Governorate -> {
                val view = LayoutInflater.from(context).inflate(R.layout.drop_down_item_gov, parent, false)
                val tv = view.findViewById<TextView>(android.R.id.text1)

                tv.text = item.nameAr
                // Intercepts clicks on governorate rows
                view.setOnClickListener {
                }

                tv.setHint(hintRes)

                view
            }
            is Zone -> {
                val view = LayoutInflater.from(context).inflate(R.layout.drop_down_item_area, parent, false)
                val tv = view.findViewById<TextView>(android.R.id.text1)
                tv.text = item.zoneArabic
                tv.setHint(hintRes)
                view
            }
            else -> Space(parent.context)
        }
    }

    /**
     * Inflates a new view on every call and ignores the recycled view passed in. Position 0 leaves
     * the text empty so the hint shows.
     */
    fun createView(position: Int, view: View?, parent: ViewGroup): View {
        val selectedView = LayoutInflater
                .from(context)
                .inflate(layoutRes, parent, false)
        val text: TextView = selectedView.findViewById(android.R.id.text1)

        if (position == 0) {
            text.text = ""
        } else {
            // getOrNull returns null for a position past the end. A null or an unknown type
            // matches no branch, so the text stays unset and the hint shows.
            when (val item = items.getOrNull(position - 1)) {
                is Governorate -> text.text = item.nameAr
                is Zone -> text.text = item.zoneArabic
            }
        }

        text.setHint(hintRes)
        return selectedView
    }
}
