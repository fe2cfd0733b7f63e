/*
 * Draws the prayer-times widget. For each widget id, onUpdate fills a RemoteViews built from
 * getLayoutId() and pushes it with updateAppWidget. Every text, from the dates to the countdown
 * and the six prayer rows, is rendered into a bitmap by WidgetHelper.createTextBitmap with a
 * chosen color, size and font. The values come from WidgetHelper.widgetData. Layout, highlight
 * background and the three text colors are read only through open getters, so subclasses such as
 * WidgetProvider2B restyle the widget without touching the drawing code.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews
import app.arabic.withMutableFlag
import app.arabic.formatDayOfMonth
import app.arabic.formatMonthName
import app.arabic.reportException
import app.arabic.toWesternDigits
import app.db.TimeDbItem
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MainActivity
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar
import app.widget.BaseWidgetProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Implementation of App Widget functionality.
 */
open class WidgetProvider2W : BaseWidgetProvider() {
    /**
     * Defaults returned by the open getters below; subclasses override the getters, not these
     * fields.
     */
    private val blackColor = Color.BLACK
    private val whiteColor = Color.WHITE
    private val blueColor = Color.parseColor("#155793")
    private val layoutId=R.layout.appwidget_provider_layout_2_w
    private val backgroundId= R.drawable.widget_blue_2

    open fun getLayoutId():Int = layoutId

    open fun getBackgroundId():Int = backgroundId
    open fun getWhiteColor():Int = whiteColor
    open fun getBlueColor():Int = blueColor
    open fun getBlackColor():Int = blackColor

    /**
     * After the base class handles the broadcast, this tells the manager that the collection data
     * for widgetFrame1 changed on the ids in EXTRA_APPWIDGET_IDS.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        println("onReceive context.packageName ${context?.packageName}")
        val allWidgetIds = intent!!.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)

        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.notifyAppWidgetViewDataChanged(allWidgetIds, R.id.widgetFrame1)

    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        println("onUpdate context.packageName ${context.packageName}")
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {


            val mainIntent = Intent(context, MainActivity::class.java)
            // Request code 0 is used for every id, so all widgets share one PendingIntent that
            // opens MainActivity when widgetFrame1 is tapped.
            val mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, withMutableFlag(0))





            val views = RemoteViews(context.packageName, getLayoutId())
            println("RemoteViews context.packageName ${context.packageName}")
            // A failure anywhere in this block is reported, and the loop still pushes the views
            // with whatever was set before the throw.
            try {

                // Runs before any widgetData field below is read, so those reads see the state it
                // leaves behind.
                WidgetHelper.updateIfMinuteChanged()

                views.setOnClickPendingIntent(R.id.widgetFrame1, mainPendingIntent)

                // Pattern "d" gives the day of month without a leading zero, for example "7", in
                // Western digits because of Locale.ENGLISH.
                views.setImageViewBitmap(R.id.gregorianDate,WidgetHelper.createTextBitmap(context,SimpleDateFormat("d", Locale.ENGLISH).format(Date()),getBlackColor(),16f, R.font.helvetica_neue_lt_arabic_75_bold))

                views.setImageViewBitmap(R.id.prayerNextBeforeLabel, WidgetHelper.createTextBitmap(context,WidgetHelper.widgetData.prayerName,getBlueColor(),16f, R.font.helvetica_neue_lt_arabic_55_roman))

                views.setImageViewBitmap(R.id.tillAthan, WidgetHelper.createTextBitmap(context,WidgetHelper.widgetData.prayerRemainingTime,getBlueColor(),34f, R.font.ds_digi_b))


                GregorianCalendar.getInstance()
                // The Hijri month name and day each come from a new UmmalquraCalendar; only the
                // month name passes through toWesternDigits.
                views.setImageViewBitmap(R.id.hijriMonth, WidgetHelper.createTextBitmap(context,UmmalquraCalendar().formatMonthName().toWesternDigits(),getBlueColor(),16f, R.font.helvetica_neue_lt_arabic_75_bold))
                views.setImageViewBitmap(R.id.hijriDate, WidgetHelper.createTextBitmap(context,UmmalquraCalendar().formatDayOfMonth(),getBlueColor(),17f, R.font.amiri_bold))

                // These three id arrays and PRAYER_NAMES are read with the same index, so their
                // order must stay aligned, from the fajr entries at 0 to the isha entries at 5.
                val labelIds = arrayOf(R.id.fajrLabel, R.id.shurooqLabel, R.id.duhrLabel, R.id.asrlabel, R.id.magribLabel, R.id.ishaLabel)
                val timeIds = arrayOf(R.id.fajrTime, R.id.shurooqTime, R.id.duhrTime, R.id.asrTime, R.id.magribTime, R.id.ishaTime)
                val linearLayoutIds =
                    arrayOf(R.id.fajrLL, R.id.shurooqLL, R.id.duhrLL, R.id.asrLL, R.id.magribLL, R.id.ishaLL)

                val prayerLabels=TimeDbItem.PRAYER_NAMES
                var index=0
                for(id in labelIds){
                    // Highlights the row whose index equals prayerRemainingShowingIndex, with 6
                    // wrapping to row 0. For example, 2 highlights the duhr row, while 6
                    // highlights fajr and shows swalahTime_fajr_Tomorrow instead of
                    // swalahTime_each[0]. Any other value highlights no row.
                    if((index == WidgetHelper.widgetData.prayerRemainingShowingIndex && index < 6) || (index == 0 && WidgetHelper.widgetData.prayerRemainingShowingIndex == 6))
                    {
                        views.setImageViewBitmap(id, WidgetHelper.createTextBitmap(context,context.getString(prayerLabels[index]!!),getWhiteColor(),19f, R.font.helvetica_neue_lt_arabic_55_roman))
                        views.setImageViewBitmap(timeIds[index], WidgetHelper.createTextBitmap(context,if(WidgetHelper.widgetData.prayerRemainingShowingIndex == 6) WidgetHelper.widgetData.swalahTime_fajr_Tomorrow else WidgetHelper.widgetData.swalahTime_each[index],getWhiteColor(),19f, R.font.helvetica_neue_lt_arabic_75_bold))
                        // The highlighted row draws its label and time in getWhiteColor() over the
                        // getBackgroundId() drawable.
                        views.setInt(linearLayoutIds[index], "setBackgroundResource", getBackgroundId())


                    }
                    else
                    {
                        views.setImageViewBitmap(id, WidgetHelper.createTextBitmap(context,context.getString(prayerLabels[index]!!),getBlueColor(),19f, R.font.helvetica_neue_lt_arabic_55_roman))
                        views.setImageViewBitmap(timeIds[index], WidgetHelper.createTextBitmap(context,WidgetHelper.widgetData.swalahTime_each[index],getBlackColor(),19f, R.font.helvetica_neue_lt_arabic_75_bold))
                        // Every other row gets empty_shape set explicitly, so at most one row
                        // shows the highlight background after each update.
                        views.setInt(linearLayoutIds[index], "setBackgroundResource", R.drawable.empty_shape)

                            }

                    index++
                }

                // Determinate bar filled to progress out of progressMax.
                views.setProgressBar(
                    R.id.widget_progressBar,
                    WidgetHelper.widgetData.progressMax,
                    WidgetHelper.widgetData.progress,
                    false
                )
            }catch (ex:Exception){reportException(ex);}


            // Instruct the widget manager to update the widget

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }


    }

}
