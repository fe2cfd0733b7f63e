package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView

/**
 * Wraps a spinner adapter with a hint row at position 0 (DuroosSearchActivity): the closed
 * spinner shows the hint until a row is picked, the hint is not offered in the drop-down, and
 * every row of the wrapped adapter moves down by one.
 */
class HintSpinnerAdapter(
    private val adapter: SpinnerAdapter,
    private val hintLayout: Int,
    private val context: Context,
    private val hint: String?
) : BaseAdapter() {

    /**
     * One more row than the wrapped adapter: 3 rows become 4, and wrapped row i sits at position i
     * + 1.
     */
    override fun getCount(): Int = adapter.count + 1

    /**
     * The hint row has no item (null) and id -1.
     */
    override fun getItem(position: Int): Any? =
        if (position == 0) null else adapter.getItem(position - 1)

    override fun getItemId(position: Int): Long =
        if (position == 0) -1 else adapter.getItemId(position - 1)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (position == 0) {
            val view = LayoutInflater.from(context).inflate(hintLayout, parent, false)
            view.findViewById<TextView>(android.R.id.text1)?.text = hint
            return view
        }
        // The recycled view is not passed on, because it may be the hint's layout rather than the
        // wrapped adapter's.
        return adapter.getView(position - 1, null, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The hint row takes no room in the drop-down list.
        if (position == 0) return View(context)
        return adapter.getDropDownView(position - 1, null, parent)
    }

    /**
     * The hint cannot be picked from the list.
     */
    override fun isEnabled(position: Int): Boolean = position != 0

    override fun areAllItemsEnabled(): Boolean = false
}
