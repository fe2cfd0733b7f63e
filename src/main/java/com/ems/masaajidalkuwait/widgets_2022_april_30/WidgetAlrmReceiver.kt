/*
 * Handles the widget alarm broadcast in one of two ways. If the refresh_location extra is true, it
 * only starts the worker through WidgetHelper.callWorker. Otherwise it recomputes widget data,
 * redraws all widgets, and posts one more updateIfMinuteChanged call 1111 ms later. A null intent
 * does nothing.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import app.arabic.logValue
import app.resources.AppLog

class WidgetAlrmReceiver : BroadcastReceiver() {



    override fun onReceive(context: Context, intent: Intent?) {
        AppLog.log("WidgetAlrmReceiver", "called onReceive")

        print("WidgetAlrmReceiver $context $intent")
        AppLog.log("WidgetAlrmReceiver", "AlarmReceiver")
        if (intent != null) {

            if(intent.getBooleanExtra("refresh_location",false))
            {
                WidgetHelper.callWorker()
            }else{
                var allExtras=""
                val keySet = intent.extras?.keySet()
                if (keySet != null) {
                    for (key in keySet) {
                        allExtras += "keySet "+ key +" " + intent.extras!!.get(key)
                    }
                }
                logValue("adanNotiLog", "called onReceive with "+allExtras)



                WidgetHelper.updateWidgetData()
                WidgetHelper.updateAllWidgets()

                // Refresh the widgets once more after a short delay
                Handler().postDelayed({
                    refreshWidgets()
                }, 1111) // 1111 milliseconds = 1.111 seconds
            }
        }
    }

    companion object {

        private fun refreshWidgets() {
            WidgetHelper.updateIfMinuteChanged()
        }
    }
}
