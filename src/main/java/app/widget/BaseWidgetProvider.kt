package app.widget

import android.appwidget.AppWidgetProvider
import android.content.Context
import app.debug.getEditor
import com.ems.masaajidalkuwait.widgets_2022_april_30.LocService
import com.ems.masaajidalkuwait.widgets_2022_april_30.WidgetHelper

/**
 * Base of the eleven home-screen widget providers. AppWidgetProvider's own onReceive dispatch
 * (APPWIDGET_UPDATE with ids → onUpdate) is kept; the first placed widget starts the per-minute
 * refresh alarm and the nearest-masjid load, and a removed widget's saved expand state is dropped.
 */
open class BaseWidgetProvider : AppWidgetProvider() {

    /**
     * Runs only when the first widget of this provider is placed.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        LocService.isEnabled = true
        WidgetHelper.setAlarm(context)
        WidgetHelper.callWorker()
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        // The key is per widget id, so a removed widget's key would otherwise stay in prefs.
        appWidgetIds.forEach { getEditor().remove("appWidgetId_Expand_$it") }
        getEditor().apply()
    }
}
