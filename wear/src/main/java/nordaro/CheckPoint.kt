package nordaro

import androidx.annotation.StringRes

/**
 * One moment of the day: a prayer's adhan, the end of its 30 minutes after adhan, or a night mark.
 */
class CheckPoint(
    @StringRes val title: Int,
    val timeStamp: Long,
    val timeStampOfAdhan: Long = timeStamp,
    val isTomorrowFajr: Boolean = false,
    private val after30: Boolean = false,
    private val night: Boolean = false
) {

    /**
     * timeStampOfAdhan equals timeStamp unless it is passed in.
     */
    fun is30() = after30

    fun isNight() = night
}
