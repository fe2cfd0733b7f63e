/*
 * Alarm sound modes, which Gson serializes under uppercase names such as ADAN and SILENT.
 */
package com.ems.masaajidalkuwait.model.keep

import com.google.gson.annotations.SerializedName

enum class SoundMode {
    @SerializedName("ADAN")
    Adan,

    @SerializedName("AUDIO")
    Audio,

    @SerializedName("BEEP")
    Beep,

    @SerializedName("SILENT")
    Silent
}
