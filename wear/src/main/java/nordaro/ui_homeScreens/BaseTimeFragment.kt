/*
 * Base fragment for the home pages that makes them follow TimerHelper ticks. Once the view exists,
 * updateTicker registers a listener that forwards prayer-status, minute and second ticks to open
 * hooks that do nothing by default, so subclasses override only the ones they need. The listener
 * is removed again in onDestroy.
 */
package nordaro.ui_homeScreens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import nordaro.BaseFragment
import nordaro.TimerHelper
import nordaro.TimerTickListener

abstract class BaseTimeFragment : BaseFragment() {

    /**
     * The listener currently registered with TimerHelper, kept so that the same object can be
     * removed later; null until updateTicker first runs.
     */
    var ticker: TimerTickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        updateTicker()
    }

    override fun onDestroy() {
        super.onDestroy()

        TimerHelper.removeListener(ticker)
    }

    open fun onPrayerStatusChange() {

    }

    open fun onMinuteTick() {

    }

    open fun onSecondTick() {

    }

    fun updateTicker() {

        // Removing the old listener first means a recreated view replaces the earlier registration
        // instead of adding a second one, so hooks don't fire twice per tick.
        TimerHelper.removeListener(ticker)

        ticker = object : TimerTickListener {

            // Midnight ticks are received but not passed on to any hook.
            override fun onMidnightTick() {

            }

            override fun onPrayerStatusChange() {

                this@BaseTimeFragment.onPrayerStatusChange()
            }

            override fun onMinuteTick() {

                this@BaseTimeFragment.onMinuteTick()
            }

            override fun onSecondTick() {

                // Only second ticks are wrapped, so an exception from a subclass's per-second
                // update is printed and does not reach TimerHelper.
                try {
                    this@BaseTimeFragment.onSecondTick()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        TimerHelper.addListener(ticker)
    }
}
