/*
 * Worker that refreshes the location through LocService with the application instance and -1. If
 * the first call throws, it retries once immediately. Both failures go to reportException, and
 * doWork returns success in every case, so WorkManager never schedules a retry.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.arabic.reportException
import com.ems.masaajidalkuwait.application.AppApplication

class WidgetApiCallWorker (private val appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {
    override fun doWork(): Result {
            try {

                LocService . refreshLocation (AppApplication.instance,-1);

            }catch (ex:Exception){reportException(ex)

                try{

                    LocService. refreshLocation (AppApplication.instance,-1);

                }catch (ex:Exception){reportException(ex)}

            }

        return Result.success()
    }

    companion object {
        private val tag="WidgetApiCall"
    }
}
