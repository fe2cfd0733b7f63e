/*
 * Feeds a spinner of Area items and puts a blank entry at position 0, so each area sits one
 * position after its list index. The closed spinner shows the area's nameAr. Drop-down rows add
 * the area's offset in whole hours in parentheses, while the placeholder becomes an empty Space.
 * An empty list gives no entries at all, not even the placeholder.
 */
package app.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Space
import android.widget.TextView
import app.arabic.inflateView
import app.data.Area
import com.ems.masaajidalkuwait.R
import java.util.Locale

class AreaSpinnerAdapter(private var areas: ArrayList<Area>) : BaseAdapter() {

    /**
     * Returns the areas plus the placeholder, or zero for an empty list. For example, 3 areas give
     * 4 entries.
     */
    override fun getCount() = if (areas.isEmpty()) 0 else 1 + areas.size

    /**
     * The shown area's text, with the same +1 shift as the views; the placeholder gives "".
     */
    override fun getItem(position: Int) = areas.getOrNull(position - 1)?.toString() ?: ""

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val v = parent.inflateView(R.layout.spinner_item)
        val tv = v.findViewById<TextView>(android.R.id.text1)
        if (position == 0) tv.text = " "
        else tv.text = areas[position - 1].nameAr
        return v
    }

    override fun getDropDownView(p: Int, v: View?, parent: ViewGroup): View {

        if (p == 0) return Space(parent.context)

        val dropDownView = parent.inflateView(R.layout.drop_down_item)
        val tv = dropDownView.findViewById<TextView>(android.R.id.text1)
        val area = areas[p - 1]
        // offset is in minutes, shown as whole hours
        val offsetHours = area.offset!! / 60

        val sb = StringBuilder()
        if (offsetHours == 0) {
            sb.append(area.nameAr).append(" \u200e (0)\u200e")
        } else {
            sb.append(area.nameAr)
            // Only positive values get an explicit "+". Negative values carry the minus sign from
            // the format, so -180 minutes shows "(-3)".
            if (offsetHours > 0)
                sb.append(" \u200e(+")
            else
                sb.append(" \u200e(")
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
            sb.append(String.format(Locale.ENGLISH, "%d", offsetHours)).append(")\u200e")
        }

        tv.text = sb.toString()
        return dropDownView
    }
}
