package app.adapter

import android.app.Activity
import android.view.View

/**
 * Full screen for MarkazActivity's inline YouTube player (MarkazAdapter): entering hides the
 * system bars and the given inline views while the player's full-screen view covers the screen;
 * exiting shows them again.
 */
class FullscreenHelper(private val activity: Activity) {
    /**
     * These are the views enterFullscreen hid, so exitFullscreen restores exactly those.
     */
    private val hiddenViews = ArrayList<View>()

    @Suppress("DEPRECATION")
    fun enterFullscreen(vararg views: View) {
        // With sticky immersive mode, a swipe shows the bars briefly and they hide again by
        // themselves.
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        for (view in views) {
            view.visibility = View.GONE
            hiddenViews.add(view)
        }
    }

    @Suppress("DEPRECATION")
    fun exitFullscreen() {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        // Every hidden view becomes VISIBLE, whatever its visibility was before entering.
        for (view in hiddenViews) view.visibility = View.VISIBLE
        // Cleared so that a later exit does not touch these views again.
        hiddenViews.clear()
    }
}
