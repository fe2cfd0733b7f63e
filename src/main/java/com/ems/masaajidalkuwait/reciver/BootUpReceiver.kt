/*
 * Re-arms the app's schedules in order: adan alarms, then Markaz alarms, then the widget alarm.
 * Each call has its own try block, so a failure is dropped silently and never stops the later
 * calls.
 */
package com.ems.masaajidalkuwait.reciver

import adan.alarm.AdanAlarmScheduler
import adan.alarm.MarkazScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ems.masaajidalkuwait.widgets_2022_april_30.WidgetHelper

class BootUpReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try { AdanAlarmScheduler.scheduleAlarms(context) } catch (e: Exception) { }
        try { MarkazScheduler.scheduleAlarms(context) } catch (e: Exception) { }
        try { WidgetHelper.setAlarm(context) } catch (e: Exception) { }
    }
}
