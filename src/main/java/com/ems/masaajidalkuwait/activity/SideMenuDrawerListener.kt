/*
 * Drives the side-menu animation for MainActivity: as the drawer slides in from the right, the
 * main content moves left by the drawer's visible width and shrinks, and each full opening is
 * logged to Firebase Analytics as a screen view.
 */
package com.ems.masaajidalkuwait.activity

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import app.resources.ViewIds

class SideMenuDrawerListener(
    private val activity: MainActivity,
    drawerLayout: View
) : ActionBarDrawerToggle(
    activity,
    drawerLayout as DrawerLayout?,
    0,
    0
) {
    private val scaleDivisor = 6f

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        super.onDrawerSlide(drawerView, slideOffset)

        val moveAmount = drawerView.width * slideOffset

        // Side-to-side sliding effect
        activity.findViewById<FrameLayout>(ViewIds.mainContent).translationX =
            -moveAmount

        // With a 300 px drawer at slideOffset 0.5, the content moves -150 px and scales to 1 -
        // 0.5/6, about 0.917; fully open, it shrinks to about 0.833.
        activity.findViewById<FrameLayout>(ViewIds.mainContent).scaleX =
            1 - slideOffset / scaleDivisor
        activity.findViewById<FrameLayout>(ViewIds.mainContent).scaleY =
            1 - slideOffset / scaleDivisor
        // Every slide step also re-checks the menu's scroll arrow.
        activity.scheduleScrollArrowUpdate()
    }
    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        // Logging errors are caught and printed, so they cannot interrupt the drawer opening.
        try {
            Firebase.analytics
                .logEvent(
                    FirebaseAnalytics.Event.SCREEN_VIEW,
                    bundleOf(
                        FirebaseAnalytics.Param.SCREEN_NAME to "Side Menu",
                        FirebaseAnalytics.Param.SCREEN_CLASS to SideMenuDrawerListener::class.java.simpleName
                    )
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
