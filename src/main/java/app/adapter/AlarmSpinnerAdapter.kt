/*
 * Backs a spinner of alarm offsets for one prayer. getView builds the closed spinner through
 * createView. getDropDownView hides values already used by another alarm of the same prayer and
 * attaches a touch listener to every other row. Each row shows items[position] as a string passed
 * through toLtrString. mainList and prayerIndex are read again for each drop-down row, so the
 * hidden set follows the list's contents when the drop-down is built.
 */
package app.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.Space
import android.widget.TextView
import app.arabic.toLtrString
import app.resources.AppLog
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.model.keep.AlarmData

class AlarmSpinnerAdapter(
     private val mainList: ArrayList<AlarmData>,
    private val prayerIndex: Int,
    private var context: Context, private val items: List<Any>?,
    itemLayoutRes: Int? = null, dropDownLayoutRes: Int? = null,  hintRes: Int? = null,
    private val onItemClick: ((Int) -> Unit)? = null
) : BaseAdapter() {


    /**
     * Null layout or hint arguments fall back to these defaults; each layout must contain a
     * TextView with id android.R.id.text1.
     */
    private val itemLayoutRes = itemLayoutRes ?: R.layout.spinner_item_1
    private val dropDownLayoutRes = dropDownLayoutRes ?: R.layout.drop_down_item_1
    private val hintRes = hintRes ?: R.string.empty


    /**
     * Calls onItemClick only on ACTION_DOWN, so one press reports once. Returning false leaves the
     * event unconsumed, so the view's normal touch handling still runs.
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



        txt.text = items?.getOrNull(position)?.toString()?.toLtrString()







        txt.setHint(hintRes)

        return view
    }

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun getDropDownView(position: Int,  convertView: View?, parent: ViewGroup): View {



        // Offsets already used by an alarm of this prayer are hidden
        val takenOffsets = mainList.filter { it.prayerIndex == prayerIndex }.map { it.alarmOffsetMinute }
        // Matching uses equals, so item values must have the same type as alarmOffsetMinute. With
        // an alarm for this prayer at offset 10 and items [5, 10, 15], position 1 becomes an empty
        // Space.
        if (takenOffsets.contains(items?.getOrNull(position))) {
            try {
                (parent as? ListView)?.let { listView ->
                    listView.divider = ColorDrawable(Color.parseColor("#434343"))
                    listView.dividerHeight = 0
                }

            } catch (_: Exception) { }
            return Space(parent.context)
        }


        val view = LayoutInflater.from(context)
            .inflate(dropDownLayoutRes, parent, false)

        val txt = view.findViewById<TextView>(android.R.id.text1)


        txt.text =  items?.getOrNull(position)?.toString()?.toLtrString()


        txt.setOnTouchListener { v, event ->
            onTouchItem(v, event, position)
        }

        return view
    }

    override fun getItem(position: Int): Any {
        // A null list or an out-of-range position gives an empty string instead of throwing.
        return items?.getOrNull(position)?.toString() ?: ""
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent)
    }

}
