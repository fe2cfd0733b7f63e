/*
 * Lets the user edit the alarms of six prayers. Alarms are loaded from AlarmStore into `alarms`
 * and written back only when Save is pressed. Each alarm gets a row with an offset spinner and a
 * sound-mode spinner, and their option lists are kept on the AlarmData itself (timeSinnerList,
 * soundModeSinnerList). Selections write straight into that AlarmData and start a preview through
 * one shared MediaPlayer. The first row in each prayer container holds the add button, name and
 * enable switch, and later rows hold a remove button. The first row of the first prayer also
 * places a walkthrough overlay that is shown once per activity class.
 */
package com.ems.masaajidalkuwait.activity

import adan.alarm.AlarmSounds
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.adapter.AlarmSpinnerAdapter
import app.adapter.SoundModeSpinnerAdapter
import app.alarm.AlarmStore
import app.arabic.reportException
import app.debug.getBoolean2
import app.debug.getPrefs
import app.resources.AppLog
import app.resources.ShowcaseTarget
import app.resources.ViewIds
import app.resources.WalkThroughKeys
import app.resources.WalkThroughOverlay
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.model.keep.AlarmData
import com.ems.masaajidalkuwait.model.keep.SoundMode

class AlarmSettingsActivity : BaseActivity() {
    /**
     * Returned by screenName; nothing shown here changes it.
     */
    private var title: String = "Adan Notifications Settings"
    /**
     * Working copy edited by every row and handed to each AlarmSpinnerAdapter. Rows are grouped by
     * their prayerIndex field, not by position in this list.
     */
    private val alarms = ArrayList<AlarmData>()
    private var startTime: Long = 0
    /**
     * Holds at most one preview player. playAlarmSound replaces it and onBackPressed releases it.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Zero means no time spinner has been measured yet, so a row posts its own measurement.
     */
    private var spinnerWidth = 0
    override fun onBackPressed() {
        super.onBackPressed()
        // The preview player is stopped and released when leaving the screen so the sound does
        // not keep playing.
        if (null != mediaPlayer) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_settings)
        startTime = System.currentTimeMillis()
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { v: View -> onBackButtonClick(this, v) }

        alarms.clear()
        // Alarms must be loaded before rows are built, because getSoundModeOptions and
        // findFreeOffset read this list while each row is set up.
        alarms.addAll(AlarmStore.loadAlarms())
        AppLog.log("sssssssssss", alarms.size.toString() + " " + alarms + " ")
        // Position in this array is the prayer index: populateAlarmRows counts 0..5 in this order.
        // That makes the container from ViewIds.sunriseLayout prayer 1, which gets the
        // restrictions in getOffsetOptions and getSoundModeOptions.
        val prayerLayouts = arrayOf(
            findViewById<LinearLayout>(ViewIds.fajrLayout), findViewById<LinearLayout>(ViewIds.sunriseLayout),
            findViewById<LinearLayout>(ViewIds.dhuhrLayout), findViewById<LinearLayout>(ViewIds.asrLayout),
            findViewById<LinearLayout>(ViewIds.maghribLayout), findViewById<LinearLayout>(ViewIds.ishaLayout)
        )

        populateAlarmRows(prayerLayouts, this)

        // Reset button
        findViewById<Button>(ViewIds.resetButton).setOnClickListener { v: View ->
            for (layout in prayerLayouts) layout.removeAllViews()
            // Views are removed first so each container's childCount is 0 again; otherwise the
            // first rebuilt row would get the remove button. Reset only changes the in-memory
            // list; storage changes on Save.
            alarms.clear()
            alarms.addAll(AlarmStore.createDefaultAlarms())
            populateAlarmRows(prayerLayouts, this)
        }

        // Save button
        findViewById<TextView>(ViewIds.saveButton).setOnClickListener { v: View ->
            AlarmStore.saveAlarms(alarms)
            // The confirmation is shown after saveAlarms returns, and the whole list, including
            // rows of every prayer, is saved.
            AlertDialog.Builder(this)
                .setMessage(R.string.settings_saved)
                .setPositiveButton(R.string.ok) { dialog: DialogInterface, which: Int -> dismissDialog(dialog, which) }
                .show()
        }


    }

    override val screenName get() = title

    /**
     * Inflates one alarm row, wires its spinners, switch and button to `data`, and appends it to
     * `container`. The row's role is decided by how many rows the container already holds, so rows
     * of one prayer must be added in order. onRowViews receives (add button, time spinner, sound
     * spinner, switch) before any setup; only populateAlarmRows passes one.
     */
    fun addPrayerRowView(
        container: LinearLayout, data: AlarmData, prayerIndex: Int,
        onRowViews: ((View, View, View, View) -> Unit)?
    ) {

        // attachToRoot is false and the row is added only at the end, so the childCount check
        // below counts earlier rows only.
        val row = layoutInflater.inflate(
            R.layout.activity_alarm_settings_sub1,
            container, false
        ) as LinearLayout
        if (null != onRowViews) {

            onRowViews(
                row.findViewById<ImageView>(ViewIds.addButton),
                row.findViewById<Spinner>(ViewIds.timeSpinner),
                row.findViewById<Spinner>(ViewIds.notificationTypeSpinner),
                row.findViewById<SwitchCompat>(ViewIds.switchCompat)
            )
        }

        // First row adds alarms, the other rows remove themselves
        if (container.childCount == 0) {
            // The add handler captures the first row's data, which addAlarmRow uses for its
            // prayerIndex and to find the prayer's first alarm.
            row.findViewById<ImageView>(ViewIds.addButton)
                .setImageResource(R.drawable.activities_alarm_add)
            row.findViewById<ImageView>(ViewIds.addButton)
                .setOnClickListener { v: View -> addAlarmRow(this, prayerIndex, container, data, v) }
            row.findViewById<TextView>(ViewIds.prayerName).visibility = View.VISIBLE
            row.findViewById<SwitchCompat>(ViewIds.switchCompat)
                .visibility = View.VISIBLE
        } else {
            // Each later row's remove handler captures its own view and AlarmData, so removing it
            // touches nothing else.
            row.findViewById<ImageView>(ViewIds.addButton)
                .setImageResource(R.drawable.activities_alarm_remove)
            row.findViewById<ImageView>(ViewIds.addButton).setOnClickListener { v: View ->
                removeAlarmRow(container, row, this, data, prayerIndex, v)
            }
            // INVISIBLE, unlike GONE, keeps the space these views take in the row.
            row.findViewById<TextView>(ViewIds.prayerName).visibility = View.INVISIBLE
            row.findViewById<SwitchCompat>(ViewIds.switchCompat)
                .visibility = View.INVISIBLE
        }

        // Time spinner (gapness options)
        val timeSpinner = row.findViewById<Spinner>(ViewIds.timeSpinner)
        timeSpinner.setupTimeSpinner(data, prayerIndex) {
            // Runs when the time spinner's selection makes the current sound mode unavailable for
            // that minute. It falls back to Beep. This lambda is only invoked after the line below
            // has filled soundModeSinnerList, so the non-null assertion holds at that point.
            row.findViewById<Spinner>(ViewIds.notificationTypeSpinner).setSelection(data.soundModeSinnerList!!.indexOf(SoundMode.Beep))
        }


        // Sound mode spinner
        data.soundModeSinnerList = getSoundModeOptions(data, prayerIndex).toMutableList()
        // The lambda given to the adapter receives a position, maps it through
        // soundModeSinnerList, stores the mode and starts a preview.
        row.findViewById<Spinner>(ViewIds.notificationTypeSpinner).setAdapter(
            SoundModeSpinnerAdapter(
                this@AlarmSettingsActivity,
                data,
                R.layout.spinner_item_sett,
                R.layout.drop_down_item_sett
            ) { position ->
                data.soundMode = data.soundModeSinnerList!![position]
                // Play the sound preview when a mode is selected
                playAlarmSound(data)
            })

        // Starts the spinner on the saved mode by finding its position in this row's filtered
        // option list.
        row.findViewById<Spinner>(ViewIds.notificationTypeSpinner).setSelection(data.soundModeSinnerList!!.indexOfFirst { it == data.soundMode })
        // This listener is attached after the initial selection and only copies the selected mode
        // into data; it does not start a preview.
        row.findViewById<Spinner>(ViewIds.notificationTypeSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    data.soundMode = data.soundModeSinnerList!![position]
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }


        // Measure spinner width for dropdown popup
        if (spinnerWidth == 0) {
            // The width is read in a posted runnable because before layout it is 0. Rows built in
            // onCreate all see spinnerWidth 0 and each post a measurement; rows added later take
            // the else branch.
            row.findViewById<Spinner>(ViewIds.timeSpinner).post {
                measureSpinnerWidth(this, row)
            }
        } else {
            onSpinnerMeasured()
        }

        // Toggle enabled
        row.findViewById<SwitchCompat>(ViewIds.switchCompat)
            .isChecked = data.isEnabled
        // Only the first row's switch is visible, and it sets isEnabled on every alarm of the
        // prayer, not just this row.
        row.findViewById<SwitchCompat>(ViewIds.switchCompat).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            applyEnabledToPrayer(this, prayerIndex, buttonView, isChecked)
        }

        // prayerNameRes is indexed by the same 0..5 prayer index.
        row.findViewById<TextView>(ViewIds.prayerName).setText(AlarmStore.prayerNameRes.get(prayerIndex))
        // Store row reference for later updates
        data.linearLayout = row
        // The row is attached last, after every view in it is configured.
        container.addView(row)
    }


    /** Gapness options available for the given prayer index and sound mode. */
    fun getOffsetOptions(data: AlarmData?, prayerIndex: Int): Set<Int> {
        // Prayer 1 always gets offsetsCentered. Otherwise an Audio row gets offsetsBefore and
        // anything else gets allOffsets. With data null, as findFreeOffset passes, the Audio check
        // is skipped, so prayer 3 would get allOffsets. toSet keeps the store's order.
        if (prayerIndex == 1) {
            return AlarmStore.offsetsCentered.toSet()
        }
        if (data?.soundMode == SoundMode.Audio) {
            return AlarmStore.offsetsBefore.toSet()
        }
        return AlarmStore.allOffsets.toSet()

    }
    /**
     * Keeps enum order and drops Adan when prayerIndex is 1, or when another alarm of the prayer
     * already uses Adan. Example: prayer 0 has rows Adan and Beep. The Adan row keeps Adan because
     * the second case is skipped for it, while the Beep row loses it. The list is built once per
     * row and not rebuilt by refreshPrayerSpinners.
     */
    fun getSoundModeOptions(data: AlarmData, prayerIndex: Int): List<SoundMode> {
        return SoundMode.values().filter { mode ->
            when {
                // No Adan for the prayer at index 1
                prayerIndex == 1 && mode == SoundMode.Adan -> false
                mode == SoundMode.Adan && data.soundMode != SoundMode.Adan -> {
                    !((alarms.filter { it.prayerIndex == prayerIndex }.map { it.soundMode }).contains(SoundMode.Adan))
                }
                else -> true

            }
        }
    }



    /** Find the first gapness not already used by other alarms for this prayer. */
    fun findFreeOffset(prayerIndex: Int): Int? {
        // Offsets already taken by any alarm of this prayer, including disabled ones.
        val usedOffsets = alarms.filter { it.prayerIndex == prayerIndex }
            .map { it.alarmOffsetMinute }

        val allOffsets = getOffsetOptions(null, prayerIndex)

        // Walk the candidates in the store's order
        for (offset in AlarmStore.offsetsShuffled) {
            // Candidates are tried in offsetsShuffled order and must also be in the prayer's
            // allowed set. Null means every allowed offset is taken, and addAlarmRow then adds
            // nothing.
            if (offset in allOffsets && offset !in usedOffsets) {
                return offset
            }
        }
        return null
    }


    /**
     * Plays a sound preview for the given [data]; silent modes play nothing.
     */
    fun playAlarmSound(data: AlarmData) {
        // Stop any currently playing sound
        try {
            // Any playing preview is stopped and released first, so two previews never overlap.
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null

        } catch (e: Exception) {
            reportException(e)
        }


        try {
            // Returning here still leaves the old player released, so choosing Silent also stops a
            // running preview.
            if (data.soundMode == null || data.soundMode == SoundMode.Silent) {
                return
            }
            // The preview depends on mode, prayer and offset, so changing any of the three can
            // change the sound.
            val soundUri = AlarmSounds.getSoundUri(
                data.soundMode!!,
                data.prayerIndex,
                data.alarmOffsetMinute
            )

            if (soundUri != null) {
                // MediaPlayer.create returns null when it cannot prepare the source, hence the
                // safe call on start.
                mediaPlayer = MediaPlayer.create(this, soundUri)
                mediaPlayer?.start()
            }

        } catch (e: Exception) {
            reportException(e)
        }
    }


    /**
     * Refresh gapness spinners for a specific prayer after adding/removing rows.
     */
    fun refreshPrayerSpinners(prayerIndex: Int) {
        // Rebuilds the offset choices of every remaining row of the prayer. Each AlarmData must
        // already have linearLayout and timeSinnerList set by addPrayerRowView. Sound-mode lists
        // are not touched here.
        for (row in alarms.filter { it.prayerIndex == prayerIndex }) {
            val spinner = row.linearLayout?.findViewById<Spinner>(ViewIds.timeSpinner)!!

            val listner = spinner.onItemSelectedListener
            // The existing list is cleared and refilled in place rather than replaced, and then
            // notifyDataSetChanged is called on the row's adapter.
            val allOptions = row.timeSinnerList!!
            allOptions.clear()
            // The listener is detached while the selection is changed programmatically, so the
            // reset-to-Beep check does not run. It is restored afterwards.
            spinner.onItemSelectedListener = null
            // An Adan row is narrowed to the single offset 0 and selected at position 0.
            if (row.soundMode == SoundMode.Adan) {
                row.timeSinnerList!!.add(0)
                spinner.setSelection(0)

            } else {
                row.timeSinnerList!!.addAll(
                    getOffsetOptions(row, prayerIndex).toMutableList()
                )

                // Other rows keep their stored offset, selected by its position in the rebuilt
                // list.
                spinner.setSelection(row.timeSinnerList!!.indexOf(row.alarmOffsetMinute))
            }

            (spinner.adapter!! as AlarmSpinnerAdapter).notifyDataSetChanged()
            spinner.onItemSelectedListener = listner
        }
    }

    /**
     * Declared inside the activity so it can reach alarms and playAlarmSound. The first option
     * list depends on the current sound mode, so an Audio row starts with offsetsBefore only.
     * resetToBeep must not run before soundModeSinnerList is filled.
     */
    fun Spinner.setupTimeSpinner(data: AlarmData, prayerIndex: Int, resetToBeep: () -> Unit) {
        data.timeSinnerList = getOffsetOptions(data, prayerIndex).toMutableList()
        setAdapter(AlarmSpinnerAdapter(alarms, prayerIndex, this@AlarmSettingsActivity,
                data.timeSinnerList, R.layout.spinner_item_sett, R.layout.drop_down_item_sett_minute
                ) { position ->
                    data.alarmOffsetMinute = data.timeSinnerList!![position]
                    // Changing the offset previews the sound for the new minute.
                    playAlarmSound(data)
                })
        setSelection(data.timeSinnerList!!.indexOf(data.alarmOffsetMinute))
        // The check reads data.alarmOffsetMinute rather than position, so it tests whatever offset
        // was last stored in data.
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (!data.isSoundModeAvailableForThisMinute(prayerIndex, data.soundMode, data.alarmOffsetMinute))
                    resetToBeep()
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }
    }

    /**
     * Helpers take the activity as a parameter and reach its private members directly.
     */
    companion object {

        /**
         * Adds one Beep alarm at the first free offset. Example: if prayer 2 already has 4 rows,
         * or no allowed offset is free, nothing happens.
         */
        private fun addAlarmRow(
            activity: AlarmSettingsActivity,
            prayerIndex: Int,
            container: LinearLayout,
            existingData: AlarmData,
            v: View
        ) {
            val defaultOffset = activity.findFreeOffset(prayerIndex)
            if (defaultOffset == null || container.childCount >= 4) return

            // The new alarm copies the enabled state of the prayer's first alarm, so it matches
            // the only visible switch. It defaults to true when the prayer has no alarm.
            val baseRow = activity.alarms.firstOrNull { it.prayerIndex == existingData.prayerIndex }
            val newAlarm = AlarmData(
                prayerIndex  = existingData.prayerIndex,
                isEnabled    = baseRow?.isEnabled ?: true,
                soundMode    = SoundMode.Beep,
                alarmOffsetMinute     = defaultOffset)
            activity.alarms.add(newAlarm)
            // The container already has rows, so the new row gets the remove button; no
            // walkthrough callback is passed.
            activity.addPrayerRowView(container, newAlarm, prayerIndex, null)
        }

        /**
         * Order matters: the alarm leaves the list before refreshPrayerSpinners, so its offset is
         * free for the remaining rows.
         */
        private fun removeAlarmRow(container: LinearLayout, view: View, activity: AlarmSettingsActivity, data: AlarmData, prayerIndex: Int, v: View) {
            container.removeView(view)
            activity.alarms.remove(data)
            activity.refreshPrayerSpinners(prayerIndex)
        }

        /**
         * Only the data changes; later rows hide their switches, so no other view needs updating.
         */
        private fun applyEnabledToPrayer(activity: AlarmSettingsActivity, prayerIndex: Int, buttonView: CompoundButton, isChecked: Boolean) {
            // Apply to ALL rows of this prayer
            for (row in activity.alarms.filter { it.prayerIndex == prayerIndex }) {
                row.isEnabled = isChecked
            }
        }

        private fun onSpinnerMeasured() {
        }
        /**
         * Fills the overlay children at indices 0, 2, 4 and 6 with sound-mode labels, then places
         * the overlay at the target's screen position and width. showTourSteps is posted so it
         * runs after the new layout params apply. Exceptions are caught and ignored, so the
         * walkthrough is then skipped.
         */
        private fun positionTourOverlay(
            activity: AlarmSettingsActivity,
            targetView: View,
            addButton: View,
            timeSpinner: View,
            toggle: View
        ) {
            try {
                val overlay = activity.findViewById<View>(ViewIds.tourOverlay)

                // inject dynamic option labels
                val ov = activity.findViewById<LinearLayout>(ViewIds.tourOverlay)
                val v1 = ov.getChildAt(0)
                val v2 = ov.getChildAt(2)
                val v3 = ov.getChildAt(4)
                val v4 = ov.getChildAt(6)
                (v1 as TextView).setText(AlarmStore.getSoundModeLabel(SoundMode.Adan))
                (v2 as TextView).setText(AlarmStore.getSoundModeLabel(SoundMode.Audio))
                (v3 as TextView).setText(AlarmStore.getSoundModeLabel(SoundMode.Beep))
                (v4 as TextView).setText(AlarmStore.getSoundModeLabel(SoundMode.Silent))

                val location = IntArray(2)
                targetView.getLocationOnScreen(location)

                val params = overlay.layoutParams as FrameLayout.LayoutParams
                params.setMargins(location[0], location[1], 0, 0)
                params.width = targetView.width
                overlay.layoutParams = params

                overlay.post {
                    showTourSteps(activity, addButton, timeSpinner, targetView, v1, v2, v3, toggle)
                }

            } catch (e: Exception) { }
        }


        /**
         * The seen-flag key is the walkthrough tag plus the activity class name, so this screen
         * has its own flag. Steps run in list order. onShow hides the overlay for the type-spinner
         * and switch steps and shows it for the three label steps; the fourth label is never a
         * target.
         */
        private fun showTourSteps(
            activity: AlarmSettingsActivity,
            addButton: View,
            timeSpinner: View,
            typeSpinner: View,
            v1: View, v2: View, v3: View,
            toggle: View
        ) {
            val prefs = getPrefs()
            val walkThroughKey = WalkThroughKeys.walkThroughTag + activity.javaClass.simpleName

            if (!prefs.getBoolean2(walkThroughKey))

            {
                val walkThroughRoot = activity.findViewById<FrameLayout>(ViewIds.rootLL)

                WalkThroughOverlay.showIfFirstTime(
                    activity,
                    walkThroughRoot,
                    activity,
                    walkThroughKey,
                    arrayListOf(
                        ShowcaseTarget(addButton,   "اضغط لإضافة تنبيه",       hxRatio = 0.35f),
                        ShowcaseTarget(timeSpinner, "اضغط لاختيار وقت التنبيه (قبل/عند/بعد الأذان) \"الرقم السالب\" للتنبيه قبل الأذان",       hxRatio = 0.35f),
                        ShowcaseTarget(typeSpinner, "اضغط لاختيار نوع التنبيه",       hxRatio = 0.35f, onShow = { activity.findViewById<LinearLayout>(ViewIds.tourOverlay).visibility = View.INVISIBLE }),
                        ShowcaseTarget(v1, "قبل الأذان: صوت وتنبيه وصامت فقط",  hxRatio = 0.5f, onShow = { activity.findViewById<LinearLayout>(ViewIds.tourOverlay).visibility = View.VISIBLE }),
                        ShowcaseTarget(v2, "عند الأذان: أذان وصوت وتنبيه وصامت", hxRatio = 0.5f, onShow = { activity.findViewById<LinearLayout>(ViewIds.tourOverlay).visibility = View.VISIBLE }),
                        ShowcaseTarget(v3, "بعد الأذان: تنبيه وصامت فقط",    hxRatio = 0.5f, onShow = { activity.findViewById<LinearLayout>(ViewIds.tourOverlay).visibility = View.VISIBLE }),
                        ShowcaseTarget(toggle, "لإغلاق وتشغيل التنبيه",          hxRatio = 0.5f, onShow = { activity.findViewById<LinearLayout>(ViewIds.tourOverlay).visibility = View.INVISIBLE }),
                        ShowcaseTarget(activity.findViewById<Button>(ViewIds.resetButton), "اضغط لإعادة تعيين التنبيهات",      hxRatio = 0.5f),
                    )
                )
            }
        }
        private fun onBackButtonClick(alarmSettingsActivity: AlarmSettingsActivity, v1: View) {
            alarmSettingsActivity.onBackPressed()
        }

        private fun dismissDialog(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }


        /**
         * Runs from a posted runnable, after the row has been laid out, so the width is its real
         * size.
         */
        private fun measureSpinnerWidth(activity: AlarmSettingsActivity, row: LinearLayout) {
            try {
                activity.spinnerWidth = row.findViewById<Spinner>(ViewIds.timeSpinner).width

                onSpinnerMeasured()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Goes through the containers in array order, giving prayer indexes 0..5. Each prayer's
         * alarms keep their list order, so the first stored alarm of a prayer becomes the row with
         * the add button.
         */
        private fun populateAlarmRows(prayerLayouts: Array<LinearLayout>, activity: AlarmSettingsActivity
        ) {
            var prayerIndex = 0

            for (container in prayerLayouts) {
                val currentPrayer = prayerIndex
                prayerIndex++
                for ((rowIndex, savedAlarm) in activity.alarms
                    .filter { it.prayerIndex == currentPrayer }
                    .withIndex()) {
                    AppLog.log("sssssssssss", savedAlarm.toString())

                    // Only the first row of the first prayer hosts the walkthrough
                    val tourCallback: ((View, View, View, View) -> Unit)? = if (currentPrayer == 0 && rowIndex == 0) ({ v1, pr, sm, tog ->
                        sm.post { positionTourOverlay(activity, sm, v1, pr, tog) }
                    }) else null
                    // Only prayer 0's first row gets the callback, which posts positionTourOverlay
                    // on the sound spinner once its row is laid out.
                    activity.addPrayerRowView(container, savedAlarm, currentPrayer, tourCallback)
                }
            }
        }
    }
}
