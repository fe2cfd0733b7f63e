package app.ui.selection

import android.content.Context
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.ems.masaajidalkuwait.R

/**
 * A yes/no filter: a name and a check box. The view's own isSelected follows the box.
 */
class CheckFilterView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.filter_1_check_item, this)
        findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, isChecked ->
            isSelected = isChecked
        }
    }

    fun setup(name: String?): CheckFilterView {
        findViewById<TextView>(R.id.titleText).text = name
        reset()
        return this
    }

    fun reset() {
        findViewById<CheckBox>(R.id.checkBox).isChecked = false
        // Set directly as well: the listener only fires on a change, so an already unchecked box
        // would leave isSelected as it was.
        isSelected = false
    }
}
