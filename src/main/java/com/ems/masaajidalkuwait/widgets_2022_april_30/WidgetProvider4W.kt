/*
 * Fills an app widget with the time left to the next prayer, its athan time and name, and one row
 * per nearby masjid showing its name, area, secondIndex and thirdIndex. Each masjid row opens that
 * masjid's details or the main screen. onUpdate refreshes the shared WidgetHelper object first,
 * then draws every text as a bitmap sized from a dimension resource. The number of masjid rows
 * follows getIqamaMinuteIds(). Colors, icons, logo and background come from open getters, so
 * subclasses change the row count or styling by overriding only those.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DetailsActivityNew
import com.ems.masaajidalkuwait.activity.MainActivity
import app.arabic.withMutableFlag
import app.arabic.reportException
import app.widget.BaseWidgetProvider

open class WidgetProvider4W : BaseWidgetProvider(){
    /**
     * Green marks a thirdIndex of 0 or more, and red a negative one.
     */
    private val greenColor = Color.parseColor("#49AD1D")
    private val redColor = Color.parseColor("#FF0000")
    private val blueColor = Color.parseColor("#155793")
    private val blackColor = Color.BLACK
    private val layoutId = R.layout.appwidget_provider_layout_4_w


    private val whiteBackground = R.drawable.widget_white
    private val logoDrawable = R.drawable.ic_launchercopy
    private val refreshIcon = R.drawable.refresh_blue
    private val infoIcon = R.drawable.i_blue

    open fun getRedColor() = redColor
    open fun getLayoutId() = layoutId
    open fun getBackgroundDrawable() = whiteBackground
    open fun getBlackColor() = blackColor
    open fun getInfoIcon() = infoIcon
    open fun getLogoDrawable() = logoDrawable
    open fun getGreenColor() = greenColor
    open fun getBlueColor() = blueColor

    /**
     * Parallel per-row view ids: index i in each array belongs to masjid row i, and this layout
     * has two rows.
     */
    private val iqamaMinuteIds = arrayOf(
        R.id.iqamaMinute,R.id.iqamaMinute_2
    )
    private val tillIqamaIds = arrayOf(
        R.id.tillIqama, R.id.tillIqama_2
    )
    private val placeNameIds = arrayOf(
        R.id.placeName, R.id.placeName_2
    )
    private val masjidNameIds = arrayOf(
        R.id.masjidName, R.id.masjidName_2
    )
    private val masjidLLIds = arrayOf(
        R.id.masjidLL1, R.id.masjidLL2
    )

    /**
     * onUpdate loops over getIqamaMinuteIds().indices and indexes the other four arrays with the
     * same i, so in an override those four must be at least as long.
     */
    open fun getIqamaMinuteIds() = iqamaMinuteIds
    open fun getTillIqamaIds() = tillIqamaIds
    open fun getPlaceNameIds() = placeNameIds
    open fun getMasjidNameIds() = masjidNameIds
    open fun getMasjidLLIds() = masjidLLIds

    /**
     * Runs the base receiver, then marks the contentLL view's data as changed for the ids in
     * EXTRA_APPWIDGET_IDS.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        val appWidgetIds = intent!!.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
        val mgr = AppWidgetManager.getInstance(context)
        mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.contentLL)
    }
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            val activityPendingIntent = PendingIntent.getActivity(
                context,
                0,
                Intent(context, MainActivity::class.java),
                withMutableFlag(0)
            )
            val rv = RemoteViews(context.packageName, getLayoutId())

            // An exception is reported, and the partly filled RemoteViews is still pushed at the
            // end of the loop body.
            try {
                val widgetHelper = WidgetHelper

                // Called before any widgetData read, so all values below share the state this call
                // leaves.
                widgetHelper.updateIfMinuteChanged()

                // The info button's icon comes from getInfoIcon(). Tapping it starts
                // WidgetInfoDialogActivity in a new task with refresh_location set to true.
                rv.setInt(R.id.info, "setImageResource", getInfoIcon())
                val intent = Intent(context, WidgetInfoDialogActivity::class.java).also {
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    it.putExtra("refresh_location", true)
                }
                // The request code is the current time truncated to Int, so each update makes a
                // PendingIntent distinct from earlier ones rather than matching them.
                val infoPendingIntent= PendingIntent.getActivity(context, System.currentTimeMillis().toInt(),intent , withMutableFlag(0))
                rv.setOnClickPendingIntent(R.id.info, infoPendingIntent)
                // Replaced by getLogoDrawable() at the end of the try block, so this image remains
                // only if an exception stops the update before then.
                rv.setImageViewResource(R.id.logo, R.drawable.ic_launchercopy)

                // Sizes come from dimension resources such as _23sdp, read by
                // createTextBitmapFromDimen.
                rv.setImageViewBitmap(
                    R.id.tillAthan,
                    widgetHelper.createTextBitmapFromDimen(context,
                        widgetHelper.widgetData.prayerRemainingTime,
                        getBlueColor(), R.dimen._23sdp, R.font.ds_digi_b
                    )
                )

                rv.setImageViewBitmap(
                    R.id.athanTime,
                    widgetHelper.createTextBitmapFromDimen(context,
                        widgetHelper.stripAmPm(widgetHelper.widgetData.prayerTime),
                        getBlueColor(),
                        R.dimen._23sdp, R.font.ds_digi_b
                    )
                )

                rv.setImageViewBitmap(
                    R.id.athanName,
                    widgetHelper.createTextBitmapFromDimen(context,
                        widgetHelper.widgetData.prayerName,
                        getBlueColor(), R.dimen._16sdp, R.font.helvetica_neue_lt_arabic_75_bold
                    )
                )

                for (i in getIqamaMinuteIds().indices){
                    // getOrNull yields null both when masjids is null and when it has fewer
                    // entries than rows, and then the iqama minute image is cleared. E.g. with one
                    // masjid in a two-row layout, row 1 loses its secondIndex and thirdIndex
                    // images, and its click opens MainActivity.
                    val masjid = widgetHelper.widgetData.masjids?.getOrNull(i)
                    if ( masjid != null){
                        rv.setImageViewBitmap(
                            getIqamaMinuteIds()[i],
                            widgetHelper.createTextBitmapFromDimen(context,
                                widgetHelper.widgetData.masjids?.getOrNull(i)?.secondIndex?.toString(),
                                getBlackColor(),
                                R.dimen._16sdp, R.font.helvetica_neue_lt_arabic_75_bold
                            )
                        )
                    }else{
                        rv.setImageViewBitmap(
                            getIqamaMinuteIds()[i],
                            null
                        )
                    }
                    // A missing entry maps to Int.MIN_VALUE so it fails the check below. Values
                    // from -10 up are drawn, green when 0 or more and red when negative; e.g. 4
                    // shows green, -3 red, and -11 clears the image.
                    val thirdIndex = widgetHelper.widgetData.masjids?.getOrNull(i)?.thirdIndex ?: Int.MIN_VALUE
                    if ( thirdIndex >= -10 ){
                        rv.setImageViewBitmap(
                            getTillIqamaIds()[i],
                            widgetHelper.createTextBitmapFromDimen(context,
                                widgetHelper.widgetData.masjids?.getOrNull(i)?.thirdIndex?.toString(),
                                if ( (widgetHelper.widgetData.masjids?.getOrNull(i)?.thirdIndex ?: 0) >= 0)
                                    getGreenColor()
                                else
                                    getRedColor(),
                                R.dimen._16sdp, R.font.helvetica_neue_lt_arabic_75_bold
                            )
                        )
                    }else{
                        rv.setImageViewBitmap(
                            getTillIqamaIds()[i],
                            null
                        )
                    }

                    // Name and area are drawn for every row, even when the entry is missing and
                    // the text passed is null.
                    rv.setImageViewBitmap(
                        getMasjidNameIds()[i],
                        widgetHelper.createTextBitmapFromDimen(context,
                            widgetHelper.widgetData.masjids?.getOrNull(i)?.masaajidNameAr,
                            getBlueColor(),
                            R.dimen._14sdp, R.font.helvetica_neue_lt_arabic_55_roman
                        )
                    )

                    rv.setImageViewBitmap(
                        getPlaceNameIds()[i],
                        widgetHelper.createTextBitmapFromDimen(context,
                            widgetHelper.widgetData.masjids?.getOrNull(i)?.area,
                            getBlackColor(),
                            R.dimen._13sdp, R.font.helvetica_neue_lt_arabic_55_roman,
                        )
                    )

                    // A null id becomes "", and toIntOrNull returns null for it or for any
                    // non-numeric id, which sends the row to MainActivity; a numeric id opens
                    // DetailsActivityNew with the id string. E.g. id "57" gives request code 1293,
                    // and a non-numeric one gives 1236.
                    val masjidId = widgetHelper.widgetData.masjids?.getOrNull(i)?.masaajidId.orEmpty()
                    val numericId = masjidId.toIntOrNull()


                    val intent = if ( numericId == null){
                        Intent(context, MainActivity::class.java)
                    }else{
                        DetailsActivityNew.createDetailsIntent(
                            context, widgetHelper.widgetData.masjids?.getOrNull(i)?.masaajidId.orEmpty()
                        )

                    }

                    // Request code offset by the masjid id so each row keeps its own PendingIntent
                    rv.setOnClickPendingIntent(
                        getMasjidLLIds()[i],
                        PendingIntent.getActivity(context, (widgetHelper.widgetData.masjids?.getOrNull(i)?.masaajidId?.toIntOrNull() ?: 0 ) + 1236, intent, withMutableFlag(0))
                    )

                }
                // Fixed note text drawn in the blue color at _10sdp below the rows.
                rv.setImageViewBitmap(
                    R.id.note,
                    widgetHelper.createTextBitmapFromDimen(context,
                        "أوقات الإقامة للمساجد القريبة",
                        getBlueColor(), R.dimen._10sdp, R.font.helvetica_neue_lt_arabic_55_roman
                    )
                )

                // Background and logo are applied last, after every row, so overriding
                // getBackgroundDrawable or getLogoDrawable changes only these two calls.
                rv.setInt(R.id.contentLL, "setBackgroundResource", getBackgroundDrawable())
                rv.setInt(R.id.logo, "setImageResource", getLogoDrawable())
            } catch (e: Exception) {
                reportException(e)
            }
            // Pushed for each id whether or not the try block finished.
            appWidgetManager.updateAppWidget(appWidgetId, rv)
        }
    }

}
