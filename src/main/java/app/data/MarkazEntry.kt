package app.data

import com.google.gson.annotations.SerializedName

/**
 * One Ramadan markaz lecture, and the row of the MarkazAlarm table that keeps its reminder.
 */
class MarkazEntry(
    @SerializedName("markas_ramdan_description_id") val descriptionId: Int = 0,
    @SerializedName("teacher") val teacher: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("is_live") @get:JvmName("getIsLive") val isLive: String? = null,
    @SerializedName("time") val time: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("video_active") val videoActive: String? = null,
    var remindAtSelected: Int = -1,
    var remindAtSaved: Int = -1,
    var isReminderSet: Boolean = false,
    var alarmTimeInMillis: Long = 0
)
