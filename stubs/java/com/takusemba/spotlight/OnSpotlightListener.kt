// Stand-in for TakuSemba Spotlight (not served here; OnSpotlightListener): told when the walk-through
// starts and when it ends.
package com.takusemba.spotlight

interface OnSpotlightListener {
    fun onStarted()
    fun onEnded()
}
