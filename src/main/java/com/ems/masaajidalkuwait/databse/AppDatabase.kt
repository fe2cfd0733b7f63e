/*
 * Lazily builds and caches a single Room database in appdatabase.db, reached only through
 * getDatabase, whose masjidDao is typed as CountryDao.
 */
package com.ems.masaajidalkuwait.databse

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.db.CountryDao

abstract class AppDatabase : RoomDatabase() {
    abstract val masjidDao: CountryDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Synchronized so racing first calls build one instance; a schema version change without a
         * migration drops and recreates all tables.
         */
        @Synchronized
        fun getDatabase(context: Context): AppDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "appdatabase.db"
                ).allowMainThreadQueries().fallbackToDestructiveMigration().build()
            }
            return instance as AppDatabase
        }
    }
}
