/*
 * Places the app's home-screen widgets through Robolectric's shadow AppWidgetManager and reads
 * them back as text. The TextCanvas shadow records every string drawn per target bitmap plus each
 * string's last baseline. shown walks the visible view tree and maps each ImageView's id name to
 * the strings drawn into its bitmap. The before hook marks the worker as just run and wraps the
 * backend's get_masaajid_list route with a counter. Each test therefore starts the worker itself,
 * either directly through runWorker or by letting WorkManager finish it inside withWorkers.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.work.WorkerParameters
import app.db.NightTable
import app.db.PrayerTimeTable
import app.debug.getEditor
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DetailsActivityNew
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The home-screen widgets with Robolectric's AppWidgetManager as the launcher and the backend
 * replacement running. The widgets draw their texts into bitmaps; [TextCanvas] remembers what was
 * drawn into each bitmap so [shown] can read a placed widget like a person does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WidgetsTest.TextCanvas::class])
class WidgetsTest {
    @get:Rule
    val backend = BackendRule()

    @Implements(Canvas::class)
    class TextCanvas : ShadowLegacyCanvas() {
        @Implementation
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            // super keeps the legacy canvas's own drawing record; the bookkeeping below comes on
            // top of it.
            super.drawText(text, x, y, paint)
            // The shadow's target bitmap is read by reflection; text drawn on a canvas with no
            // bitmap is not recorded per bitmap.
            ReflectionHelpers.getField<Bitmap?>(this, "targetBitmap")?.let { drawn.getOrPut(it) { mutableListOf() } += text }
            // This is keyed by the text alone, so when two widgets draw the same string, only the
            // later baseline stays.
            lastY[text] = y
        }

        companion object {
            /**
             * Both maps are static and are never cleared here; the weak keys let a bitmap and its
             * list be collected once nothing else holds the bitmap.
             */
            val drawn = WeakHashMap<Bitmap, MutableList<String>>()
            /** Each text's last baseline. */
            val lastY = HashMap<String, Float>()
        }
    }

    private val app: Context get() = AppApplication.instance
    private val manager get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Read once per test instance; its zero-based MONTH and its DATE select the table rows the
     * widgets should show.
     */
    private val today = Calendar.getInstance()
    /**
     * Counts every request to the masjid list route made through the wrapper installed in host.
     */
    private val masjidCalls = AtomicInteger()

    @Before
    fun host() {
        // The worker ran a minute ago, so redraws enqueue no background run (tests start it themselves).
        getEditor().putLong("last_WidgetApiCallWorker_time_in_milli", System.currentTimeMillis()).commit()
        // WidgetHelper and LocService are objects the sandbox keeps from test to test: start them afresh.
        WidgetHelper.widgetData.masjids = null
        LocService.isEnabled = true
        WidgetHelper.updateWidgetData()
        val routes = backend.server.backend().routes()
        // The route already registered is kept and still answers each request after the counter is
        // raised.
        val list = routes.getValue("get_masaajid_list")
        routes["get_masaajid_list"] = java.util.function.Function { masjidCalls.incrementAndGet(); list.apply(it) }
    }

    /** Visible image views by id name → the text drawn in them (blank when none). */
    private fun shown(view: View): Map<String, String> {
        val out = LinkedHashMap<String, String>()
        fun walk(v: View) {
            // A hidden view hides its whole subtree, so rows that are not shown never appear as
            // keys; expandArrowTogglesAllSixRows relies on this.
            if (v.visibility != View.VISIBLE) return
            if (v is ImageView && v.id != View.NO_ID) {
                val bitmap = (v.drawable as? BitmapDrawable)?.bitmap
                // An ImageView without a bitmap, or with a bitmap nothing was drawn into, maps to
                // an empty string; texts are joined in drawing order.
                out[v.resources.getResourceEntryName(v.id)] = bitmap?.let { TextCanvas.drawn[it]?.joinToString(" ") }.orEmpty()
            }
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(view)
        return out
    }

    /**
     * createWidget returns the new widget id, already drawn by its provider with the given layout.
     */
    private fun place(type: Class<out android.appwidget.AppWidgetProvider>, layout: Int) = manager.createWidget(type, layout)

    private fun tap(widget: Int, viewId: Int): Intent? {
        // The click fires the view's pending intent; settle lets the resulting broadcast or
        // activity start happen, and null is returned when no activity started.
        manager.getViewFor(widget).findViewById<View>(viewId).performClick()
        settle()
        return shadowOf(AppApplication.instance).nextStartedActivity
    }

    /**
     * Gives the drawable resource id the background was loaded from, for comparison with
     * R.drawable ids.
     */
    private fun background(view: View) = shadowOf(view.background).createdFromResId

    /** "2300" → "11:00", as the rows show a table time. */
    private fun clock(hhmm: String) = SimpleDateFormat("hh:mm").format(SimpleDateFormat("HHmm").parse(hhmm)!!)

    /** WorkManager's part: runs the worker the app enqueues, on this thread. */
    private fun runWorker() = WidgetApiCallWorker(app, WorkerParameters::class.java.constructors.single { it.parameterCount == 10 }
        .newInstance(UUID.randomUUID(), androidx.work.Data.EMPTY, emptyList<String>(), WorkerParameters.RuntimeExtras(), 1,
            java.util.concurrent.Executor(Runnable::run), null, null, null, null) as WorkerParameters).doWork()

    /** Does [action], then lets WorkManager (the app's configuration) finish the worker runs it enqueued. */
    private fun <T> withWorkers(action: () -> T): T {
        val work = androidx.work.WorkManager.getInstance(app)
        fun runs() = work.getWorkInfosByTag(WidgetApiCallWorker::class.java.name).get()
        // Runs known before the action are left out, so only runs the action enqueued are waited
        // for.
        val before = runs().map { it.id }.toSet()
        val result = action()
        // Up to 50 rounds of 100 ms, 5 s in all; if no new run finishes by then, the result is
        // returned anyway and the caller's assertions decide.
        repeat(50) {
            settle(java.time.Duration.ofMillis(100))
            val new = runs().filter { it.id !in before }
            // At least one new run is required, so an action that enqueues nothing waits the full
            // 5 s.
            if (new.isNotEmpty() && new.all { it.state.isFinished }) return result
        }
        return result
    }

    @Test
    fun eachDeclaredWidgetDrawsItsLayout() {
        // Every receiver of this package that answers APPWIDGET_UPDATE counts as a declared
        // widget; its metadata names the provider XML.
        val receivers = app.packageManager.queryBroadcastReceivers(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName), PackageManager.GET_META_DATA)
        val drawn = receivers.associate { info ->
            val xml = app.resources.getXml(info.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
            // The parser is advanced to the appwidget-provider start tag, and initialLayout is
            // read in the android namespace, defaulting to 0.
            while (xml.name != "appwidget-provider") xml.next()
            val layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.activityInfo.name) as Class<out android.appwidget.AppWidgetProvider>
            type.simpleName to shown(manager.getViewFor(place(type, layout))).values.joinToString(" ")
        }
        // Eleven providers; the map is keyed by simple name, so two providers with the same simple
        // name would count once.
        assertEquals(11, drawn.size)
        val next = WidgetHelper.widgetData
        drawn.forEach { (name, texts) ->
            assertTrue("$name: $texts", texts.contains(next.prayerRemainingTime) && texts.contains(next.prayerName) ||
                    name == "WidgetProvider7B" && texts.contains(next.prayerRemainingLabel))
        }
    }

    @Test
    fun canvasClockShowsTheNextPrayerAndOpensTheApp() {
        val id = place(WidgetProvider_1_W_Canvas::class.java, R.layout.appwidget_provider_layout_0)
        val face = shown(manager.getViewFor(id)).getValue("imageView0")
        val data = WidgetHelper.widgetData
        // The canvas clock draws all four strings into the single image imageView0.
        listOf(data.prayerName, data.prayerRemainingLabel, data.prayerRemainingTime, "مساجد الكويت").forEach {
            assertTrue("$it in $face", face.contains(it))
        }
        assertEquals(MainActivity::class.java.name, tap(id, R.id.widgetFrame1)?.component?.className)
    }

    /** Slip: on a clock wider than tall the app name was drawn on the face over the countdown. */
    @Test
    fun aWideCanvasClockKeepsItsNameBelowTheCountdown() {
        val id = place(WidgetProvider_1_W_Canvas::class.java, R.layout.appwidget_provider_layout_0)
        val widgets = AppWidgetManager.getInstance(app)
        // The options make the widget 200 wide and 100 tall; onUpdate is called directly so it
        // redraws with them.
        widgets.updateAppWidgetOptions(id, android.os.Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 200)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 100)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 100)
        })
        WidgetProvider_1_W_Canvas().onUpdate(app, widgets, intArrayOf(id))
        val y = TextCanvas.lastY
        // A greater baseline lies lower on the bitmap, so the app name must sit below the
        // countdown; lastY holds each string's latest draw.
        assertTrue(y.toString(), y.getValue("مساجد الكويت") > y.getValue(WidgetHelper.widgetData.prayerRemainingTime))
    }

    @Test
    fun prayerRowsHighlightTheNextPrayer() {
        val id = place(WidgetProvider2W::class.java, R.layout.appwidget_provider_layout_2_w)
        val root = manager.getViewFor(id)
        val rows = shown(root)
        val table = PrayerTimeTable.getMonthPrayers(today.get(Calendar.MONTH), today.get(Calendar.DATE))
        val names = listOf("fajr", "shurooq", "duhr", "asr", "magrib", "isha")
        // Row i is checked against table entry i, shown through clock; for example, a table time
        // of "2300" must appear as "11:00".
        names.forEachIndexed { i, row -> assertTrue(rows.toString(), rows.getValue("${row}Time").contains(clock(table[i].time))) }
        assertEquals("العصر", rows["asrlabel"])
        // The showing index is reduced modulo 6 onto the six rows; for example, index 7 would mark
        // row 1, shurooq.
        val next = WidgetHelper.widgetData.prayerRemainingShowingIndex % 6
        names.forEachIndexed { i, row ->
            val ll = root.findViewById<View>(app.resources.getIdentifier("${row}LL", "id", app.packageName))
            // Only the next prayer's row has the widget_blue_2 background, and the rest have
            // empty_shape; the row name is the failure message.
            assertEquals(row, if (i == next) R.drawable.widget_blue_2 else R.drawable.empty_shape, background(ll))
        }
    }

    @Test
    fun nightRowsShowMidnightAndLastThirdUnderTheirOwnLabels() {
        // !! fails the test when NightTable has no entry for today's month and date.
        val night = NightTable.findNight(today.get(Calendar.MONTH), today.get(Calendar.DATE))!!
        for ((type, layout) in listOf(WidgetProvider3W::class.java to R.layout.appwidget_provider_layout_3_w,
                WidgetProvider3B::class.java to R.layout.appwidget_provider_layout_3_b)) {
            val rows = shown(manager.getViewFor(place(type, layout)))
            assertEquals("منتصف الليل", rows["midNightLabel"])
            assertTrue(rows.toString(), rows.getValue("midNightTime").contains(clock(night.mid_night)))
            assertEquals("الثلث الأخير", rows["lastThirdLabel"])
            assertTrue(rows.toString(), rows.getValue("lastThirdTime").contains(clock(night.third_night)))
        }
    }

    @Test
    fun workerLoadsTheNearestMasjidsAndARowOpensItsDetails() {
        // Fine location is granted, GPS is enabled and the last fix is stamped now, so the worker
        // has a fresh position.
        shadowOf(AppApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 29.3338; longitude = 48.0761; time = System.currentTimeMillis() // at مسجد عمر بن الخطاب
        })
        val id = place(WidgetProvider4W::class.java, R.layout.appwidget_provider_layout_4_w)
        // Before the worker runs, the first masjid row is blank.
        assertEquals("", shown(manager.getViewFor(id))["masjidName"])

        // runWorker calls doWork synchronously on this thread with an inline executor.
        runWorker()
        val rows = shown(manager.getViewFor(id))
        // Exactly one list request, made by that single worker run.
        assertEquals(1, masjidCalls.get())
        assertEquals("عمر بن الخطاب", rows["masjidName"])
        assertEquals("الصديق", rows["masjidName_2"])
        val details = tap(id, R.id.masjidLL1)!!
        assertEquals(DetailsActivityNew::class.java.name, details.component?.className)
        // The row's intent carries the masjid id as the string extra masaajid_id.
        assertEquals("5", details.getStringExtra("masaajid_id"))
    }

    @Test
    fun expandArrowTogglesAllSixRows() {
        val id = place(WidgetProvider7B::class.java, R.layout.appwidget_provider_layout_6_b)
        // Counts visible image ids ending in Time: three rows collapsed, six expanded.
        fun rows() = shown(manager.getViewFor(id)).keys.filter { it.endsWith("Time") }.size
        assertEquals(3, rows())
        tap(id, R.id.expand)
        assertEquals(6, rows())
        tap(id, R.id.expand)
        assertEquals(3, rows())
    }

    @Test
    fun minuteAlarmRedrawsEveryPlacedWidgetAndRearms() {
        // placed by the launcher, not drawn yet
        manager.bindAppWidgetId(700, ComponentName(app, WidgetProvider2W::class.java))
        manager.bindAppWidgetId(701, ComponentName(app, WidgetProvider7B::class.java))
        WidgetHelper.setAlarm(app)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // !! fails the test unless setAlarm scheduled an alarm.
        val alarm = alarms.nextScheduledAlarm!!
        // The trigger falls on a whole minute within the next 60 s; for example, at 10:15:42 it
        // would be 10:16:00.
        assertEquals(0, alarm.triggerAtTime % 60_000)
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 0..60_000)
        // Clearing the list means the later non-null check can only pass if the receiver armed a
        // new alarm.
        alarms.scheduledAlarms.clear()

        // Sending the pending intent stands for the alarm going off.
        alarm.operation!!.send()
        settle(java.time.Duration.ofSeconds(2)) // the receiver re-arms 1.1 s after redrawing
        // Both widgets, bound but never drawn before, must now show the current remaining time in
        // tillAthan.
        listOf(700, 701).forEach { assertEquals(WidgetHelper.widgetData.prayerRemainingTime, shown(manager.getViewFor(it))["tillAthan"]) }
        assertTrue(alarms.nextScheduledAlarm != null)
    }

    @Test
    fun withNoWidgetPlacedTheWorkerAsksNothing() {
        withWorkers { WidgetHelper.updateAllWidgets() } // as the home screen does on start; it enqueues the worker
        assertEquals(0, masjidCalls.get())
    }

    @Test
    fun infoIconOpensTheInfoDialogWhichCloses() {
        val id = place(WidgetProvider5W::class.java, R.layout.appwidget_provider_layout_5_w)
        // The intent the tap started is launched as the dialog; a tap that starts nothing passes
        // null.
        val dialog = launch(WidgetInfoDialogActivity::class.java, tap(id, R.id.info))
        dialog.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun configureActivityKeepsThePlacement() {
        val intent = Intent(app, AppWidgetConfigureActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42)
        val screen = withWorkers { launch(AppWidgetConfigureActivity::class.java, intent) }
        // The configure screen must return RESULT_OK with the same widget id and finish.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(42, shadowOf(screen).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(screen.isFinishing)
        assertTrue(masjidCalls.get() >= 1) // the enqueued worker asked for the nearest masjids
    }
}
