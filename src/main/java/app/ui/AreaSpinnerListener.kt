/*
 * Asks the user to confirm an area picked in the home spinner and, once confirmed, saves it and
 * refreshes everything that depends on the area. A confirmed choice is written to preferences
 * first. The area label is then read back from preferences and the fragment's prayer rows and
 * special prayers are redrawn. After that, timers, adhan alarms, widgets and message sync are
 * restarted in that order. The spinner is reset to position zero after each dialog is shown.
 */
package app.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import adan.alarm.AdanAlarmScheduler
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.widgets_2022_april_30.WidgetHelper
import app.debug.getEditor
import app.debug.getSelectedLocation
import app.debug.getPrefs
import app.debug.saveSelectedLocation
import app.messaging.MessageSync
import app.data.Area

class AreaSpinnerListener(
    private val areas: ArrayList<Area>,
    private val fragment: HomeFragment
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Spinner position p maps to list index p - 1, so position 3 picks areas[2], while
        // position 0 gives getOrNull(-1), which is null, and nothing happens; this is why the
        // reset to position 0 below opens no second dialog.
        val selectedItem = areas.getOrNull(position - 1)
        // Picking the area that is already saved, compared by Arabic name, returns before any
        // dialog is built.
        selectedItem?.let { area ->
            if (area.nameAr == getPrefs().getSelectedLocation()?.second) return

            // Both button handlers capture this before it is assigned; clicks can only arrive
            // after show() returns and the assignment below has run, so dismiss finds the dialog.
            var alertDialog: AlertDialog? = null
            val alertLayout = fragment.layoutInflater.inflate(R.layout.change_area, null, false)

            alertLayout.findViewById<TextView>(R.id.txt_title).text =
                "هل أنت متأكد من اختيار ${area.nameAr}؟"
            alertLayout.findViewById<Button>(R.id.btn_positive).text = "نعم"
            alertLayout.findViewById<Button>(R.id.btn_positive).setOnClickListener {
                alertDialog?.dismiss()

                val editor = getEditor()
                // indexOf returns the first equal element, so with duplicate areas the saved index
                // can differ from position - 1.
                val positionNew = areas.indexOf(area)
                // A null offset is saved as 0.
                editor.saveSelectedLocation(positionNew, area.nameAr, area.offset ?: 0)

                // Update display
                (fragment.findCachedView(R.id.txt_area_name) as TextView).text =
                    getPrefs().getSelectedLocation()?.second

                // These redraws run after the save, so anything they read from preferences already
                // holds the new area.
                fragment.updatePrayerTimeLabels()
                fragment.renderPrayerTimes()

                app.arabic.PrayerTimer.scheduleTimer()
                AdanAlarmScheduler.scheduleAlarms(fragment.requireActivity())
                WidgetHelper.updateAllWidgets()
                MessageSync.sync()
            }
            alertLayout.findViewById<Button>(R.id.btn_nigative).text = "إلغاء"
            // Cancel puts the label back to the saved area name, because nothing was saved.
            alertLayout.findViewById<Button>(R.id.btn_nigative).setOnClickListener {
                (fragment.findCachedView(R.id.txt_area_name) as TextView).text =
                    getPrefs().getSelectedLocation()?.second
                alertDialog?.dismiss()
            }

            // The dialog is not cancelable, so it closes only through one of the two buttons.
            val dialog = AlertDialog.Builder(fragment.requireContext())
                .setView(alertLayout)
                .setCancelable(false)
                .show()
            alertDialog = dialog

            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            (fragment.findCachedView(R.id.spn_offset_area_name) as Spinner).setSelection(0)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
