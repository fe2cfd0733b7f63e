/*
 * Reads the nightTable.csv asset into a shared in-memory list and finds rows by month and day.
 * findNight calls loadNights on every lookup. loadNights parses the file only while the list is
 * empty, and findNight then scans the list linearly.
 */
package app.db

import com.ems.masaajidalkuwait.application.AppApplication
import java.io.InputStreamReader

object NightTable {
    private val nights = ArrayList<NightDbItem>()

    fun findNight(month: Int, day: Int): NightDbItem? {
        val generatedNights: ArrayList<NightDbItem> = loadNights()
        
        for (night in generatedNights) {
            // A stored day is one behind the requested day. findNight(3, 10) matches the row with
            // month 3 and day 9, and a requested day of 1 looks for day 0.
            if (night.month == month && night.day == day - 1) {
                return night
            }
        }

        return null
    }

    fun loadNights(): ArrayList<NightDbItem> {
        // Parsing happens once per process, unless the file yields no rows; in that case every
        // call reads the asset again.
        if (nights.isEmpty()) {
            nights.clear()

            val isStream = AppApplication.instance.assets.open("nightTable.csv")

            // 'use' closes the reader when done
            InputStreamReader(isStream, Charsets.UTF_8).buffered().use { reader ->

                val lines = reader.lineSequence()

                for (line in lines) {
                    // Skip blank lines and the header
                    if (line.isBlank() || line.contains("mid_night,third_night,month,day,id")) {
                        continue
                    }

                    // Columns are mid_night, third_night, month, day and id. A line with fewer
                    // than five fields throws IndexOutOfBoundsException, and a non-numeric month,
                    // day or id throws NumberFormatException. Neither exception is caught here.
                    val split = line.trim().split(',')


                    // Build the row
                    val nightItem = NightDbItem(
                        mid_night = split[0],
                        third_night = split[1],
                        month = split[2].toInt(),
                        day = split[3].toInt(),
                        id = split[4].toInt()
                    )

                    nights.add(nightItem)
                }
            }
        }

        return nights
    }
}
