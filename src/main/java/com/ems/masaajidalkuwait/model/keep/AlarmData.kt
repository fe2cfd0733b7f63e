package com.ems.masaajidalkuwait.model.keep

import android.widget.LinearLayout
import com.google.gson.annotations.Expose

data class AlarmData(
    @Expose val prayerIndex: Int,
    @Expose var isEnabled: Boolean,
    @Expose var soundMode: SoundMode,
    @Expose var alarmOffsetMinute: Int,
    var linearLayout: LinearLayout? = null,
    var timeSinnerList: MutableList<Int>? = null,
    var soundModeSinnerList: List<SoundMode>? = null,
) {
    // Combines prayer index and offset into a single id
    val calculatedUniqueID: Int
        get() = prayerIndex * 1000 + alarmOffsetMinute

    /**
     * Example: Audio at +5 is rejected for alarmType 0 but allowed for alarmType 1.
     */
    fun isSoundModeAvailableForThisMinute(alarmType: Int, soundMode: SoundMode, alarmOffset: Int): Boolean {
        //Adan is only available at offset 0, and AUDIO only at offset 0 or less unless alarmType is 1
        return !(soundMode == SoundMode.Adan && alarmOffset != 0) &&
                (alarmType == 1 || !(soundMode == SoundMode.Audio && alarmOffset > 0))
    }
}
