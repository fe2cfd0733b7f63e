/*
 * Shows a reorderable list of circle display settings, one row per CircleSettings entry, with a
 * switch to enable it, its 1-based position and a preview of the time data it would show.
 * onBindViewHolder picks one of four preview layouts from type_index and fills it with a snapshot
 * of PrayerTimer values. The switch and onItemMove both change the constructor's list in place and
 * then call saveCircleSettings, so that list is the state the caller saves from. The drag listener
 * is called once, on the first bind, to wire up the drag handle.
 */
package app.circle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.AppLog
import app.resources.ViewIds
import app.arabic.PrayerTimer
import app.arabic.hasIndex
import app.arabic.setStyledTime
import app.swipe.SwipeAdapter
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.model.keep.CircleSettings
import kotlin.reflect.KFunction0

class CircleSettingsAdapter(
    private val arrayList: ArrayList<CircleSettings>,
    private val saveCircleSettings: KFunction0<Unit>,
    private var dragListener: ((View, View) -> Unit)?
) : RecyclerView.Adapter<CircleSettingsAdapter.CircleSettingsViewHolder>(), SwipeAdapter {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CircleSettingsViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_circle_time_settings_main,
            parent, false)
        return CircleSettingsViewHolder(inflatedView)
    }

    /**
     * No-op handler, installed while isChecked is set from the data so that this programmatic set
     * does nothing.
     */
    private fun ignoreCheckedChange(it: CompoundButton, b: Boolean) {

    }

    override fun onBindViewHolder(holder: CircleSettingsViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = arrayList[position]
        itemView.findViewById<TextView>(ViewIds.circleName).text = item.name
        // A recycled row still holds the previous item's listener, so it is replaced with a no-op
        // before isChecked is set. Otherwise setting isChecked would write into the wrong item and
        // call saveCircleSettings.
        itemView.findViewById<SwitchCompat>(ViewIds.switchCompat)
            .setOnCheckedChangeListener { it, b -> ignoreCheckedChange(it, b) }
        itemView.findViewById<SwitchCompat>(ViewIds.switchCompat).isChecked = item.isChecked
        itemView.findViewById<SwitchCompat>(ViewIds.switchCompat).setOnCheckedChangeListener { button, value ->
            onSettingToggled(item, this, button, value)
        }
        // Numbering is 1-based, so position 0 shows 1.
        itemView.findViewById<TextView>(ViewIds.circleIndex).text = (position + 1).toString()

        val layout_default = itemView.findViewById<View>(R.id.adapter_circle_settings_default)
        val layout_std_time = itemView.findViewById<View>(R.id.adapter_circle_settings_std_time)
        val layout_salah_and_remaining_time =
            itemView.findViewById<View>(R.id.adapter_circle_settings_salah_and_remaining_time)
        val layout_remaining_time_for_salah =
            itemView.findViewById<View>(R.id.adapter_circle_settings_remaining_time_for_salah)

        // Exactly one preview is visible for type_index 1 to 4. Any other value hides all four,
        // and the when below matches nothing, leaving only the name, switch and number.
        layout_default.visibility = if (item.type_index == 1) View.VISIBLE else View.GONE
        layout_std_time.visibility = if (item.type_index == 2) View.VISIBLE else View.GONE
        layout_salah_and_remaining_time.visibility =
            if (item.type_index == 3) View.VISIBLE else View.GONE
        layout_remaining_time_for_salah.visibility =
            if (item.type_index == 4) View.VISIBLE else View.GONE

        // Values are read from PrayerTimer once per bind, so a row shows the times as of its last
        // bind.
        when (item.type_index) {
            1 -> {
                layout_default.findViewById<TextView>(R.id.current_time).setStyledTime(
                    PrayerTimer.currentTime
                )
                layout_default.findViewById<TextView>(R.id.nextParayerName).text =
                    PrayerTimer.prayerName
                layout_default.findViewById<TextView>(R.id.nextParayerTime).setStyledTime(
                    PrayerTimer.prayerTime
                )
                layout_default.findViewById<TextView>(R.id.nextParayerTimeRemaining).text =
                    PrayerTimer.upcomingLabel
                layout_default.findViewById<TextView>(R.id.nextParayerTimeRemainingLabel).text =
                    PrayerTimer.statusText
            }

            2 -> {
                layout_std_time.findViewById<TextView>(R.id.current_time).setStyledTime(
                    PrayerTimer.currentTimeWithSeconds
                )
            }

            3 -> {
                layout_salah_and_remaining_time.findViewById<TextView>(R.id.nextParayerName).text =
                    PrayerTimer.prayerName
                layout_salah_and_remaining_time.findViewById<TextView>(R.id.nextParayerTime).setStyledTime(
                    PrayerTimer.prayerTime
                )
                layout_salah_and_remaining_time.findViewById<TextView>(R.id.nextParayerTimeRemaining).text =
                    PrayerTimer.upcomingLabel
                layout_salah_and_remaining_time.findViewById<TextView>(R.id.nextParayerTimeRemainingLabel).text =
                    PrayerTimer.statusText
            }

            4 -> {
                layout_remaining_time_for_salah.findViewById<TextView>(R.id.nextParayerTimeRemaining).text =
                    PrayerTimer.upcomingLabel
                layout_remaining_time_for_salah.findViewById<TextView>(R.id.nextParayerTimeRemainingLabel).text =
                    PrayerTimer.statusText
            }
        }
        // The drag listener is handed the switch and reorder icon of the first bound row only
        if (dragListener != null) {
            dragListener?.invoke(
                itemView.findViewById<SwitchCompat>(ViewIds.switchCompat),
                itemView.findViewById<ImageView>(ViewIds.reorderIcon)
            )
        }
        dragListener = null
    }

    /**
     * Writes the new state onto the list entry itself, so the list holds it before
     * saveCircleSettings runs. The only caller passes this adapter as adapter.
     */
    private fun onSettingToggled(
        item: CircleSettings,
        adapter: CircleSettingsAdapter,
        button: CompoundButton,
        isChecked: Boolean
    ) {
        item.isChecked = isChecked
        adapter.saveCircleSettings()
    }

    override fun getItemCount() = arrayList.size

    /**
     * Only logs: the entry stays in arrayList and no notify call is made.
     */
    override fun onItemDismiss(position: Int) {
        AppLog.log("ddddddddddddd","onItemDismiss $position $position")
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        AppLog.log("ddddddddddddd","$fromPosition $toPosition")
        // Both indices must lie in the list, or nothing changes and false is returned.
        // Collections.swap exchanges just the two entries, so a move from 1 to 2 on [A, B, C]
        // gives [A, C, B] before the view and the save callback are told.
        if (arrayList.hasIndex(fromPosition) && arrayList.hasIndex(toPosition)) {
            java.util.Collections.swap(arrayList, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
            saveCircleSettings()
            return true
        }
        return false
    }

    /**
     * Holds no view references, so onBindViewHolder looks each view up by id on every bind.
     */
    inner class CircleSettingsViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView)

}
