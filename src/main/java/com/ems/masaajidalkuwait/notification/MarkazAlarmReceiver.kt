/*
 * Forwards every Markaz alarm broadcast, a null intent included, unchanged to
 * MarkazScheduler.handleAlarm.
 */
package com.ems.masaajidalkuwait.notification

import adan.alarm.MarkazScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MarkazAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        MarkazScheduler.handleAlarm(context, intent)
    }
}
