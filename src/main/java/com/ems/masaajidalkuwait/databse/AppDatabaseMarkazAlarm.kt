/*
 * Caches one Room database in AppDatabaseMarkazAlarm1.db that exposes alarmDao, typed as
 * MasjidResponseDao; getDatabase creates it on the first call and returns the same object
 * afterwards.
 */
package com.ems.masaajidalkuwait.databse

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.db.MasjidResponseDao

abstract class AppDatabaseMarkazAlarm : RoomDatabase() {
    abstract val alarmDao: MasjidResponseDao

    companion object {
        @Volatile
        private var instance: AppDatabaseMarkazAlarm? = null

        @Synchronized
        fun getDatabase(context: Context): AppDatabaseMarkazAlarm {
            if (instance == null)
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabaseMarkazAlarm::class.java,
                    "AppDatabaseMarkazAlarm1.db"
                ).allowMainThreadQueries().fallbackToDestructiveMigration().build()
            return instance as AppDatabaseMarkazAlarm
        }
    }
}
