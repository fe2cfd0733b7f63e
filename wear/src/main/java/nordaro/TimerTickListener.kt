/*
 * Callbacks TimerHelper's once-a-second tick sends to each listener, in this order.
 */
package nordaro

interface TimerTickListener {

    fun onSecondTick()

    fun onMinuteTick()

    fun onMidnightTick()

    fun onPrayerStatusChange()
}
