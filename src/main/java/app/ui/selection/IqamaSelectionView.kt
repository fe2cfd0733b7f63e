/*
 * Keeps two separate picks for an iqama filter, a prayer and a minutes entry, as nullable
 * positions into the prayers array resource and the list given to setup. Tapping either row opens
 * a SingleSelectionAlertDialog preselected at the current position, and its callback stores the
 * new position and shows that entry. The minutes list starts empty, so setup must run before the
 * minutes row offers anything. setup ends with reset, which clears both positions and puts the
 * prompt texts back.
 */
package app.ui.selection

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ems.masaajidalkuwait.R

/**
 * Iqama filter: a prayer (fajr..isha, position 0..4) and a minutes entry from the given list,
 * each picked in a SingleSelectionAlertDialog.
 */
class IqamaSelectionView(private val activity: Activity) : FrameLayout(activity) {
    var selectedPositionOfIqamaMinut: Int? = null
    var selectedPositionOfSwalah: Int? = null
    private var minutes: List<String?> = emptyList()
    private val prayers: List<String> = activity.resources.getStringArray(R.array.iqama_prayers).toList()

    /** The picked prayer and minutes as one line for the result title; null when nothing is picked. */
    val iqamaSelectedForTitle: String?
        get() {
            // Each part is dropped when it is unset or its position is out of range. A prayer at 1
            // with no minutes gives prayers[1] alone, and two picks give both parts joined by one
            // space.
            val parts = listOfNotNull(
                selectedPositionOfSwalah?.let { prayers.getOrNull(it) },
                selectedPositionOfIqamaMinut?.let { minutes.getOrNull(it)?.trim() }
            )
            return if (parts.isEmpty()) null else parts.joinToString(" ")
        }

    init {
        inflate(activity, R.layout.filter_1_iqama_selection, this)
        findViewById<View>(R.id.swalahContainer).setOnClickListener {
            SingleSelectionAlertDialog(activity, prayers, selectedPositionOfSwalah) { position ->
                selectedPositionOfSwalah = position
                findViewById<TextView>(R.id.swalahText).text = prayers.getOrNull(position)
            }.showDialog()
        }
        findViewById<View>(R.id.minuteContainer).setOnClickListener {
            // minutes is read when the row is tapped, so the dialog offers the list stored by the
            // latest setup.
            SingleSelectionAlertDialog(activity, minutes, selectedPositionOfIqamaMinut) { position ->
                selectedPositionOfIqamaMinut = position
                findViewById<TextView>(R.id.minuteText).text = minutes.getOrNull(position)
            }.showDialog()
        }
    }

    fun setup(title: String?, list: List<String?>): IqamaSelectionView {
        findViewById<TextView>(R.id.titleText).text = title
        minutes = list
        reset()
        return this
    }

    fun reset() {
        selectedPositionOfSwalah = null
        selectedPositionOfIqamaMinut = null
        findViewById<TextView>(R.id.swalahText).setText(R.string.iqama_select_prayer)
        findViewById<TextView>(R.id.minuteText).setText(R.string.iqama_select_minutes)
    }
}
