/*
 * Drives the watch home pages against a fixed clock and checks the text and list state each page
 * shows. It uses helpers inherited from WatchTest: at sets the time, mainOnPage opens the main
 * screen on a given page, shown reads a view's text, and idle advances time. Each test sets the
 * time first, then opens the page, and may then advance the clock. Tests that skip at run at
 * 12:00, as the +0:08 after dhuhr 11:52 shows.
 */
package nordaro.ui_homeScreens

import androidx.recyclerview.widget.RecyclerView
import com.ems.masaajidalkuwait.R
import nordaro.WatchTest
import org.junit.Assert.assertEquals
import org.junit.Test

/** 19 June 2026 in Kuwait (4 Muharram 1448): dhuhr 11:52, asr 15:23, maghrib 18:52, isha 20:23. */
class PagesTest : WatchTest() {

    @Test
    fun page1ShowsHijriDateNextPrayerAndTimeLeft() {
        // At 13:00 the next prayer is asr at 15:23, shown on a 12-hour clock as 03:23. The 2:22:57
        // left is split into hours:minutes in remaining and seconds in remainingSec.
        at(13, 0)
        val main = mainOnPage(0)

        assertEquals("04 محرم", main.shown(R.id.hijriDate))
        assertEquals(main.getString(R.string.asr), main.shown(R.id.textPrayerName))
        assertEquals("03:23", main.shown(R.id.textViewPrayerTime))
        assertEquals("2:22", main.shown(R.id.remaining))
        assertEquals("57", main.shown(R.id.remainingSec))
        // Advancing one second must tick the seconds field down from 57 to 56.
        idle(1)
        assertEquals("56", main.shown(R.id.remainingSec))
    }

    @Test
    fun page1CountsUpDuringTheHalfHourAfterAdhan() {
        val main = mainOnPage(0)

        assertEquals(main.getString(R.string.dhuhar), main.shown(R.id.textPrayerName))
        assertEquals("11:52", main.shown(R.id.textViewPrayerTime))
        // Within half an hour after an adhan the page keeps that prayer and counts up with a plus
        // sign: 12:00 minus 11:52 gives +0:08.
        assertEquals("+0:08", main.shown(R.id.remaining))
    }

    @Test
    fun atMidnightThePagesMoveToTheNewDay() {
        at(23, 59, 50)
        val main = mainOnPage(0)
        // Ten seconds from 23:59:50 reach midnight, so the Hijri date steps from 04 to 05 and the
        // next item is last_third, which follows isha and mid_night in the day's list.
        idle(10)

        assertEquals("05 محرم", main.shown(R.id.hijriDate))
        assertEquals(main.getString(R.string.last_third), main.shown(R.id.textPrayerName))
    }

    @Test
    fun page2ListsTheDayAndHighlightsTheCurrentPrayer() {
        val main = mainOnPage(1)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as Page2PrayerListAdapter

        assertEquals(listOf(R.string.fajar, R.string.shurooq, R.string.dhuhar, R.string.asr, R.string.magrib, R.string.isha, R.string.mid_night, R.string.last_third),
            adapter.list.take(adapter.itemCount).map { it.title })
        // Index 2 is dhuhar, which is current at the default 12:00.
        assertEquals(2, adapter.selected)
    }

    @Test
    fun page2MovesTheHighlightWhenTheHalfHourEnds() {
        at(12, 21, 50)
        val main = mainOnPage(1)
        val adapter = main.findViewById<RecyclerView>(R.id.recyclerView).adapter as Page2PrayerListAdapter
        assertEquals(2, adapter.selected)

        // 12:21:50 plus ten seconds is 12:22, thirty minutes after dhuhr at 11:52, so the
        // highlight moves from index 2 (dhuhar) to 3 (asr).
        idle(10)
        assertEquals(3, adapter.selected)
    }

    @Test
    fun page4ShowsThePrayerPassedAndTheNextOne() {
        at(13, 0)
        val main = mainOnPage(3)

        assertEquals(main.getString(R.string.dhuhar), main.shown(R.id.p1))
        assertEquals("11:52", main.shown(R.id.t1))
        // The passed prayer counts up from 11:52 and the next counts down to 15:23, both as
        // hours:minutes.
        assertEquals("+1:08", main.shown(R.id.t11))
        assertEquals(main.getString(R.string.asr), main.shown(R.id.p2))
        assertEquals("03:23", main.shown(R.id.t2))
        assertEquals("2:22", main.shown(R.id.t13))
    }

    @Test
    fun page5ShowsThemWithSeconds() {
        at(13, 0)
        val main = mainOnPage(4)

        assertEquals(main.getString(R.string.dhuhar), main.shown(R.id.t444))
        // These are the same two spans as on page 4, with seconds appended.
        assertEquals("+1:08:02", main.shown(R.id.t11))
        assertEquals(main.getString(R.string.asr), main.shown(R.id.t333))
        assertEquals("2:22:57", main.shown(R.id.t111))
        assertEquals("03:23", main.shown(R.id.t222))
    }
}
