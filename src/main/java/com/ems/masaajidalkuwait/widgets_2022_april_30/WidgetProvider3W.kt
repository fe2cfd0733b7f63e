/*
 * Fills an app widget with the next prayer's name and countdown, today's Hijri and Gregorian
 * dates, eight rows of prayer times and a progress bar. onUpdate first calls updateIfMinuteChanged
 * on the shared WidgetHelper object. It then draws every text into a bitmap through
 * createTextBitmap, so each field gets its own font and size. One row, picked from
 * prayerRemainingShowingIndex, gets the highlight background and white text. onReceive runs the
 * base receiver and then notifies widgetFrame1 that its data changed.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MainActivity
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar
import app.db.TimeDbItem
import app.arabic.formatDayOfMonth
import app.arabic.formatMonthName
import app.arabic.formatWeekday
import app.arabic.formatYear
import app.arabic.withMutableFlag
import app.arabic.reportException
import app.widget.BaseWidgetProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The layout, every color and the highlight background are read only through the open getters
 * below, so a subclass can restyle the widget by overriding them without touching onUpdate.
 */
open class WidgetProvider3W : BaseWidgetProvider(){
    /**
     * White is used only for the highlighted row's label and time. Blue is used for all other text
     * except the times of plain rows, which use black.
     */
    private val whiteColor = Color.WHITE
    private val blueColor = Color.parseColor("#155793")
    private val blackColor = Color.BLACK
    private val layoutId = R.layout.appwidget_provider_layout_3_w
    private val backgroundDrawable = R.drawable.widget_blue_3

    open fun getLayoutId() = layoutId
    open fun getBackgroundDrawable() = backgroundDrawable
    open fun getWhiteColor() = whiteColor
    open fun getBlueColor() = blueColor
    open fun getBlackColor() = blackColor

    /**
     * Runs the base receiver first, then tells the manager that the widgetFrame1 view's data
     * changed for the ids carried in EXTRA_APPWIDGET_IDS; the !! throws if the intent is null.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        val appWidgetIds = intent!!.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
        val mgr = AppWidgetManager.getInstance(context)
        mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetFrame1)
    }
    /**
     * Builds a fresh RemoteViews for each widget id from the shared WidgetHelper data and pushes
     * it; nothing below depends on appWidgetId, so every id gets the same content.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Request code 0 and the same MainActivity intent are used on each pass, so every
            // widget id shares one PendingIntent; it is attached to widgetFrame1 below.
            val activityPendingIntent = PendingIntent.getActivity(
                context,
                0,
                Intent(context, MainActivity::class.java),
                withMutableFlag(0)
            )
            val rv = RemoteViews(context.packageName, getLayoutId())

            // Any exception goes to reportException and the loop continues, so views set before
            // the failure are still pushed by updateAppWidget.
            try {
                // WidgetHelper is referenced without construction, so its widgetData is one state
                // shared by every provider in the process.
                val widgetHelper = WidgetHelper

                // Called before any widgetData field is read, so every value drawn below comes
                // from the state this call leaves.
                widgetHelper.updateIfMinuteChanged()
                rv.setOnClickPendingIntent(R.id.widgetFrame1, activityPendingIntent)
                // Each text is drawn into a bitmap with its own color, point size and font
                // resource, then set on an ImageView.
                rv.setImageViewBitmap(
                    R.id.prayerNextBeforeLabel,
                    widgetHelper.createTextBitmap(context,
                        widgetHelper.widgetData.prayerName,
                        getBlueColor(), 18F, R.font.helvetica_neue_lt_arabic_55_roman
                    )
                )

                rv.setImageViewBitmap(
                    R.id.tillAthan,
                    widgetHelper.createTextBitmap(context,
                        widgetHelper.widgetData.prayerRemainingTime,
                        getBlueColor(), 34F, R.font.ds_digi_b
                    )
                )

                // Each Hijri field builds its own UmmalquraCalendar for the current moment and
                // formats one part of it: weekday, year, month name, then day of month.
                rv.setImageViewBitmap(
                    R.id.dayName,
                    widgetHelper.createTextBitmap(context,
                        UmmalquraCalendar().formatWeekday(),
                        getBlueColor(), 36F, R.font.b_fantezy_regular
                    )
                )

                rv.setImageViewBitmap(
                    R.id.hijriYear,
                    widgetHelper.createTextBitmap(context,
                        UmmalquraCalendar().formatYear(),
                        getBlueColor(), 18F, R.font.amiri_bold
                    )
                )
                rv.setImageViewBitmap(
                    R.id.hijriMonth,
                    widgetHelper.createTextBitmap(context,
                        UmmalquraCalendar().formatMonthName(),
                        getBlueColor(), 14F, R.font.helvetica_neue_lt_arabic_75_bold
                    )
                )
                rv.setImageViewBitmap(
                    R.id.hijriDate,
                    widgetHelper.createTextBitmap(context,
                        UmmalquraCalendar().formatDayOfMonth(),
                        getBlueColor(), 18F, R.font.amiri_bold
                    )
                )
                // Locale.ENGLISH fixes the output of the day/month/year pattern to that locale
                // whatever the device language is.
                val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                rv.setImageViewBitmap(
                    R.id.gregorianDateMonthYear,
                    widgetHelper.createTextBitmap(context,
                        dateFormat.format(Date()),
                        getBlueColor(), 18F, R.font.helvetica_neue_lt_arabic_75_bold
                    )
                )
                // labels, values and colors are parallel arrays. Index i in each names the label,
                // time and container of the same row, in the order fajr, shurooq, duhr, asr,
                // magrib, isha, midnight, last third.
                val labels = arrayOf(
                    R.id.fajrLabel,
                    R.id.shurooqLabel,
                    R.id.duhrLabel,
                    R.id.asrlabel,
                    R.id.magribLabel,
                    R.id.ishaLabel,
                    R.id.midNightLabel,
                    R.id.lastThirdLabel
                )

                val values = arrayOf(
                    R.id.fajrTime,
                    R.id.shurooqTime,
                    R.id.duhrTime,
                    R.id.asrTime,
                    R.id.magribTime,
                    R.id.ishaTime,
                    R.id.midNightTime,
                    R.id.lastThirdTime
                )
                val colors = arrayOf(
                    R.id.fajrLL,
                    R.id.shurooqLL,
                    R.id.duhrLL,
                    R.id.asrLL,
                    R.id.magribLL,
                    R.id.ishaLL,
                    R.id.midNightLL,
                    R.id.lastThirdLL
                )
                // Row names come from the string resources in TimeDbItem.PRAYER_NAMES, and two
                // fixed Arabic labels are appended for rows 6 and 7. The loop reads indices 0 to
                // 7, so with fewer than six resource names get throws and the catch takes over.
                val prayerPrayerNamesEn =
                    TimeDbItem.PRAYER_NAMES.map { context.getString(it) }.toMutableList()
                prayerPrayerNamesEn.add("منتصف الليل")
                prayerPrayerNamesEn.add("الثلث الأخير")

                // count walks 0..7 in step with labels and indexes values, colors, the name list
                // and swalahTime_each.
                var count = 0
                for (label in labels) {
                    // The highlighted row is row count when the index is below 6, or row 0 when
                    // the index is 6. E.g. index 3 highlights row 3 (asr), index 6 highlights row
                    // 0 (fajr), and index 7 highlights none, so the midnight and last-third rows
                    // never get the highlight.
                    val nextPrayerId: Int = widgetHelper.widgetData.prayerRemainingShowingIndex
                    // Rows other than the upcoming prayer; index 6 wraps around to highlight Fajr
                    if ((count != nextPrayerId || count >= 6) && (count != 0 || widgetHelper.widgetData.prayerRemainingShowingIndex != 6)) {
                        rv.setImageViewBitmap(
                            label,
                            widgetHelper.createTextBitmap(context,
                                prayerPrayerNamesEn.get(count),
                                getBlueColor(), 18.5F, R.font.helvetica_neue_lt_arabic_55_roman
                            )
                        )

                        // Plain rows show swalahTime_each[count] in black, so that list needs
                        // eight entries or get throws.
                        rv.setImageViewBitmap(
                            values[count],
                            widgetHelper.createTextBitmap(context,
                                widgetHelper.widgetData.swalahTime_each.get(count),
                                getBlackColor(), 18.5F, R.font.helvetica_neue_lt_arabic_75_bold
                            )
                        )
                        // Plain row containers get empty_shape as background, while the
                        // highlighted one gets getBackgroundDrawable().
                        rv.setInt(colors[count], "setBackgroundResource", R.drawable.empty_shape)
                    } else {
                        // Highlighted row: white label and time on the getBackgroundDrawable()
                        // background.
                        rv.setImageViewBitmap(
                            label,
                            widgetHelper.createTextBitmap(context,
                                prayerPrayerNamesEn.get(count),
                                getWhiteColor(), 18.5F, R.font.helvetica_neue_lt_arabic_55_roman
                            )
                        )

                        rv.setImageViewBitmap(
                            values[count],
                            widgetHelper.createTextBitmap(context,
                                when {
                                    // When the index is 6, the highlighted row 0 shows
                                    // swalahTime_fajr_Tomorrow instead of today's fajr time from
                                    // swalahTime_each.
                                    count == 0 && widgetHelper.widgetData.prayerRemainingShowingIndex == 6 -> {
                                        widgetHelper.widgetData.swalahTime_fajr_Tomorrow
                                    }
                                    else -> {
                                        widgetHelper.widgetData.swalahTime_each.get(count)
                                    }
                                },
                                getWhiteColor(), 18.5F, R.font.helvetica_neue_lt_arabic_75_bold
                            )
                        )
                        rv.setInt(
                            colors[count],
                            "setBackgroundResource",
                            getBackgroundDrawable()
                        )
                    }
                    count++
                }

                // Determinate bar (indeterminate is false) showing progress out of progressMax.
                rv.setProgressBar(R.id.widget_progressBar, widgetHelper.widgetData.progressMax,
                    widgetHelper.widgetData.progress, false)

            } catch (e: Exception) {
                reportException(e)
            }
            // Pushed even after an exception, carrying whatever views were set before it.
            appWidgetManager.updateAppWidget(appWidgetId, rv)
        }
    }
}
