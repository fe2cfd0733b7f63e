/*
 * Supplies Wear OS watch-face complications that show the current prayer name, time and progress,
 * all read from TimerHelper. Activation appends the instance id to a comma-separated list stored
 * in Pref and sets an enabled flag. Deactivation removes the id, keeps the flag in line with
 * whether any id remains, and drops the minute ticker once the list is empty. Previews and live
 * requests both go through getComplicationDataItem, which refreshes TimerHelper and then builds
 * ranged-value, long-text or short-text data according to the requested type.
 */
package nordaro.complicationdata

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.util.Log

import androidx.wear.watchface.complications.data.ComplicationData
import androidx.wear.watchface.complications.data.ComplicationText
import androidx.wear.watchface.complications.data.ComplicationType
import androidx.wear.watchface.complications.data.CountDownTimeReference
import androidx.wear.watchface.complications.data.CountUpTimeReference
import androidx.wear.watchface.complications.data.LongTextComplicationData
import androidx.wear.watchface.complications.data.MonochromaticImage
import androidx.wear.watchface.complications.data.PlainComplicationText
import androidx.wear.watchface.complications.data.RangedValueComplicationData
import androidx.wear.watchface.complications.data.ShortTextComplicationData
import androidx.wear.watchface.complications.data.TimeDifferenceComplicationText
import androidx.wear.watchface.complications.data.TimeDifferenceStyle
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceUpdateRequester
import androidx.wear.watchface.complications.datasource.ComplicationRequest
import androidx.wear.watchface.complications.datasource.SuspendingComplicationDataSourceService

import java.time.Instant

import com.ems.masaajidalkuwait.R
import nordaro.AppApplication
import nordaro.CheckPoint
import nordaro.Pref
import nordaro.TimerHelper
import nordaro.TimerTickListener
import nordaro.pFlagMutable
import nordaro.rtlEmbed
import nordaro.ui_homeScreens.MainActivity

class CustomComplicationDataSourceServiceV4 : SuspendingComplicationDataSourceService() {

    companion object {
        private const val TAG = "CompDataSourceService"
    }


    /**
     * Only onMinuteTick does any work. It asks the system to request fresh data for this service's
     * complications, which leads back into onComplicationRequest. The listener is added on
     * activation and on every request, and removed only when the stored id list becomes empty.
     */
    val ticker = object : TimerTickListener {
        override fun onSecondTick() {
        }

        override fun onMinuteTick() {
            // The ComponentName names this service class, so the refresh targets the complications
            // this service supplies.
            ComplicationDataSourceUpdateRequester.create(
                this@CustomComplicationDataSourceServiceV4,
                ComponentName(this@CustomComplicationDataSourceServiceV4, this@CustomComplicationDataSourceServiceV4.javaClass)
            ).requestUpdateAll()
        }

        override fun onMidnightTick() {
        }

        override fun onPrayerStatusChange() {

        }

    }

    override fun onComplicationActivated(
        complicationInstanceId: Int,
        type: ComplicationType
    ) {
        val key = getComplicationListPrefKey()
        // A missing preference gives an empty list. An empty string splits into one empty piece,
        // which the filter drops, so "" also gives an empty list.
        val provider = (Pref.getString( key)?.split(",")?.filter { it.isNotEmpty() }?: listOf()).toMutableList()

        // The id is appended without a duplicate check. For example, stored "3,7" plus id 9
        // becomes "3,7,9", and activating 7 again gives "3,7,7".
        Pref.putString( key,(provider.plus(complicationInstanceId.toString())).joinToString(","))
        Pref.putBoolean ( isComplicationEnablesPrefKey(),true)
        Log.d(TAG, "onComplicationActivated(): $complicationInstanceId")
        TimerHelper.addListener(ticker)
    }

    /**
     * Previews pass id 0. getComplicationDataItem ignores the id, so the preview uses the same
     * TimerHelper values as live data.
     */
    override fun getPreviewData(type: ComplicationType): ComplicationData =
        getComplicationDataItem(type, 0)


    override suspend fun onComplicationRequest(request: ComplicationRequest):
            ComplicationData {
        Log.d(TAG, "onComplicationRequest() id: ${request.complicationInstanceId}")
        // Registering here as well as on activation puts the minute refresh in place whenever data
        // is requested.
        TimerHelper.addListener(ticker)

        return getComplicationDataItem(
            complicationType = request.complicationType,
            complicationInstanceId = request.complicationInstanceId
        )
    }

    /**
     * The result depends only on the type and on TimerHelper's current state. The instance id
     * plays no part, so every complication of the same type gets identical data.
     */
    fun getComplicationDataItem(
        complicationType: ComplicationType,
        @Suppress("UNUSED_PARAMETER") complicationInstanceId: Int
    ): ComplicationData {

        val componentName = ComponentName(this, javaClass)
        // Every data type shares this tap action, which opens MainActivity. It uses a fixed
        // request code with FLAG_UPDATE_CURRENT.
        val complicationPendingIntent =
            PendingIntent.getActivity(
                this, 8442,
                Intent(this, MainActivity::class.java),
                pFlagMutable(PendingIntent.FLAG_UPDATE_CURRENT)
            )

        // Called before any TimerHelper field is read below, so progress, prayerTime, prayerName
        // and nextCheckPoint are read only after this call.
        TimerHelper.recalculateIfNotUpdated3Sec()

        return when (complicationType) {
            ComplicationType.RANGED_VALUE -> {
                RangedValueComplicationData.Builder(
                    value = (1-TimerHelper.progress).toFloat(),
                    min = 0f,
                    max = 1f,
                    contentDescription = PlainComplicationText.Builder(
                        text = "Prayer Time progress"
                    ).build()
                )
                    .setText(
                        PlainComplicationText.Builder(
                            text = rtlEmbed(
                                TimerHelper.prayerTime + " " + AppApplication.instance.getString(
                                    TimerHelper.prayerName
                                )
                            )
                        ).build()
                    )
                    .setTapAction(complicationPendingIntent)
                    .setTitle(
                        if (TimerHelper.nextCheckPoint?.is30() == true) {
                            // When the next checkpoint is30(), the title counts up from the adhan
                            // timestamp. Timestamps are in milliseconds and are cut to whole
                            // seconds, e.g. 1700000000500 ms becomes 1700000000 s. A null
                            // nextCheckPoint or timestamp makes t!! throw.
                            val t = TimerHelper.nextCheckPoint?.timeStampOfAdhan?.div(1000)
                            val instant = Instant.ofEpochSecond(t!!)
                            TimeDifferenceComplicationText.Builder(
                                TimeDifferenceStyle.STOPWATCH,
                                CountUpTimeReference(instant)
                            ).build()
                        } else {
                            // Otherwise the title counts down to the checkpoint's own timeStamp,
                            // with the same millisecond-to-second conversion and the same non-null
                            // requirement.
                            val t = TimerHelper.nextCheckPoint?.timeStamp?.div(1000)
                            val instant = Instant.ofEpochSecond(t!!)
                            TimeDifferenceComplicationText.Builder(
                                TimeDifferenceStyle.STOPWATCH,
                                CountDownTimeReference(instant)
                            ).build()
                        }
                    )
                    .setMonochromaticImage(
                        MonochromaticImage.Builder(
                            Icon.createWithResource(this, R.mipmap.ic_launcher_round)
                        ).build()
                    )
                    .build()
            }
            ComplicationType.LONG_TEXT -> {
                // The long text puts the name first and the time after it, without rtlEmbed. The
                // ranged-value text instead puts the time first and wraps it in rtlEmbed.
                LongTextComplicationData.Builder(
                    PlainComplicationText.Builder(AppApplication.instance.getString(TimerHelper.prayerName) + " " + TimerHelper.prayerTime).build(),
                    PlainComplicationText.Builder(text = "Prayer Name and Time").build()
                )
                    .setMonochromaticImage(
                        MonochromaticImage.Builder(
                            Icon.createWithResource(this, R.mipmap.ic_launcher_round)
                        ).build()
                    )
                    .setTapAction(complicationPendingIntent)
                    .build()
            }

            else -> { // short text for every other type
                // The short text shows the prayer name, with the prayer time as its title.
                ShortTextComplicationData.Builder(
                    PlainComplicationText.Builder(AppApplication.instance.getString(TimerHelper.prayerName)).build(),
                    PlainComplicationText.Builder(
                        text = "Prayer Name"
                    ).build()
                )
                    .setTitle(PlainComplicationText.Builder(TimerHelper.prayerTime).build())
                    .setMonochromaticImage(
                        MonochromaticImage.Builder(
                            Icon.createWithResource(this, R.mipmap.ic_launcher_round)
                        ).build()
                    )
                    .setTapAction(complicationPendingIntent)
                    .build()
            }
        }
    }

    override fun onComplicationDeactivated(complicationInstanceId: Int) {
        Log.d(TAG, "onComplicationDeactivated(): $complicationInstanceId")
        val key = getComplicationListPrefKey()
        val provider = (Pref.getString( key)?.split(",")?.filter { it.isNotEmpty() }?: listOf()).toMutableList()

        try {
            // MutableList.remove deletes only the first matching entry and returns false if there
            // is none. A duplicated id therefore leaves one copy in the list, and an unknown id
            // changes nothing.
            provider.remove(complicationInstanceId.toString())
        }catch (e:Exception){
            e.printStackTrace()
        }
        // The enabled flag mirrors whether any id is still stored after the removal.
        if (provider.isEmpty()){
            Pref.putBoolean ( isComplicationEnablesPrefKey(),false)
        }else{
            Pref.putBoolean ( isComplicationEnablesPrefKey(),true)
        }

        if (provider.isEmpty()) {
            // The ticker is dropped only once no complication instance remains in the list.
            TimerHelper.removeListener(ticker)
        }

        // An emptied list is saved as an empty string, which the parsing above reads back as an
        // empty list.
        Pref.putString( key,provider.joinToString(","))


    }
}

/**
 * Both keys end in this class's canonical name, which makes them specific to this service class.
 * The two prefixes keep the id list and the enabled flag under separate entries.
 */
private val complicationListPrefKey =  "complicationListPrefKey" + CustomComplicationDataSourceServiceV4::class.java.canonicalName
private val isComplicationEnablesPrefKey =  "complicationPrefKey" + CustomComplicationDataSourceServiceV4::class.java.canonicalName

/**
 * Also used in onComplicationActivated and onComplicationDeactivated, so reads and writes of the
 * id list always use the same key.
 */
fun getComplicationListPrefKey():String{
    return complicationListPrefKey
}
fun isComplicationEnablesPrefKey():String{
    return isComplicationEnablesPrefKey
}
