package com.ems.masaajidalkuwait.application

import android.app.Application

/**
 * The phone app's Application: the app-wide context for code that has none of its own.
 */
class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        @JvmStatic
        lateinit var instance: AppApplication
    }
}
