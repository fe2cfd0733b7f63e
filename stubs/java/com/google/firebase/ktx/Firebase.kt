// Stand-in for Firebase KTX (`com.google.firebase.ktx.Firebase`): the receiver of the Firebase
// extensions the app uses (`Firebase.analytics`); no Firebase app or network behind it.
package com.google.firebase.ktx

object Firebase
