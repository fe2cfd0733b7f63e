// Stand-in for Firebase Analytics (remote telemetry): nothing is sent anywhere; a logged event is written
// to the Android log under the tag "FirebaseAnalytics". Reached as `Firebase.analytics`.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.d("FirebaseAnalytics", "$name ${params?.keySet()?.associateWith { params.get(it) } ?: ""}")
    }

    object Event {
        const val SCREEN_VIEW = "screen_view"
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
    }

    internal companion object {
        val instance = FirebaseAnalytics()
    }
}
