package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context

/**
 * Reads a placed widget's size from the launcher's options.
 */
class WidgetDataLoader(private val context: Context) {

    /**
     * Returns the sizes in dp as {minWidth, minHeight, width, height}. In portrait the widget is
     * minWidth wide and maxHeight tall, so [2] is minWidth and [3] is maxHeight. A size the
     * launcher has not reported (0) falls back to the provider's declared minimum size, then to
     * 110 dp, so the caller never makes a 0-sized bitmap.
     */
    fun getWidgetSizes(appWidgetId: Int): IntArray {
        val manager = AppWidgetManager.getInstance(context)
        val options = manager.getAppWidgetOptions(appWidgetId)
        val info = manager.getAppWidgetInfo(appWidgetId)
        val density = context.resources.displayMetrics.density
        // minWidth is in pixels; dividing by density gives dp like the options. For example, 220
        // px at density 2.0 gives 110 dp.
        val infoWidth = info?.let { (it.minWidth / density).toInt() } ?: 0
        val infoHeight = info?.let { (it.minHeight / density).toInt() } ?: 0
        fun orFallback(value: Int, declared: Int) = when {
            value > 0 -> value
            declared > 0 -> declared
            else -> 110
        }
        val minWidth = orFallback(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH), infoWidth)
        val minHeight = orFallback(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT), infoHeight)
        // A missing maxHeight takes the already resolved minHeight, so it never falls to 110 while
        // a height is known.
        val maxHeight = orFallback(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT), minHeight)
        return intArrayOf(minWidth, minHeight, minWidth, maxHeight)
    }
}
