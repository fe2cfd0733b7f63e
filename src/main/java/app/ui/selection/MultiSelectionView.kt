/*
 * Keeps a set of picked positions into the list given to setup and shows them on one row. A tap
 * builds a multi-choice dialog whose boxes start from selectedPos, and each change goes into a
 * local array. Only OK copies the checked indices into selectedPos and refreshes the row, so
 * Cancel keeps the earlier pick. reset clears the pick and shows the name again.
 */
package app.ui.selection

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ems.masaajidalkuwait.R

/**
 * Several choices from a list, picked in a multi-choice dialog. The row shows the name until
 * something is picked, then the picked entries joined by commas. A null list offers nothing.
 */
class MultiSelectionView(context: Context) : FrameLayout(context) {
    var name: String? = null
    var selectedPos: List<Int?>? = null
    private var items: List<String?>? = null

    init {
        inflate(context, R.layout.filter_1_selection_view, this)
        findViewById<View>(R.id.selectionContainer).setOnClickListener { showDialog() }
    }

    fun setup(name: String?, list: List<String?>?): MultiSelectionView {
        this.name = name
        this.items = list
        findViewById<TextView>(R.id.labelText).text = name
        reset()
        return this
    }

    fun reset() {
        selectedPos = null
        showSelection()
    }

    private fun showDialog() {
        val list = items ?: return
        if (list.isEmpty()) return
        // contains matches only stored non-null positions, so with no pick every box starts
        // unchecked.
        val checked = BooleanArray(list.size) { selectedPos?.contains(it) == true }
        AlertDialog.Builder(context)
            .setTitle(name)
            .setMultiChoiceItems(list.map { it ?: "" }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                selectedPos = checked.indices.filter { checked[it] }
                showSelection()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun showSelection() {
        // Positions outside items and null entries are skipped. Picks [0, 2] of ["a", "b", "c"]
        // show "a، c", joined with an Arabic comma, with the label hidden.
        val picked = selectedPos?.mapNotNull { pos -> pos?.let { items?.getOrNull(it) } }.orEmpty()
        findViewById<TextView>(R.id.titleText).text = if (picked.isEmpty()) name else picked.joinToString("، ")
        findViewById<TextView>(R.id.labelText).visibility = if (picked.isEmpty()) GONE else VISIBLE
    }
}
