/*
 * Renders a list-style prayer-times widget through RemoteViews from the shared
 * WidgetHelper.widgetData, drawing every text as a bitmap with a chosen font, color and size. For
 * each widget id, onUpdate sets a tap on the frame that opens MainActivity and a broadcast on the
 * expand button that carries that widget's id back to this class. onReceive reads the id from that
 * broadcast, flips a per-widget boolean in prefs and calls onUpdate for that one id. The flag
 * decides whether all six prayer rows show or only three around the next prayer. The next prayer's
 * row gets accentColor and the backgroundId drawable.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import app.arabic.withMutableFlag
import app.arabic.reportException
import app.db.TimeDbItem
import app.debug.getEditor
import app.debug.getPrefs
import app.widget.BaseWidgetProvider
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.application.AppApplication

open class WidgetProvider7B : BaseWidgetProvider() {

    /**
     * Layout inflated for every widget in onUpdate; an override must still contain every view id
     * set below.
     */
    open val layoutId = R.layout.appwidget_provider_layout_6_b
    /**
     * Background drawable put on the frame of the next prayer's row only; other shown rows get
     * empty_shape.
     */
    open val backgroundId = R.drawable.widget_blue_2_white20
    /**
     * Used for the remaining label, the countdown and the names of rows that are not the next
     * prayer.
     */
    val defaultTextColor: Int
        get() = Color.WHITE
    /**
     * Used for the times of rows that are not the next prayer, not for the highlighted row.
     */
    val highlightTextColor: Int
        get() = Color.WHITE
    /**
     * Color of the next prayer's name and time.
     */
    val accentColor: Int
        get() = Color.parseColor("#155793")

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        // A broadcast without this extra reads 0, which equals
        // AppWidgetManager.INVALID_APPWIDGET_ID, so only intents built in onUpdate for the expand
        // button trigger the toggle.
        val appWidgetId_Expand: Int = intent?.getIntExtra("appWidgetId_Expand", 0) ?: 0
        println("appWidgetId_Expand $appWidgetId_Expand")
        // an expand click toggles the stored expanded state of that widget and redraws it
        if (appWidgetId_Expand != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The key holds one flag per widget id, and a missing key counts as collapsed; for
            // example, the first click on widget 42 stores true under "appWidgetId_Expand_42" and
            // the next click stores false.
            val current = getPrefs().getBoolean("appWidgetId_Expand_$appWidgetId_Expand", false)
            // The new value is committed before onUpdate below reads it back through getPrefs, so
            // the redraw shows the toggled state.
            getEditor().putBoolean("appWidgetId_Expand_$appWidgetId_Expand", !current).commit()
            // This receiver (of the class that drew the widget, so with its layout and
            // background) redraws only the one widget that was clicked.
            onUpdate(AppApplication.instance,
                AppWidgetManager.getInstance(AppApplication.instance), arrayOf(appWidgetId_Expand).toIntArray()
            )
        }
        // Runs for every broadcast, after any toggle, asking the manager to refresh collection
        // data of R.id.widgetFrame1 for the ids in the extra.
        val appWidgetId = intent!!.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widgetFrame1)
    }

    /**
     * Builds a fresh RemoteViews per id and always pushes it after the try block, so a failure
     * while drawing still sends the views set up to that point.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Request code 0 for every widget, so all widgets share one PendingIntent that opens
            // MainActivity.
            val pendingIntent = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), withMutableFlag(0))
            val views = RemoteViews(context.packageName, layoutId)
            try {
                // Targets javaClass rather than this class literally, so a subclass's expand click
                // comes back to the subclass and redraws with its layout and background.
                val previousIntent = Intent(context, javaClass)
                previousIntent.putExtra("appWidgetId_Expand", appWidgetId)
                previousIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                // The request code is the widget id, so each widget keeps its own PendingIntent;
                // with one shared code, FLAG_UPDATE_CURRENT would overwrite the id extra of every
                // widget with the last one built.
                val pendingIntentNext: PendingIntent = PendingIntent.getBroadcast(context, appWidgetId, previousIntent, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))


                // Called before any widgetData field is read below.
                WidgetHelper.updateIfMinuteChanged()

                views.setOnClickPendingIntent(R.id.widgetFrame1, pendingIntent)
                views.setOnClickPendingIntent(R.id.expand,  pendingIntentNext)
                views.setImageViewBitmap(
                    R.id.appName,
                    WidgetHelper.createTextBitmapFromDimen(
                        context,
                        "مساجد الكويت",
                        Color.parseColor("#5A5A5A"),
                        R.dimen._14sdp,
                        R.font.helvetica_neue_lt_arabic_55_roman
                    )
                )
                views.setImageViewBitmap(
                    R.id.prayerNextBeforeLabel,
                    WidgetHelper.createTextBitmapFromDimen(
                        context,
                        WidgetHelper.widgetData.prayerRemainingLabel,
                        defaultTextColor,
                        R.dimen._10sdp,
                        R.font.helvetica_neue_lt_arabic_55_roman
                    )
                )
                views.setImageViewBitmap(
                    R.id.tillAthan,
                    WidgetHelper.createTextBitmapFromDimen(
                        context,
                        WidgetHelper.widgetData.prayerRemainingTime,
                        defaultTextColor,
                        R.dimen._20sdp,
                        R.font.ds_digi_b
                    )
                )

                // The three arrays run in parallel and are indexed by prayer position 0 to 5, the
                // same index used for PRAYER_NAMES and swalahTime_each.
                val labels = arrayOf(
                    R.id.fajrLabel,
                    R.id.shurooqLabel,
                    R.id.duhrLabel,
                    R.id.asrlabel,
                    R.id.magribLabel,
                    R.id.ishaLabel
                )
                val times = arrayOf(
                    R.id.fajrTime,
                    R.id.shurooqTime,
                    R.id.duhrTime,
                    R.id.asrTime,
                    R.id.magribTime,
                    R.id.ishaTime
                )
                val frames = arrayOf(
                    R.id.fajrLL,
                    R.id.shurooqLL,
                    R.id.duhrLL,
                    R.id.asrLL,
                    R.id.magribLL,
                    R.id.ishaLL
                )


                println("appWidgetId_Expand_    $appWidgetId   " + getPrefs().getBoolean("appWidgetId_Expand_$appWidgetId", false))
                var shownIndexes: Array<Int>;
                // Expanded: all six rows, a down arrow, and llDummy made visible.
                if (getPrefs().getBoolean("appWidgetId_Expand_$appWidgetId", false)) {
                    shownIndexes = arrayOf(0, 1, 2, 3, 4, 5)
                    views.setInt(R.id.arrow, "setImageResource", R.drawable.ic_baseline_keyboard_arrow_down_24)
                    views.setInt(R.id.llDummy, "setVisibility", View.VISIBLE)
                } else {
                    // collapsed: only the three prayers around the next one are shown
                    shownIndexes = when (WidgetHelper.widgetData.prayerRemainingShowingIndex) {
                        // The window is clamped at both ends, for example 3 gives 2,3,4 and 5
                        // gives 3,4,5, while 6 gives 0,4,5 so that fajr shows next to maghrib and
                        // isha.
                        0 -> arrayOf(0, 1, 2)
                        5 -> arrayOf(3, 4, 5)
                        6 -> arrayOf(0, 4, 5)
                        else -> arrayOf(WidgetHelper.widgetData.prayerRemainingShowingIndex - 1, WidgetHelper.widgetData.prayerRemainingShowingIndex , WidgetHelper.widgetData.prayerRemainingShowingIndex + 1)
                    }
                    views.setInt(R.id.arrow, "setImageResource", R.drawable.ic_baseline_chevron_right_24)
                    views.setInt(R.id.llDummy, "setVisibility", View.GONE)
                }
                // Each entry is dereferenced with !! below, so a null name throws and is caught by
                // the handler at the end.
                val prayerNames = TimeDbItem.PRAYER_NAMES


                val prayerIndexes = arrayOf(0, 1, 2, 3, 4, 5);
                // The index and i are equal because prayerIndexes is 0 to 5 in order; only i is
                // used.
                prayerIndexes.forEachIndexed { index, i ->

                    if (shownIndexes.contains(i)) {
                        // index 6 means the next prayer is tomorrow's fajr
                        if (i == WidgetHelper.widgetData.prayerRemainingShowingIndex && i < 6 || (i == 0 && WidgetHelper.widgetData.prayerRemainingShowingIndex == 6)) {
                            // Highlighted row: both name and time use accentColor.
                            views.setImageViewBitmap(labels[i],
                                WidgetHelper.createTextBitmapFromDimen(
                                    context,
                                    context.getString(prayerNames[i]!!),
                                    accentColor,
                                    R.dimen._14sdp,
                                    R.font.helvetica_neue_lt_arabic_55_roman
                                )
                            )
                            // When the next prayer is tomorrow's fajr (index 6), row 0 shows
                            // swalahTime_fajr_Tomorrow instead of today's fajr time.
                            views.setImageViewBitmap(times[i],
                                WidgetHelper.createTextBitmapFromDimen(
                                    context,
                                    if (i == 0 && WidgetHelper.widgetData.prayerRemainingShowingIndex == 6) WidgetHelper.widgetData.swalahTime_fajr_Tomorrow else WidgetHelper.widgetData.swalahTime_each[i],
                                    accentColor,
                                    R.dimen._14sdp,
                                    R.font.helvetica_neue_lt_arabic_75_bold
                                )
                            )
                            views.setInt(frames[i], "setBackgroundResource", backgroundId)
                        } else {
                            // Any other shown row uses default colors and the empty_shape
                            // background.
                            views.setImageViewBitmap(labels[i],
                                WidgetHelper.createTextBitmapFromDimen(
                                    context,
                                    context.getString(prayerNames[i]!!),
                                    defaultTextColor,
                                    R.dimen._14sdp,
                                    R.font.helvetica_neue_lt_arabic_55_roman
                                )
                            )
                            views.setImageViewBitmap(times[i],
                                WidgetHelper.createTextBitmapFromDimen(
                                    context,
                                    WidgetHelper.widgetData.swalahTime_each[i],
                                    highlightTextColor,
                                    R.dimen._14sdp,
                                    R.font.helvetica_neue_lt_arabic_75_bold
                                )
                            )
                            views.setInt(frames[i], "setBackgroundResource", R.drawable.empty_shape)
                        }
                        // Shown rows are made visible and hidden rows are set to GONE, so the
                        // layout collapses to the chosen window.
                        views.setInt(frames[i], "setVisibility", View.VISIBLE)

                    } else {
                        views.setInt(frames[i], "setVisibility", View.GONE)
                    }
                }

                // Determinate bar: progress out of progressMax, both taken from widgetData.
                views.setProgressBar(R.id.widget_progressBar, WidgetHelper.widgetData.progressMax, WidgetHelper.widgetData.progress, false)
            }
            catch (e: Exception) {
                // The exception is reported and the loop continues to the next id, after this
                // widget's views are pushed.
                reportException(e)
            }
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

}
