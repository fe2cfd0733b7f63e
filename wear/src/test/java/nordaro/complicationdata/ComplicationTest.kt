/*
 * Checks the complication service at 13:00 on the shared test clock. Each test builds one
 * complication type and compares its value and texts with that moment's prayer checkpoints. One
 * test instead checks that the enabled flag ends up false once every activated complication is
 * deactivated.
 */
package nordaro.complicationdata

import androidx.wear.watchface.complications.data.ComplicationType
import androidx.wear.watchface.complications.data.LongTextComplicationData
import androidx.wear.watchface.complications.data.RangedValueComplicationData
import androidx.wear.watchface.complications.data.ShortTextComplicationData
import com.ems.masaajidalkuwait.R
import java.time.Instant
import nordaro.AppApplication
import nordaro.Pref
import nordaro.WatchTest
import nordaro.rtlEmbed
import nordaro.ui_homeScreens.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** At 13:00 on 19 June 2026: dhuhr's half hour ended at 12:22, asr at 15:23. */
class ComplicationTest : WatchTest() {

    private lateinit var service: CustomComplicationDataSourceServiceV4
    /**
     * Read through the service, so the expected name comes from the same resources as the
     * complication text.
     */
    private val asr get() = service.getString(R.string.asr)

    @Before
    fun setUp() {
        at(13, 0)
        service = Robolectric.buildService(CustomComplicationDataSourceServiceV4::class.java).create().get()
    }

    /**
     * Texts are resolved at the app's clock time, which is 13:00 here.
     */
    private fun now() = Instant.ofEpochMilli(AppApplication.nowCal.timeInMillis)

    @Test
    fun rangedValueShowsTheTimeLeftToTheNextPrayer() {
        val data = service.getComplicationDataItem(ComplicationType.RANGED_VALUE, 1) as RangedValueComplicationData

        // From dhuhr's half-hour end at 12:22 to asr at 15:23 is 181 minutes, and 38 of them have
        // passed by 13:00. The value is the share still left: 1 - 38/181 ≈ 0.79.
        assertEquals(1 - 38f / 181, data.value, 0.001f)
        // Times use 12-hour hh:mm, so 15:23 reads 03:23, and the text is wrapped in right-to-left
        // embedding.
        assertEquals(rtlEmbed("03:23 $asr"), data.text!!.getTextAt(service.resources, now()).toString())
        // The title is hours:minutes until asr: 13:00 to 15:23 gives 2:23.
        assertEquals("2:23", data.title!!.getTextAt(service.resources, now()).toString())
        assertEquals(MainActivity::class.java.name, shadowOf(data.tapAction).savedIntent.component!!.className)
    }

    @Test
    fun longAndShortTextShowNameAndTime() {
        val long = service.getComplicationDataItem(ComplicationType.LONG_TEXT, 1) as LongTextComplicationData
        val short = service.getComplicationDataItem(ComplicationType.SHORT_TEXT, 1) as ShortTextComplicationData

        // Long text puts the name before the time; short text splits them into text and title.
        assertEquals("$asr 03:23", long.text.getTextAt(service.resources, now()).toString())
        assertEquals(asr, short.text.getTextAt(service.resources, now()).toString())
        assertEquals("03:23", short.title!!.getTextAt(service.resources, now()).toString())
    }

    @Test
    fun updatesStopWhenTheLastComplicationGoes() {
        // Two different ids, each deactivated after it was activated, leave no complication
        // active.
        service.onComplicationActivated(5, ComplicationType.SHORT_TEXT)
        service.onComplicationDeactivated(5)
        service.onComplicationActivated(6, ComplicationType.SHORT_TEXT)
        service.onComplicationDeactivated(6)

        assertFalse(Pref.getBoolean(isComplicationEnablesPrefKey()))
    }
}
