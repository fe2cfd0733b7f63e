/*
 * Holds a shared Room database in all_masjid_cache.db that exposes prePopulatedDao, typed as
 * MasjidDao, built lazily by getDatabase.
 */
package com.ems.masaajidalkuwait.databse

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.db.MasjidDao

abstract class AppDatabasePrePopulated : RoomDatabase() {
    abstract val prePopulatedDao: MasjidDao

    companion object {
        var instance: AppDatabasePrePopulated? = null

        /**
         * A null context skips building; if no instance exists yet, the cast then throws, so the
         * first call must pass a context.
         */
        fun getDatabase(context: Context?): AppDatabasePrePopulated {
            if (instance == null && context != null) instance =
                Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabasePrePopulated::class.java,
                    "all_masjid_cache.db"
                ).allowMainThreadQueries().fallbackToDestructiveMigration().build()
            return instance as AppDatabasePrePopulated
        }
    }
}
