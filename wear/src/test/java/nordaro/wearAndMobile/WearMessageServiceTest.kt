/*
 * Feeds fake Wear messages to the watch's message service and checks that only an offset message
 * on /my_path changes the stored offset and the prayer times shown.
 */
package nordaro.wearAndMobile

import com.ems.masaajidalkuwait.R
import com.google.android.gms.wearable.MessageEvent
import nordaro.Pref
import nordaro.WatchTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class WearMessageServiceTest : WatchTest() {

    private fun receive(path: String, text: String) {
        // Robolectric builds and creates the service before the event is delivered, and idle(1)
        // runs afterwards before any assertions.
        Robolectric.buildService(WearMessageService::class.java).create().get().onMessageReceived(object : MessageEvent {
            override fun getPath() = path
            override fun getData() = text.toByteArray()
        })
        idle(1)
    }

    @Test
    fun thePhonesOffsetMovesThePrayerTimes() {
        at(13, 0)
        val main = mainOnPage(0)
        assertEquals("03:23", main.shown(R.id.textViewPrayerTime))

        // An offset of -90 seconds moves asr from 15:23 to 15:21:30, shown as 03:21.
        receive("/my_path", "offset -90")

        assertEquals(-90, Pref.getOffsetSeconds())
        assertTrue(Pref.getBoolean("offsetSet1stTime"))
        assertEquals("03:21", main.shown(R.id.textViewPrayerTime))
    }

    @Test
    fun otherMessagesChangeNothing() {
        // Neither a wrong path nor text on the right path that is not an offset command changes
        // the offset, so it stays 0.
        receive("/other", "offset 60")
        receive("/my_path", "hello")

        assertEquals(0, Pref.getOffsetSeconds())
    }
}
