package app.arabic

/** Told by PrayerTimer, on the main thread, as the clock moves; implement what you need. */
interface PrayerTimesListener {
    /** Every second. */
    fun onSecondTick() {}

    /** When a new minute starts. */
    fun onMinuteTick() {}

    /** When the date changes (the day's prayer times were reloaded). */
    fun onMidnight0000() {}

    /** When any of PrayerTimer's texts changed. */
    fun onTimesChanged() {}

    /** When the prayer shown (or its before/after state) changed. */
    fun onPrayerChanged() {}
}
