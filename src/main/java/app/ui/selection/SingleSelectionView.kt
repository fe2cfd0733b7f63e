package app.ui.selection

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ems.masaajidalkuwait.R

/**
 * One choice from a list, picked in a SingleSelectionAlertDialog. Before a pick the row shows the
 * title; after it, the chosen entry (with the title as a small label above).
 */
class SingleSelectionView(context: Context) : FrameLayout(context) {
    var selectedPos: Int? = null
    private var title: String? = null
    private var items: List<String?> = emptyList()
    private var listener: OnItemSelectListener? = null

    init {
        inflate(context, R.layout.filter_1_selection_view, this)
        findViewById<View>(R.id.selectionContainer).setOnClickListener {
            // items and selectedPos are read on each tap, so the dialog shows the latest list and
            // marks the current pick.
            SingleSelectionAlertDialog(context, items, selectedPos) { position ->
                selectedPos = position
                findViewById<TextView>(R.id.titleText).text = items.getOrNull(position)
                findViewById<TextView>(R.id.labelText).visibility = VISIBLE
                // The listener hears only of picks made in the dialog; setup and reset never call
                // it.
                listener?.onItemSelected(position)
            }.showDialog()
        }
    }

    fun setup(title: String?, list: List<String?>, listener: OnItemSelectListener?): SingleSelectionView {
        this.title = title
        this.items = list
        this.listener = listener
        findViewById<TextView>(R.id.labelText).text = title
        reset()
        return this
    }

    fun reset() {
        selectedPos = null
        findViewById<TextView>(R.id.titleText).text = title
        findViewById<TextView>(R.id.labelText).visibility = GONE
    }
}
