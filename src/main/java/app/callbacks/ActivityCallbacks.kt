package app.callbacks

import androidx.fragment.app.Fragment

/**
 * What a fragment asks of its host activity (BaseFragment2.callbacks). MainActivity hosts every
 * fragment; the defaults let a host implement only what it has. A fragment opened from the side
 * menu goes back by opening the menu again, as MainActivity's back key does.
 */
interface ActivityCallbacks {
    /**
     * Opening a screen is a no-op unless the host overrides it.
     */
    fun showFragment(fragment: Fragment) {}
    fun initViews() {}
    fun toggleDrawer() {}
    fun openDrawer() {}
    fun closeDrawer() {}
    fun updateRamadanBanner() {}
    fun showSideMenu() = openDrawer()
    /**
     * Going back from a screen opened from the side menu, or any other back request, reopens the
     * side menu instead of leaving.
     */
    fun onBackFromSideMenu() = openDrawer()
    fun onBackRequested() = openDrawer()
    /** The saved markaz status changed: the Ramadan menu entry follows it. */
    fun onStatusChanged() = updateRamadanBanner()
    fun onDataChanged() {}
    /** A screen came up in front (chosen from the side menu, say): the menu closes over it. */
    fun onFragmentStart() = closeDrawer()
    /**
     * A screen returning to the front closes the menu as well, so the menu never stays over it.
     */
    fun onFragmentResumed() = closeDrawer()
}
