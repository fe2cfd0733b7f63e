/*
 * Handles the broadcast fired for an adan alarm. When an intent arrives, it logs every extra and
 * passes the intent to AdanAlarmScheduler.showNotification. It then refreshes all widgets, even
 * for a null intent, and prints and drops any exception from that refresh so the receiver still
 * returns normally.
 */
package com.ems.masaajidalkuwait.notification

import adan.alarm.AdanAlarmScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.arabic.logValue
import app.resources.AppLog
import com.ems.masaajidalkuwait.widgets_2022_april_30.WidgetHelper

class AdanAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        AppLog.log("adanNotiLog","called onReceive")
        print("AlarmReceiver $context $intent")
        AppLog.log("setReminderSub","AlarmReceiver")
        if (intent != null) {

            var allExtras=""
            val keySet = intent.extras?.keySet()
            if (keySet != null) {
                for (key in keySet) {
                    // Appends each extra as "keySet <key> <value>" with no separator between
                    // entries, only for the log line below; an intent with no extras leaves the
                    // string empty.
                    allExtras += "keySet "+ key +" " + intent.extras!!.get(key)
                }
            }
            logValue("adanNotiLog", "called onReceive with "+allExtras)


            AdanAlarmScheduler.showNotification(context, intent)
        }

        try { WidgetHelper.updateAllWidgets() } catch (e: Exception) { e.printStackTrace() }

    }
}
