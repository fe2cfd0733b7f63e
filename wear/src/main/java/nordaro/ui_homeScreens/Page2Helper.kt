/*
 * Builds the prayer list page: inflate creates the binding, bindView attaches an adapter over
 * displayList, and onPrayerStatusChange refills that list and scrolls. The adapter holds this same
 * displayList instance, so refilling it in place and calling notifyDataSetChanged updates the
 * rows. Calls must follow that order because binding and adapter are lateinit.
 */
package nordaro.ui_homeScreens

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.ems.masaajidalkuwait.databinding.FragmentPage2Binding
import nordaro.AppApplication
import nordaro.CheckPoint
import nordaro.TimerHelper

class Page2Helper {
    lateinit var binding: FragmentPage2Binding
    lateinit var adapter: Page2PrayerListAdapter
    /**
     * Runs when the settings view is clicked; it does nothing until a caller assigns it.
     */
    var gotoSettings = {}
    val displayList = ArrayList<CheckPoint>()
    fun inflate(inflater: LayoutInflater, container: ViewGroup?): FragmentPage2Binding {
        binding = FragmentPage2Binding.inflate(inflater, container, false)
        return binding
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindView(isPreview: Boolean = false) {

        adapter = Page2PrayerListAdapter(displayList)
        binding.recyclerView.layoutManager = object : LinearLayoutManager(binding.recyclerView.context) {
            override fun canScrollVertically(): Boolean {
                if (isPreview) return false
                return super.canScrollVertically()
            }
        }
        binding.recyclerView.adapter = adapter
        onPrayerStatusChange()
        binding.settings.setOnClickListener {
            gotoSettings()
        }
        binding.recyclerView.requestFocus()
        // Touches anywhere on the root are passed to the list so it can be scrolled from any part
        // of the page; returning true consumes them even in preview.
        binding.rootBIL.setOnTouchListener { view, motionEvent ->
            if (!isPreview)
                binding.recyclerView.onTouchEvent(motionEvent)
            return@setOnTouchListener true
        }
    }

    fun onPrayerStatusChange() {
        binding.hijriDate.text = TimerHelper.hijri_D_MMM
        displayList.clear()
        displayList.addAll(TimerHelper.all_checkPoints.filter { !it.is30() })
        adapter.selected =
            displayList.indexOfFirst { it.title == TimerHelper.all_checkPoints.firstOrNull { it.timeStamp >= AppApplication.nowCal.timeInMillis && !it.isNight() }?.title }
        adapter.notifyDataSetChanged()

        // start from the top when the first entry is selected at these scroll positions
        if ((getScroll1Position() == 5 && adapter.selected == 0) || (getScroll1Position() == 7 && adapter.selected == 0)) {
            binding.recyclerView.scrollToPosition(0)
        } else {
            binding.recyclerView.scrollToPosition(getScroll1Position())
        }

    }

    fun getScroll1Position(): Int {
        val now = AppApplication.nowCal.timeInMillis
        // Index just before the first future entry: for entries at 08:00, 12:00 and 15:00 with now
        // at 13:00, the first future entry is index 2, giving 1; -1 when the first entry is
        // already future or none is.
        return displayList.withIndex().firstOrNull { it.value.timeStamp > now }?.index?.let { it -1 } ?: -1
    }
}
