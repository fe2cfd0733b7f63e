/*
 * Backs a spinner of sound modes taken from one alarm's soundModeSinnerList. Closed and drop-down
 * rows both show the label resource from AlarmStore.getSoundModeLabel. They fall back to
 * R.string.beep when the list is null or the position is out of range. A drop-down row collapses
 * to an empty Space when isSoundModeAvailableForThisMinute rejects its mode for the alarm's prayer
 * and offset. Every other drop-down row reports ACTION_DOWN presses to onItemClick.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Space
import android.widget.TextView
import app.alarm.AlarmStore
import app.resources.AppLog
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.model.keep.AlarmData
import com.ems.masaajidalkuwait.model.keep.SoundMode

class SoundModeSpinnerAdapter(
    private var context: Context,
    private val data: AlarmData,
    itemLayoutRes: Int? = null,
    dropDownLayoutRes: Int? = null,  hintRes: Int? = null,
    private val onItemClick: ((Int) -> Unit)? = null
) : BaseAdapter() {


    private val itemLayoutRes = itemLayoutRes ?: R.layout.spinner_item_1
    private val dropDownLayoutRes = dropDownLayoutRes ?: R.layout.drop_down_item_1
    private val hintRes = hintRes ?: R.string.empty


    /**
     * Returning false leaves the touch unconsumed, so the drop-down's own selection still runs
     * after onItemClick.
     */
    private fun onTouchItem(v: View, event: MotionEvent, position: Int) : Boolean {
        AppLog.d("lllllllllllkkk", "lllllllllllkkk action ${event.action} $event")
        if (event.action == MotionEvent.ACTION_DOWN) {
            onItemClick?.invoke(position)
        }

        return false
    }


    fun createView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false)

        val txt = view.findViewById<TextView>(android.R.id.text1)



        // setText receives a string resource id here, so the label lookup must yield one.
        txt.setText(data.soundModeSinnerList?.getOrNull(position)?.let { AlarmStore.getSoundModeLabel(it) } ?: R.string.beep)







        txt.setHint(hintRes)

        return view


    }


    override fun getCount(): Int {
        return data.soundModeSinnerList?.size ?: 0
    }

    @SuppressLint("ResourceAsColor")
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        // A missing entry is checked as SoundMode.Beep, which matches the beep label shown for it.
        val available = data.isSoundModeAvailableForThisMinute(data.prayerIndex, data.soundModeSinnerList?.getOrNull(position) ?: SoundMode.Beep, data.alarmOffsetMinute)



        if (!available) {
            return Space(context)
        }


        val view = LayoutInflater.from(context).inflate(dropDownLayoutRes, parent, false)

        val txt = view.findViewById<TextView>(android.R.id.text1)


        txt.setText(data.soundModeSinnerList?.getOrNull(position)?.let { AlarmStore.getSoundModeLabel(it) } ?: R.string.beep)


        txt.setOnTouchListener { v, event ->
            onTouchItem(v, event, position)
        }

        return view
    }

    override fun getItem(position: Int): Any {
        // Returns the mode's toString, or an empty string for a null list or an out-of-range
        // position.
        return data.soundModeSinnerList?.getOrNull(position)?.toString() ?: ""
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent)
    }

}
