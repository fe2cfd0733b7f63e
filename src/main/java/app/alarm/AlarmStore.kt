/*
 * Keeps per-prayer alarm settings as a JSON list in preferences under one key, returning six
 * enabled Beep alarms with indices 0 to 5 and offset 0 when nothing is stored. Saving writes a
 * NO_ALARM flag, then the JSON, then asks the scheduler to reschedule, so alarm changes should go
 * through saveAlarms. Both loading and saving use a Gson that handles only fields marked with
 * @Expose.
 */
package app.alarm

import adan.alarm.AdanAlarmScheduler
import app.debug.PreferenceHelper
import app.debug.getEditor
import app.resources.AppLog
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.model.keep.AlarmData
import com.ems.masaajidalkuwait.model.keep.SoundMode
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

object AlarmStore {
val allOffsets = arrayOf(-30, -25, -20, -15, -10, -5, 0, 5, 10, 15, 20, 25, 30)
val offsetsBefore = arrayOf(-30, -25, -20, -15, -10, -5, 0)
val offsetsCentered = arrayOf(-15, -10, -5, 0, 5, 10, 15)
val offsetsShuffled = arrayOf(0, -5, 5, -10, 10, -15, 15, -20, 20, -25, 25, -30, 30)

fun getAllOffsets() = allOffsets.toList()


/**
 * Six string resources, one for each index used by the default alarms.
 */
val prayerNameRes = arrayOf(
    R.string.fajar,
    R.string.shurooq,
    R.string.dhuhar,
    R.string.asr,
    R.string.magrib,
    R.string.isha
)


fun loadAlarms(): ArrayList<AlarmData> {
    val json = PreferenceHelper.getPrefString(AppApplication.instance, "ALARM_SETTINGS_7")
    AppLog.log("sssssssssss", json)

    // A blank stored value falls through to the defaults instead of being parsed.
    if (json.isNotBlank()) {
        val listType = object : TypeToken<ArrayList<AlarmData?>?>() {
        }.type
        return createGson().fromJson(json, listType)
    }
    return createDefaultAlarms()
}

fun createDefaultAlarms(): ArrayList<AlarmData> = ArrayList<AlarmData>().apply {
    repeat(6) {
        add(AlarmData(it, true, SoundMode.Beep, 0))
    }
}


fun createGson(): Gson {
    return GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
}

fun getSoundModeLabel(m: SoundMode) = when (m) {
    SoundMode.Beep -> R.string.beep
    SoundMode.Audio -> R.string.audio
    SoundMode.Adan -> R.string.adan
    SoundMode.Silent -> R.string.silent
}


fun saveAlarms(alarms: ArrayList<AlarmData>) {
     // NO_ALARM is true when no alarm is enabled, which includes an empty list.
     getEditor().putBoolean(
        "NO_ALARM", !alarms.map {
            it.isEnabled
        }.contains(true)
    ).apply()

    val json = createGson().toJson(
        alarms,
        object : TypeToken<ArrayList<AlarmData?>?>() {
        }.type
    )

    AppLog.log("sssssssssss", json)
    PreferenceHelper.setPrefString(AppApplication.instance, "ALARM_SETTINGS_7", json)
    // Rescheduling happens only after the new JSON has been stored.
    AdanAlarmScheduler.scheduleAlarms(AppApplication.instance)
}
}
