/*
 * Draws a square clock-style prayer widget onto one Bitmap and shows it in a single ImageView. For
 * each id, onUpdate refreshes WidgetHelper, reads the widget size from WidgetDataLoader and
 * allocates a bitmap at three times that size. It then draws in order: rounded background,
 * Gregorian and Hijri day, progress ring, logo, the next prayer's name and time, the countdown and
 * the app name. Every position and text size is a fraction of widgetSize2, the side of the square
 * face, so the layout scales with the widget. Colors and resources come from open getters that
 * subclasses override to restyle it.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.Align.CENTER
import android.graphics.Paint.Align.LEFT
import android.graphics.Paint.Align.RIGHT
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.widget.RemoteViews
import androidx.core.content.res.ResourcesCompat
import app.arabic.withMutableFlag
import app.arabic.formatDayOfMonth
import app.arabic.reportException
import app.widget.BaseWidgetProvider
import app.widget.WidgetDataLoader
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class WidgetProvider_1_W_Canvas : BaseWidgetProvider() {

    private val blackColor = Color.BLACK
    private val blueColor = Color.parseColor("#155793")
    private val accentColor = Color.parseColor("#155793")
    private val lightGrayColor = Color.parseColor("#D6D6D6")
    private val iconResId = R.drawable.ic_launchercopy
    private val backgroundColor = Color.WHITE
    private val layoutResId = R.layout.appwidget_provider_layout_0

    /**
     * Fills rectF with color. The eight radii are x/y pairs for the four corners, so every corner
     * gets the same round radius.
     */
    fun drawRoundedRect(canvas: Canvas, rectF: RectF, color: Int, radius: Float) {
        val paint = Paint()
        paint.color = color // background color
        val radii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        val path = Path()
        path.addRoundRect(rectF, radii, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }

    /**
     * The ring is inset 10% on each side. A full base circle is drawn first, then the progress arc
     * from 0 degrees (3 o'clock) clockwise; for example, a progress of 30 out of a progressMax of
     * 120 sweeps 90 degrees.
     */
    fun drawProgressArc(canvas: Canvas, widgetSize: Float) {
        val rectF = RectF(widgetSize * 0.1f, widgetSize * 0.1f, widgetSize * 0.9f, widgetSize * 0.9f)
        val baseArc = Paint()
        baseArc.style = Paint.Style.STROKE
        baseArc.isAntiAlias = true
        baseArc.color = getArcColor()
        // Stroke width is 2% of the face side, which is 6 px on a 300 px face.
        baseArc.strokeWidth = widgetSize * 0.02f
        val progrssArc = Paint()
        progrssArc.style = Paint.Style.STROKE
        progrssArc.isAntiAlias = true
        progrssArc.color = getArcProgressColor()
        progrssArc.strokeWidth = widgetSize * 0.02f
        progrssArc.strokeCap = Paint.Cap.BUTT
        // The base circle is drawn first so the progress arc paints over it.
        canvas.drawArc(rectF, 0f, 360f, false, baseArc)
        canvas.drawArc(
            rectF,
            0f,
            360f * (WidgetHelper.widgetData.progress / WidgetHelper.widgetData.progressMax.toFloat()),
            false,
            progrssArc
        )
    }

    /**
     * Places the logo in the bottom-right box from 82% to 93% of the face on both axes, 246 to 279
     * px on a 300 px face.
     */
    open fun drawLogo(canvas: Canvas, context: Context, widgetSize: Float) {
        val logoDrawable = context.resources.getDrawable(
            getLogoResId()
        )
        val bounds = Rect()
        bounds.left = (widgetSize * 0.82f).toInt()
        bounds.top = (widgetSize * 0.82f).toInt()
        bounds.right = (widgetSize * 0.93f).toInt()
        bounds.bottom = (widgetSize * 0.93f).toInt()
        logoDrawable.bounds = bounds
        logoDrawable.draw(canvas)
    }

    /**
     * textSize, leftMargin and topMargin are fractions of widgetSize, and topMargin is the text
     * baseline. With widgetSize 300, a size of 0.1 and margins of 0.075 and 0.15 give 30 px text
     * at x 22.5 and baseline 45. A failure is reported and only this text is skipped.
     */
    fun drawText(
        canvas: Canvas,
        string: String,
        fontStyle: Int,
        widgetSize: Float,
        textColor: Int,
        textSize: Float,
        leftMargin: Float,
        topMargin: Float,
        textAlign: Paint.Align = LEFT
    ) {
        try {
            val txt = Paint()
            val font =
                ResourcesCompat.getFont(AppApplication.instance, fontStyle)
            txt.isAntiAlias = true
            txt.typeface = font
            txt.color = textColor
            // Decides whether x is the left edge, the center or the right edge of the text.
            txt.textAlign = textAlign
            textSize?.times(widgetSize)?.let {
                txt.textSize = it
            }
            canvas.drawText(string, leftMargin?.times(widgetSize)!!, topMargin?.times(widgetSize)!!, txt)
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e)
        }
    }


    /**
     * onUpdate, drawProgressArc and drawLogo read these getters, so overriding them restyles the
     * widget without touching the drawing code.
     */
    open fun getBackgroundColor() = backgroundColor
    open fun getLogoResId(): Int = iconResId
    open fun getLayoutResId(): Int = layoutResId
    open fun getArcColor() = accentColor
    open fun getArcProgressColor() = lightGrayColor
    open fun getTextColor() = blueColor
    open fun getDayColor() = blackColor


    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(
            context,
            appWidgetManager,
            appWidgetId,
            newOptions
        )
    }


    /**
     * For every broadcast, asks the manager to refresh collection data of R.id.widgetFrame1 for
     * the ids in the extra.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        val appWidgetId = intent!!.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widgetFrame1)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {


        for (appWidgetId in appWidgetIds) {
            // Tapping the widget opens MainActivity; request code 0 is shared by all widgets.
            val pendingIntent = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), withMutableFlag(0))


            val views = RemoteViews(context.packageName, getLayoutResId())

            try {
                // Called before any widgetData field is read in the drawing below.
                WidgetHelper.updateIfMinuteChanged()

                val loader = WidgetDataLoader(AppApplication.instance)
                // Entries 2 and 3 of the returned sizes are used as width and height.
                val dim = loader.getWidgetSizes(appWidgetId)


                val widgetHeight: Int = dim[3]
                val widgetWidth: Int = dim[2]
                // vertical position of the app name, between the square face and the bottom edge
                // (at the bottom edge when the widget is not taller than wide)
                val ratio = (maxOf(widgetHeight / widgetWidth.toFloat(), 1.0f) + 1.0f) / 2.0f
                // For a 100 wide by 200 tall widget, widgetSize is 100 and widgetSize2 is 300, the
                // canvas is 300 by 600, and ratio is (2+1)/2 = 1.5, which puts the app name's
                // baseline at 450. When the widget is not taller than wide, ratio is 1 and the
                // baseline sits at the canvas's bottom edge.
                val widgetSize = if (widgetHeight > widgetWidth) widgetWidth else widgetHeight
                val widgetSize2 = widgetSize * 3F


                // The bitmap covers the whole widget at three times its size. The square face is
                // drawn in its top-left widgetSize2 corner.
                val bitmap = Bitmap.createBitmap(
                    (widgetWidth * 3F).toInt(),
                    (widgetHeight * 3F).toInt(),
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)


                // Corner radius is 10% of the face side.
                drawRoundedRect(
                    canvas,
                    RectF(0f, 0f, widgetSize2, widgetSize2),
                    getBackgroundColor(),
                    widgetSize2 * 0.1f
                )



                // Day of month in English digits, drawn at the top left (x 7.5%, baseline 15%).
                val date = SimpleDateFormat("d", Locale.ENGLISH).format(Date())
                drawText(canvas, date, R.font.helvetica_neue_lt_arabic_75_bold, widgetSize2, getDayColor(), 0.1f, 0.075f, 0.15f)

                // The Hijri day from UmmalquraCalendar is right-aligned so it ends at 95% of the
                // width, in the Amiri font.
                val dateHijri =
                    UmmalquraCalendar().formatDayOfMonth()
                drawText(
                    canvas,
                    dateHijri,
                    R.font.amiri_bold,
                    widgetSize2,
                    getDayColor(),
                    0.1f,
                    0.95f,
                    0.14f,
                    RIGHT
                )
                // Ring and logo are drawn after the background and dates, so they paint over
                // anything that overlaps.
                drawProgressArc(canvas, widgetSize2)
                drawLogo(canvas, context, widgetSize2)
                drawText(
                    canvas,
                    WidgetHelper.widgetData.prayerName,
                    R.font.helvetica_neue_lt_arabic_55_roman,
                    widgetSize2,
                    getTextColor(),
                    0.12f,
                    0.5f,
                    0.3f,
                    CENTER
                )
                // The time is split in two: the digits without AM/PM start at x 40%, and the
                // letter below is right-aligned to end at 37.5%. On a 300 px face, the letter ends
                // at 112.5 and the digits start at 120.
                drawText(
                    canvas,
                    WidgetHelper.stripAmPm(WidgetHelper.widgetData.prayerTime),
                    R.font.ds_digi_b,
                    widgetSize2,
                    getTextColor(),
                    0.14f,
                    0.4f,
                    0.47f,
                    LEFT
                )
                drawText(
                    canvas,
                    WidgetHelper.getAmPmLetter(WidgetHelper.widgetData.prayerTime),
                    R.font.helvetica_neue_lt_arabic_55_roman,
                    widgetSize2,
                    getTextColor(),
                    0.08f,
                    0.375f,
                    0.45f,
                    RIGHT
                )
                drawText(
                    canvas,
                    WidgetHelper.widgetData.prayerRemainingLabel,
                    R.font.helvetica_neue_lt_arabic_55_roman,
                    widgetSize2,
                    getTextColor(),
                    0.09f,
                    0.5f,
                    0.62f,
                    CENTER
                )
                drawText(
                    canvas,
                    WidgetHelper.widgetData.prayerRemainingTime,
                    R.font.ds_digi_b,
                    widgetSize2,
                    getTextColor(),
                    0.14f,
                    0.5f,
                    0.8f,
                    CENTER
                )
                // The app name is white at baseline ratio × widgetSize2, which places it below the
                // square face when the widget is taller than wide.
                drawText(
                    canvas,
                    "مساجد الكويت",
                    R.font.helvetica_neue_lt_arabic_55_roman,
                    widgetSize2,
                    Color.WHITE,
                    0.1f,
                    0.5f,
                    ratio,
                    CENTER
                )


                views.setOnClickPendingIntent(R.id.widgetFrame1, pendingIntent)
                // The whole drawing is one bitmap in imageView0; no other view is set besides the
                // click target.
                views.setImageViewBitmap(R.id.imageView0, bitmap)
            }
            catch (e: Exception) {
                // The error is reported and the views are still pushed below. If the failure came
                // before the click intent was set, the widget is pushed without it.
                reportException(e)
            }
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
