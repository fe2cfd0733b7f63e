// Stand-in for TakuSemba Spotlight (not served here; OnTargetListener): told when a target is shown
// (with the target) and when it is left.
package com.takusemba.spotlight

interface OnTargetListener {
    fun onStarted(target: Target)
    fun onEnded()
}
