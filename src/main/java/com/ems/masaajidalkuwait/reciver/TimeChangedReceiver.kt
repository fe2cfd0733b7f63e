/*
 * Reacts to a clock change by storing "TimeChanged" as true in preferences. It then reschedules
 * adan alarms, restarts the prayer timer, redraws widgets and re-arms the widget alarm.
 */
package com.ems.masaajidalkuwait.reciver

import adan.alarm.AdanAlarmScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.debug.getEditor
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.widgets_2022_april_30.WidgetHelper

class TimeChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        getEditor().putBoolean("TimeChanged",true).apply()

        // This call has no try block, so an exception here ends onReceive before the timer and
        // widget steps run. It uses the application instance, so it runs even when context is
        // null.
        AdanAlarmScheduler.scheduleAlarms(AppApplication.instance)
        try { app.arabic.PrayerTimer.scheduleTimer() } catch (e: Exception) { }
        try { WidgetHelper.updateAllWidgets() } catch (e: Exception) { }
        if(context != null)
            try { WidgetHelper.setAlarm(context) } catch (e: Exception) { }
    }
}
