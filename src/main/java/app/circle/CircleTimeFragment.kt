/*
 * Shows one circle clock page. The fragment inflates the layout id passed in the "layout"
 * argument, fills whichever time views that layout contains from PrayerTimer, and refreshes them
 * on every onTimesChanged. Views are found through a per-id cache that is emptied in
 * onDestroyView. The listener is added in onViewCreated and removed in onDestroy, and a tap on
 * circleLL asks the host CircleTimeActivity to show its current page.
 */
package app.circle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.arabic.PrayerTimer
import app.arabic.PrayerTimesListener
import app.arabic.setTimeWithAmPm
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.circleTimePages.CircleTimeActivity

class CircleTimeFragment : Fragment() {

    private val layoutRes = R.layout.fragment_circle_default
    private var timeListener: PrayerTimesListener? = null

    /**
     * If the host is not a CircleTimeActivity, or the fragment is detached, the cast throws and
     * the error is only printed.
     */
    private fun onCircleLayoutClick(circleTimeFragment: CircleTimeFragment, it: View) {
        try {
            var parent = (circleTimeFragment.activity as CircleTimeActivity)
            parent.showCurrentPage()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A view missing from the layout is skipped, but a layout with nextParayerTime, current_time
     * or current_time_standard must also hold the matching am/pm view, or the cast throws to the
     * caller's catch. Both current-time views share current_time_am_pm.
     */
    fun refreshTimes() {
        findCachedView(ViewIds.nextParayerName)?.let { (it as TextView).text = PrayerTimer.prayerName }
        findCachedView(ViewIds.nextParayerTimeRemainingLabel)?.let { (it as TextView).text = PrayerTimer.statusText }

        findCachedView(ViewIds.nextParayerTime)?.let {
            (it as TextView).setTimeWithAmPm(
                PrayerTimer.prayerTime,
                findCachedView(ViewIds.nextParayerTime_am_pm) as TextView
            )
        }

        findCachedView(ViewIds.nextParayerTimeRemaining)?.let { (it as TextView).text = PrayerTimer.upcomingLabel }
        findCachedView(ViewIds.current_time)?.let {
            (it as TextView).setTimeWithAmPm(
                PrayerTimer.currentTime,
                findCachedView(ViewIds.current_time_am_pm) as TextView
            )
        }
        findCachedView(ViewIds.current_time_standard)?.let {
            (it as TextView).setTimeWithAmPm(
                PrayerTimer.currentTimeWithSeconds,
                findCachedView(ViewIds.current_time_am_pm) as TextView
            )
        }
    }

    fun registerTimeListener() {
        // Removing the previous listener first keeps repeated calls from stacking listeners on
        // PrayerTimer.
        PrayerTimer.removeListener(timeListener)
        timeListener = object : PrayerTimesListener {

            override fun onSecondTick() {}

            override fun onTimesChanged() {
                try {
                    refreshTimes()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPrayerChanged() {}
        }
        PrayerTimer.addListener(timeListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without arguments this is null, and the default layout is used.
        val layout = arguments?.getInt("layout", layoutRes)
        return inflater.inflate(layout ?: layoutRes, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed here, not in onDestroyView. In between, view is null, so
        // findCachedView returns null and refreshTimes changes nothing.
        PrayerTimer.removeListener(timeListener)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // The layout must contain circleLL. Otherwise this call throws, and both refreshTimes
            // and the listener registration are skipped.
            view.findViewById<View>(R.id.circleLL).setOnClickListener { onCircleLayoutClick(this, it) }
            refreshTimes()
            this.registerTimeListener()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val viewCache = mutableMapOf<Int, View>()
    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks a view up once and caches it until the view is destroyed
    fun findCachedView(viewId: Int): View? {
        // The early return leaves findCachedView without storing anything, so a missing view is
        // looked up again on the next call.
        return viewCache.getOrPut(viewId) {
            view?.findViewById(viewId) ?: return null
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
