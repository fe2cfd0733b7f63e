/*
 * Holds one prayer-time row (month, day, time text and prayer index). PRAYER_NAMES maps indices 0
 * to 5 to string resources.
 */
package app.db

import com.ems.masaajidalkuwait.R

class TimeDbItem(
    var month: Int,
    var day: Int,
    var time: String,
    var prayer: Int
) {
companion object {
    /**
     * Order matters here: prayer value 0 maps to R.string.fajar, the index that
     * PrayerTimeTable.findPrayer selects.
     */
    val PRAYER_NAMES = arrayOf(
        R.string.fajar,
        R.string.shurooq,
        R.string.dhuhar,
        R.string.asr,
        R.string.magrib,
        R.string.isha
    )
}

    override fun toString(): String {
        return ("TimeDbItem{" + ", month=" + month + ", day=" + day + ", time='" + time + '\''
                + ", prayer=" + prayer) + '}'
    }

}
