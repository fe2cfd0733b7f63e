/*
 * Reads the kuwaitPrayers.csv asset into a shared list on first use and answers lookups by month
 * and day. Both query methods call loadPrayers, which parses only while the list is empty, and
 * then scan the list. A stored day is matched against the requested day minus one. getMonthPrayers
 * returns every row for that day; findPrayer returns only the first row whose prayer index is 0.
 */
package app.db

import com.ems.masaajidalkuwait.application.AppApplication
import java.io.InputStreamReader

object PrayerTimeTable {
    private val prayers = ArrayList<TimeDbItem>()

    /**
     * Although named for a month, it returns rows for one day only: (5, 12) returns all rows with
     * month 5 and day 11.
     */
    fun getMonthPrayers(month: Int, day: Int): List<TimeDbItem> {
        val generatedPrayers = loadPrayers()

        // Filter on month and day
        return generatedPrayers.filter { prayer ->
            prayer.month == month && prayer.day == day - 1
        }.toList()
    }

    fun findPrayer(month: Int, day: Int): TimeDbItem? {
        val generatedPrayers = loadPrayers()

        // 'find' returns the first match or null
        return generatedPrayers.find { prayer ->
            prayer.month == month &&
                    prayer.day == day - 1 &&
                    prayer.prayer == 0
        }
    }

    fun loadPrayers(): ArrayList<TimeDbItem> {
        if (prayers.isEmpty()) {
            prayers.clear()

            val isStream = AppApplication.instance.assets.open("kuwaitPrayers.csv")

            // 'use' closes the reader when done
            InputStreamReader(isStream, Charsets.UTF_8).buffered().use { reader ->

                val lines = reader.lineSequence()

                // The line at index 0 is treated as the header and skipped whatever it contains.
                for ((index, line) in lines.withIndex()) {

                    // Skip blank lines and the header
                    if (line.isBlank() || index <= 0) {
                        continue
                    }

                    // Columns are month, day, time and prayer; bad numbers throw
                    // NumberFormatException.
                    val split = line.trim().split(',')

                    // A time must have three or four characters. A three-character time is
                    // left-padded, so 430 becomes 0430, and any other length aborts the load with
                    // a RuntimeException.
                    var time = split[2]
                    if (time.length == 3) {
                        time = "0$time"
                    } else if (time.length != 4) {
                        throw RuntimeException("Error on Time length")
                    }

                    // Build the row
                    val prayer = TimeDbItem(
                        month = split[0].toInt(),
                        day = split[1].toInt(),
                        time = time,
                        prayer = split[3].toInt()
                    )

                    prayers.add(prayer)

                }
            }
        }

        return prayers
    }
}
