/*
 * Shows a filter field whose tap opens two chained radio dialogs: first a category from
 * filterCat.values, then a value inside that category. setData must run first, as it stores the
 * category, shows its name and binds the tap handler. Confirming a category records
 * selectedPosition, notifies onItemSelect and opens the value dialog. Confirming a value puts its
 * name in the title and in selectedForTitle. reset() restores the unselected look and clears both
 * dialogs.
 */
package app.ui.selection

import android.app.Activity
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import app.data.FilterCategory
import app.resources.AppLog
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

class FilterSelectionView : FrameLayout {
    lateinit var filterCat: FilterCategory
    /**
     * Kept so that later taps reopen the same category dialog; null means the next tap builds a
     * new one.
     */
    var alertDialog: AppCompatDialog? = null
    var alertDialog2: AppCompatDialog? = null
    var selectedPosition: Int? = null
    var selectedPosition2: Int? = null
    var onItemSelect: OnItemSelectListener? = null
    /**
     * The setter writes the name into the title, relying on the layout inflated in the
     * constructor.
     */
    var name: String? = null
        set(value) {
            field = value
            findViewById<TextView>(ViewIds.titleText).text = name
        }

    val selectedPos: Int?
        get() = selectedPosition

    /**
     * The dialogs opened here get this Activity as their context and cast it back to Activity to
     * measure the screen.
     */
    constructor(context: Activity, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.filter_1_selection_item_dialog, this)
    }

    /**
     * Called when a dialog ends without a valid index; clearing alertDialog makes the next tap
     * start over with a fresh category dialog.
     */
    fun reset() {
        findViewById<TextView>(ViewIds.titleText).text = name
        findViewById<TextView>(ViewIds.labelText).text = name
        findViewById<TextView>(ViewIds.labelText).visibility = GONE
        alertDialog = null
        alertDialog2 = null
        selectedPosition = null
        selectedPosition2 = null
        selectedForTitle = null
    }

    fun bindClick(defaultIndex: Int?): FilterSelectionView {
        findViewById<LinearLayout>(ViewIds.selectionContainer).setOnClickListener {
            if (alertDialog == null) {
                // First dialog picks a category, the second one a value inside it.
                alertDialog = SingleSelectionAlertDialogNight(
                    context,
                    filterCat.values?.map { it?.name },
                    defaultIndex,
                ) { i ->
                    try {
                        findViewById<TextView>(ViewIds.titleText).text =
                            filterCat.values?.map { it?.name }?.get(i)
                        findViewById<TextView>(ViewIds.labelText).text = name
                        findViewById<TextView>(ViewIds.labelText).visibility = VISIBLE
                        // Listeners get the category index only.
                        onItemSelect?.onItemSelected(i)
                        if (alertDialog != null && alertDialog!!.isShowing) {
                            alertDialog?.dismiss()
                        }
                        selectedPosition = i
                        alertDialog2 = null
                        if (alertDialog2 == null) {
                            // Starts with -1, which marks no row; closing without a tap still
                            // reports -1, so the check below resets the view. Example: category 2
                            // is picked and close is pressed at once, so selectedPosition2 = -1
                            // and reset() runs.
                            alertDialog2 = SingleSelectionAlertDialogNight(
                                context,
                                filterCat.values?.get(selectedPosition!!)?.values?.map { it?.name },
                                -1
                            ) {
                                selectedPosition2 = it
                                if (selectedPosition!=null && selectedPosition!! >= 0 && selectedPosition2!=null && selectedPosition2!!>=0) {
                                    findViewById<TextView>(ViewIds.titleText).text =
                                        filterCat.values?.get(selectedPosition!!)?.values?.map { it?.name }
                                            ?.getOrNull(selectedPosition2!!)
                                    selectedForTitle = filterCat.values?.get(selectedPosition!!)?.values?.map { it?.name }
                                        ?.getOrNull(selectedPosition2!!)
                                    findViewById<TextView>(ViewIds.labelText).text = name
                                    findViewById<TextView>(ViewIds.labelText).visibility = VISIBLE
                                } else {
                                    reset()
                                }
                            }.showDialog()
                        }
                    } catch (e: Exception) {
                    }
                    if (selectedPosition == null || selectedPosition!! < 0) {
                        reset()
                    }
                }.showDialog()
                // Runs right after the dialog opens, so a preselected category shows as the title
                // before the user confirms it.
                if (defaultIndex != null) {
                    findViewById<TextView>(ViewIds.titleText).text =
                        filterCat.values?.map { it?.name }?.get(defaultIndex)
                    findViewById<TextView>(ViewIds.labelText).text = name
                    findViewById<TextView>(ViewIds.labelText).visibility = VISIBLE
                    selectedPosition = defaultIndex
                }
            } else {
                (alertDialog as SingleSelectionAlertDialogNight).defaultIndex = selectedPosition
                (alertDialog as SingleSelectionAlertDialogNight).adapter?.selectedIndex =
                    selectedPosition
                // Before reopening, the last category choice has been copied into the existing
                // dialog's adapter so its radio list marks it again.
                alertDialog?.show()
            }
        }
        return this
    }

    /**
     * Name of the value chosen in the second dialog; null until then and after reset().
     */
    var selectedForTitle: String? = null

    /**
     * Returns this so that setup calls can be chained.
     */
    fun setData(filterCat: FilterCategory, defaultIndex: Int?): FilterSelectionView {
        AppLog.log(
            "yyyyyyyyyyy",
            "setData() called with: filterCat = [$filterCat], defaultIndex = [$defaultIndex]"
        )
        this.filterCat = filterCat
        this.name = filterCat.name
        bindClick(defaultIndex)
        return this
    }

}
