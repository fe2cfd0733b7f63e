package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.BaseActivity
import com.ems.masaajidalkuwait.application.AppApplication

/**
 * The configuration screen for the app widgets; it queues a [WidgetApiCallWorker] run and closes at once.
 */
class AppWidgetConfigureActivity : BaseActivity() {
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no extras.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private val title="Widget Configure"

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(Activity.RESULT_CANCELED)

        setContentView(R.layout.appwidget_configure)
        // Find the widget id from the intent.
        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        val appWidgetManager = AppWidgetManager.getInstance(this)

        // Queues a location refresh so the new widget has data. The worker runs outside this
        // activity.
        val workRequest =
            OneTimeWorkRequest.Builder(WidgetApiCallWorker::class.java)
                .build()
        WorkManager.getInstance(AppApplication.instance).enqueue(workRequest).result

        // Fills the widget at once, before the worker has finished.
        WidgetHelper.updateWidgetData()

        // The host needs the same widget id in a RESULT_OK intent, or it drops the placement.
        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(Activity.RESULT_OK, resultValue)
        finish()
    }

    override val screenName: String
        get() = title

}
