/*
 * Turns a sound mode, prayer index and offset into a raw resource URI and plays it. Adan and Beep
 * each map to one fixed resource. Audio selects a clip by prayer and offset, or returns null when
 * no clip exists for that offset. Any other mode, including Silent, maps to one default resource.
 * playSound accepts the possibly null URI and keeps playback errors inside itself, so callers such
 * as AdanAlarmScheduler.showNotification need no extra handling.
 */
package adan.alarm

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri

import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.model.keep.SoundMode

import app.resources.AppLog

object AlarmSounds {
    fun getSoundUri(soundMode: SoundMode, prayerIndex: Int, offsetMinute: Int): Uri? {
        AppLog.log("getSoundRaw", "$soundMode $prayerIndex $offsetMinute")

        // Determine the URI based on the soundMode
        val uri = when (soundMode) {
            // Adan ignores prayer index and offset and always uses one clip.
            SoundMode.Adan -> Uri.parse(
                "android.resource://" +
                        AppApplication.instance.packageName + "/2131820548"
            )

            SoundMode.Audio -> {
                // Select the appropriate audio based on prayerIndex and offsetMinute
                if (prayerIndex == 1) {
                    // Prayer index 1 has clips for offsets 0, ±5, ±10 and ±15 minutes. Any other
                    // offset, for example -20, yields null.
                    when (offsetMinute) {
                        0 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820560"
                        )

                        -15 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820562"
                        )

                        -10 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820561"
                        )

                        -5 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820563"
                        )

                        +15 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820558"
                        )

                        +10 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820557"
                        )

                        +5 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820559"
                        )

                        else -> null
                    }
                } else {

                    // All other prayers have clips only for 0 and for negative offsets from -5 to
                    // -30 in steps of 5. Positive offsets, for example +5, yield null.
                    when (offsetMinute) {

                        -30 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820554"
                        )

                        -25 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820553"
                        )

                        -20 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820552"
                        )

                        -15 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820551"
                        )

                        -10 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820550"
                        )

                        -5 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820555"
                        )

                        0 -> Uri.parse(
                            "android.resource://" +
                                    AppApplication.instance.packageName + "/2131820549"
                        )

                        else -> null
                    }

                }
            }

            // Beep, like Adan, uses one clip regardless of prayer or offset.
            SoundMode.Beep -> Uri.parse(
                "android.resource://" +
                        AppApplication.instance.packageName + "/2131820546"
            )

            else -> Uri.parse(
                "android.resource://" +
                        AppApplication.instance.packageName + "/2131820564"
            )

        }
        AppLog.log("getSoundRaw", "$soundMode $prayerIndex $offsetMinute $uri")

        // A null result still reaches playSound, which handles that case itself.
        return uri
    }

    /**
     * Fire-and-forget: the Ringtone is started and not kept, so no stop call is available to the
     * caller.
     */
    fun playSound(uri: Uri?, context: Context) {
        try {
            // getRingtone can return null when the URI cannot be opened. The play call then
            // throws, and like any other exception here it is printed rather than passed to the
            // caller.
            val r = RingtoneManager.getRingtone(context, uri)
            r.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
