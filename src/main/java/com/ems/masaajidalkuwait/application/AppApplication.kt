package com.ems.masaajidalkuwait.application

import android.app.Application
import android.location.Location
import androidx.work.Configuration
import api.ApiClient
import app.data.Masjid
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Calendar

/**
 * The phone app's Application: the app-wide context for code that has none of its own, the
 * REST client, the "now" calendar and a few values the screens share.
 */
class AppApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // Set first, so that anything reached from the steps below can already use instance.
        instance = this
        // Picasso.get() finds its context through its manifest provider, which the unmerged
        // manifest lacks; the app's images load through this one instead.
        try {
            Picasso.setSingletonInstance(Picasso.Builder(this).build())
        } catch (e: IllegalStateException) {
            // already set up in this process
        }
    }

    /** The manifest is not merged, so WorkManager initialises itself from here on first use. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        @JvmStatic
        lateinit var instance: AppApplication

        /** "Now": a new Calendar on every read, so callers may change it freely. */
        @JvmStatic
        val calendar: Calendar
            get() = Calendar.getInstance()

        /** Cleared by SplashActivity when it starts. */
        @JvmStatic
        var isForeground = false

        /** Set once the optional-update dialog has been offered in this run (BaseActivity). */
        @JvmStatic
        var isStartupChecked = false

        /** The last location the splash screen got, and the masjids it loaded for it. */
        @JvmStatic
        var lastLocation: Location? = null

        @JvmStatic
        var cachedItems: ArrayList<Masjid>? = null

        /** The list of the filter-results screen in front, read by its map (FilterResultMapFragment). */
        @JvmStatic
        var filterResults: ArrayList<Masjid>? = null

        /** Told the description id of a markaz lecture whose reminder was removed (MarkazActivity). */
        @JvmStatic
        var markazCallback: ((Int) -> Unit)? = null

        @JvmStatic
        fun setCallback(callback: ((Int) -> Unit)?) {
            markazCallback = callback
        }

        /** The REST base URL: the Java system property `masaajid.api.base`; ends in `/`. */
        @JvmStatic
        val baseUrl: String
            get() = System.getProperty("masaajid.api.base", "https://prayer-api.example/")!!

        private var client: ApiClient? = null
        private var clientBase: String? = null

        /** The REST client, built for the current baseUrl. */
        @JvmStatic
        @get:JvmName("restServiceValue")
        val restService: ApiClient
            // Synchronized so that two threads cannot each build a client and overwrite the
            // other's.
            @Synchronized get() {
                val base = baseUrl
                // Rebuilt whenever baseUrl differs from the one this client was built for, so a
                // changed property takes effect on the next read.
                if (client == null || clientBase != base) {
                    // Retrofit rejects a base URL whose path does not end in "/".
                    client = Retrofit.Builder()
                        .baseUrl(base)
                        .client(OkHttpClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(ApiClient::class.java)
                    clientBase = base
                }
                // Non-null here: it was set just above or on an earlier read.
                return client!!
            }

        // The property getter is renamed to restServiceValue so that it does not clash with this
        // method on the JVM.
        @JvmStatic
        fun getRestService(): ApiClient = restService
    }
}
