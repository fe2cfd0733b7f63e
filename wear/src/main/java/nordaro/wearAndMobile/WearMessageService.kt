/*
 * Handles Wearable messages on "/my_path": an "offset N" text saves N seconds via Pref, marks the
 * offset as set and flags a pending TimerHelper refresh.
 */
package nordaro.wearAndMobile

import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import kotlin.text.Charsets
import nordaro.Pref
import nordaro.TimerHelper

class WearMessageService : WearableListenerService() {

    override fun onMessageReceived(messageEvent: MessageEvent) {
        super.onMessageReceived(messageEvent)

        try {
            if (messageEvent.path == "/my_path") {

                val str = String(messageEvent.data, Charsets.UTF_8)

                if (str.startsWith("offset ")) {
                    // Parses the text after the prefix: "offset 30" gives 30, and a non-numeric
                    // tail throws NumberFormatException, which is caught below.
                    Pref.setOffsetSeconds(
                        str.replace("offset ", "").toInt()
                    )
                    Pref.putBoolean("offsetSet1stTime", true)
                    TimerHelper.setPendingOffsetChangeRefresh(true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
