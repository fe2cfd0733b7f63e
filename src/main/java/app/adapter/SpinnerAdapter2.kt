/*
 * A general spinner adapter that shows each element's toString with no placeholder, so positions
 * map straight to list indices. The closed-view layout, drop-down layout and hint default to fixed
 * resources, and init replaces each one whose constructor argument is given. A null list counts as
 * empty, and null elements show blank text. setLayoutRes changes the closed-view layout only for
 * views created after the call.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.ems.masaajidalkuwait.R

class SpinnerAdapter2(
        private var context: Context,
        private val items: List<Any?>?,
        layoutRes: Int? = null,
        dropDownLayoutRes: Int? = null,
        hintRes: Int? = null
) : BaseAdapter() {

    @LayoutRes
    private var layoutRes = R.layout.spinner_item_1

    @LayoutRes
    private var dropDownLayoutRes = R.layout.drop_down_item_1

    @StringRes
    private var hintRes = R.string.empty

    /**
     * Each non-null argument overrides its default. For example, passing only hintRes keeps both
     * default layouts.
     */
    init {
        if (layoutRes != null)
            this.layoutRes = layoutRes
        if (dropDownLayoutRes != null)
            this.dropDownLayoutRes = dropDownLayoutRes
        if (hintRes != null)
            this.hintRes = hintRes
    }

    override fun getCount(): Int = items?.size ?: 0

    /**
     * A null element or an out-of-range position gives "", so getItem never returns null.
     */
    override fun getItem(position: Int): Any = items?.getOrNull(position)?.toString() ?: ""

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, view: View?, parent: ViewGroup): View = createView(position, view, parent)

    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
        val dropDownView = LayoutInflater
                .from(context)
                .inflate(dropDownLayoutRes, parent, false)
        val text: TextView = dropDownView.findViewById(android.R.id.text1)
        // A null element or a missing position sets null text, which shows as blank. Drop-down
        // rows get no hint.
        text.text = items?.getOrNull(position)?.toString()
        return dropDownView
    }

    fun createView(position: Int, view: View?, parent: ViewGroup): View {
        val selectedView = LayoutInflater
                .from(context)
                .inflate(layoutRes, parent, false)
        val text: TextView = selectedView.findViewById(android.R.id.text1)
        text.text = items?.getOrNull(position)?.toString()
        // Only the closed view gets the hint, so it shows when the element at this position is
        // null.
        text.setHint(hintRes)
        return selectedView
    }

    /**
     * Does not call notifyDataSetChanged, so views already shown keep their old layout until the
     * spinner asks for them again.
     */
    fun setLayoutRes(@LayoutRes res: Int) {
        layoutRes = res
    }
}
