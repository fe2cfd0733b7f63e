// Stand-in for Firebase Analytics KTX (`Firebase.analytics`): the one app-wide FirebaseAnalytics
// stand-in, which records nothing remote.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
