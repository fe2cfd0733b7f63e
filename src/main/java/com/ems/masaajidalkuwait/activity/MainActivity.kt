/*
 * Hosts the app's single fragment container and a right-hand side menu drawer, and refreshes the
 * local masjid database in the background. onCreate picks the first screen from the launching
 * intent's action and wires each menu item to navigateToFragment. Most menu items mark their
 * screen with an isFromSideMenu argument, which onBackPressed later reads to reopen the drawer
 * instead of leaving. Every transaction is tagged and back-stacked under the fragment's canonical
 * class name, which is how onBackPressed finds the home screen. A scroll arrow in the menu is
 * re-evaluated through posted callbacks whenever the menu scrolls, slides, opens or closes.
 */
package com.ems.masaajidalkuwait.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabasePrePopulated
import com.google.gson.Gson
import com.google.gson.JsonObject
import app.debug.AppUtils
import app.debug.getEditor
import app.debug.getPrefs
import app.debug.getString2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.resources.ViewIds
import app.messaging.MessageSync
import app.db.MasjidDbItem
import app.arabic.PrayerTimer
import app.ui.AllMasjidFullSearchFragment
import app.ui.DuroosFragment
import app.ui.EidMusallaFragment
import app.ui.FavoritesFragment
import app.ui.HomeFragment
import app.ui.MarkazFragment
import app.ui.PrayerTimeFragment
import app.ui.QiblaFragment
import app.ui.SettingsFragment
import app.ui.UserGuideFragment
import app.callbacks.ActivityCallbacks
import app.data.SpecialPrayer
import java.text.SimpleDateFormat
import java.util.Locale

class MainActivity : BaseActivity(), ActivityCallbacks {
    private val TAG = "MainActivity"
    val masjidList = ArrayList<SpecialPrayer>()
    private var screenTitle: String = ""
    override val screenName get() = screenTitle
    override fun initViews() {
    }

    /**
     * Same transaction as navigateToFragment except that the enter and exit animations slide
     * instead of using anim_blank; the pop animations match. The tag and the back-stack name are
     * both the canonical class name, so findFragmentByTag in onBackPressed can locate a fragment
     * shown this way.
     */
    override fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_left,
                R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right
            )
            .replace(
                R.id.container, fragment,
                fragment.javaClass.canonicalName
            )
            .addToBackStack(fragment.javaClass.canonicalName)
            .commit()
    }

    /**
     * Fetches the masjid records changed since the stored LAST_UPDATED time and writes them with
     * insertAll, on a GlobalScope coroutine so the work is off the UI thread and is not tied to
     * this activity. The timestamp is written only after insertAll returns; if the request,
     * parsing or insert throws, the inner catch prints it and the next call asks again from the
     * same date.
     */
    fun getALlMasjidUpdated() {
        try {
            GlobalScope.launch {
                try {
                    // The local list is read before the request so it can be compared with a first
                    // full answer below; it is null when the database or its DAO is.
                    val masajidList = AppDatabasePrePopulated.getDatabase(AppApplication.instance)?.prePopulatedDao?.fetchAll()

                    try {
                        val lastUpdatedLong = getPrefs().getLong("LAST_UPDATED", 0)
                        // The stored millis are sent as a day only, formatted in the device's
                        // default time zone; a stored 0 (never synced) becomes the epoch's date,
                        // e.g. 1970-01-01 in UTC, which is the first, full request.
                        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        val date = format.format(lastUpdatedLong)
                        val jsonObject = JsonObject()
                        jsonObject.addProperty("date",date)
                        val jsonObjResponse = AppApplication.restService.getUpdatedMasaajid(jsonObject)
                        // The response must hold a masaajid array; a missing key or a non-array
                        // value throws, is caught below and leaves LAST_UPDATED unchanged.
                        // MasjidListTypeToken supplies the generic element type that Gson needs.
                        val serverMasajidList = Gson().fromJson(jsonObjResponse.get("masaajid").asJsonArray, MasjidListTypeToken().type) as ArrayList<MasjidDbItem>
                        // Only a first (full) answer lists every masjid, so only then is each local
                        // row whose masaajidIdString is not in it deleted; a later answer holds just
                        // the records changed since the stored date (inactive ones by their status).
                        if (lastUpdatedLong == 0L) masajidList?.let { localList ->
                            for (localMasjidItem in localList) {
                                // Check if the local masjid exists in the server list
                                val serverMasjidItem = serverMasajidList.find { serverItem ->
                                    serverItem.masaajidId == localMasjidItem.masaajidId
                                }

                                if (serverMasjidItem == null) {
                                    // Local masjid is not found on the server, delete it
                                    AppDatabasePrePopulated.getDatabase(AppApplication.instance)?.prePopulatedDao?.insert(localMasjidItem)
                                }
                            }
                        }
                        AppDatabasePrePopulated.getDatabase(AppApplication.instance)?.prePopulatedDao?.insertAll(serverMasajidList)
                        // Stores AppApplication.calendar's time in millis as the next cut-off;
                        // only its yyyy-MM-dd part is sent on the next call.
                        getEditor().putLong("LAST_UPDATED",AppApplication.calendar.getTimeInMillis()).apply()
                    }catch (e : Exception){
                        e.printStackTrace()
                    }

                }catch (e : Exception){
                    e.printStackTrace()
                }

            }
        }catch (e : Exception){

        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_main)
        // A transparent scrim keeps the content fully visible beside the open drawer;
        // SideMenuDrawerListener moves and shrinks that content instead.
        findViewById<DrawerLayout>(ViewIds.drawerLayout)!!.setScrimColor(Color.TRANSPARENT)
       // The markaz menu entry's visibility is set from preferences before any fragment is shown.
       updateRamadanBanner()
        initViews()

        val action = intent?.action

        // The intent's action chooses the first screen, and any other or absent action opens
        // HomeFragment. These first screens carry no isFromSideMenu argument, so Back from them
        // does not reopen the drawer.
        when (action) {
            "search" -> {
                navigateToFragment(AllMasjidFullSearchFragment())
            }
            "qibla_direction" -> {
                navigateToFragment(QiblaFragment())
            }
            "favorites" -> {
                navigateToFragment(FavoritesFragment())
            }
            "prayer_ntiming" -> {
                navigateToFragment(PrayerTimeFragment())
            }
            else -> {
                navigateToFragment(HomeFragment())
            }
        }
        if (findViewById<DrawerLayout>(ViewIds.drawerLayout).isDrawerOpen(Gravity.RIGHT)) {
            findViewById<DrawerLayout>(ViewIds.drawerLayout)!!.closeDrawer(Gravity.RIGHT)
        }

        // Home Clicked
        findViewById<LinearLayout>(ViewIds.menuHome).setOnClickListener { view ->
            navigateToFragment(HomeFragment())
        }

        // Qibla Clicked
        findViewById<LinearLayout>(ViewIds.menuQibla).setOnClickListener { view ->
            val fragment = QiblaFragment()
            // The isFromSideMenu flag makes onBackPressed reopen the drawer instead of leaving
            // this screen; the same pattern follows for each menu item below.
            val bundle = Bundle().apply {
                putBoolean("isFromSideMenu", true)
            }
            fragment.arguments = bundle
            navigateToFragment(fragment)
        }

        // Side Menu Item Clicked
        findViewById<LinearLayout>(ViewIds.menuSettings).setOnClickListener { view ->
            val fragment = SettingsFragment()
            val bundle = Bundle().apply {
                putBoolean("isFromSideMenu", true)
            }
            fragment.arguments = bundle
            navigateToFragment(fragment)
        }

        // Side Menu Item Clicked
        findViewById<LinearLayout>(ViewIds.menuPrayerTime).setOnClickListener { view ->
            val fragment = PrayerTimeFragment()
            val bundle = Bundle().apply {
                putBoolean("isFromSideMenu", true)
            }
            fragment.arguments = bundle
            navigateToFragment(fragment)
        }

        //Side Menu Item Clicked
        findViewById<LinearLayout>(ViewIds.menuUserGuide).setOnClickListener { view ->
            val fragment = UserGuideFragment()
            val bundle = Bundle().apply {
                putBoolean("isFromSideMenu", true)
            }
            fragment.arguments = bundle
            navigateToFragment(fragment)
        }

        findViewById<LinearLayout>(ViewIds.menuDuroos).setOnClickListener { view ->
            val fragment= DuroosFragment()
            val bundle = Bundle().apply {
                putBoolean("isFromSideMenu", true)
            }
            fragment.arguments = bundle
            navigateToFragment(fragment)

        }

        findViewById<LinearLayout>(ViewIds.menuEidMusalla).setOnClickListener { view ->
            val fragment= EidMusallaFragment()
            val bundle = Bundle().apply {
                putBoolean("isFromSideMenu", true)
            }
            fragment.arguments = bundle
            navigateToFragment(fragment)

        }

        findViewById<View>(ViewIds.markaz).setOnClickListener { view ->
            val fragment= MarkazFragment()
            val bundle = Bundle().apply {
                putBoolean("isFromSideMenu", true)
            }
            fragment.arguments = bundle
            navigateToFragment(fragment)
        }
        // The listener slides and scales the main content with the drawer and re-checks the scroll
        // arrow on every slide step.
        val drawerListener = SideMenuDrawerListener(this, findViewById(ViewIds.drawerLayout))
        findViewById<DrawerLayout>(ViewIds.drawerLayout).setScrimColor(Color.TRANSPARENT)
        findViewById<DrawerLayout>(ViewIds.drawerLayout).setDrawerElevation(10f)
        findViewById<DrawerLayout>(ViewIds.drawerLayout).addDrawerListener(drawerListener)
        // The first arrow check is posted, and every scroll of the menu posts another.
        scheduleScrollArrowUpdate()
        findViewById<NestedScrollView>(ViewIds.menuScrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, p1, p2, oldx, oldy ->
            scheduleScrollArrowUpdate()
        })

        findViewById<ImageView>(ViewIds.scrollArrow).setOnClickListener {
            findViewById<NestedScrollView>(ViewIds.menuScrollView).fullScroll(View.FOCUS_DOWN)
            // After the jump to the bottom, the arrow is re-checked through
            // updateScrollArrowSafely, which posts yet another check.
            findViewById<NestedScrollView>(ViewIds.menuScrollView).post { updateScrollArrowSafely() }
        }
        // The background masjid refresh starts on every onCreate, including each recreation of the
        // activity.
        getALlMasjidUpdated()
    }


/**
 * Wraps scheduleScrollArrowUpdate so that an exception from it is swallowed; the real check then
 * runs one post later.
 */
private fun updateScrollArrowSafely() {
    try {
        scheduleScrollArrowUpdate()
    } catch (e: Exception) {
    }
}

    // Shows the scroll arrow only while the side menu content does not fit in the scroll view
    private fun updateScrollArrow() {
        // Example: an 800 px scroll view with 780 px of content and 16 px padding at top and
        // bottom gives 812, so the arrow shows. Any missing view makes a !! throw, which the empty
        // catch swallows, leaving the arrow as it was.
        try {
            val contentHeight =
                findViewById<LinearLayout>(ViewIds.menuContent)?.getHeight()
            findViewById<ImageView>(ViewIds.scrollArrow)?.setVisibility(
                if (findViewById<NestedScrollView>(ViewIds.menuScrollView)?.getHeight()!! < (contentHeight!! + findViewById<NestedScrollView>(ViewIds.menuScrollView)?.getPaddingTop()!! + findViewById<NestedScrollView>(ViewIds.menuScrollView)?.getPaddingBottom()!!)
                ) View.VISIBLE else View.GONE
            )
        } catch (e: Exception) {
        }
    }
    /**
     * Posting defers the check to a later UI-thread message, so heights are read after the calling
     * code has finished changing the views.
     */
    fun scheduleScrollArrowUpdate() {
        findViewById<NestedScrollView>(ViewIds.menuScrollView).post { updateScrollArrow() }
    }

    /**
     * The markaz entry shows only when the stored markas_ramadan_status string is exactly "1"; any
     * other value hides it.
     */
    override fun updateRamadanBanner() {
        findViewById<View>(ViewIds.markaz).visibility = if(getPrefs().getString2("markas_ramadan_status") == "1") View.VISIBLE else View.GONE
    }

    /**
     * The drawer sits at the right edge, so every open, close and check here uses Gravity.RIGHT; a
     * missing drawer view throws from the !!.
     */
    override fun toggleDrawer() {

        val drawer: DrawerLayout? = findViewById(ViewIds.drawerLayout)
        if (drawer!!.isDrawerOpen(Gravity.RIGHT)) {
            drawer!!.closeDrawer(Gravity.RIGHT)
        } else {
            drawer!!.openDrawer(Gravity.RIGHT)
        }
    }

    /**
     * Opens only when closed, then re-checks the scroll arrow; closeDrawer below mirrors this.
     */
    override fun openDrawer() {

        val drawer: DrawerLayout? = findViewById(ViewIds.drawerLayout)
        if (!drawer!!.isDrawerOpen(Gravity.RIGHT)) {
            drawer!!.openDrawer(Gravity.RIGHT)
        }
        scheduleScrollArrowUpdate()
    }

    override fun closeDrawer() {

        val drawer: DrawerLayout? = findViewById(ViewIds.drawerLayout)
        if (drawer!!.isDrawerOpen(Gravity.RIGHT)) {
            drawer!!.closeDrawer(Gravity.RIGHT)
        }
        scheduleScrollArrowUpdate()
    }
     /**
      * Used for all navigation from this activity: anim_blank for enter and exit, slide-right
      * animations on pop. Each call adds a back-stack entry even for a class already on the stack,
      * so repeated Home taps stack several HomeFragment entries.
      */
     fun navigateToFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.anim_blank,
                R.anim.anim_blank,
                R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right
            )
            .replace(
                R.id.container, fragment,
                fragment.javaClass.canonicalName
            )
            .addToBackStack(fragment.javaClass.canonicalName)
            .commit()
    }
    /**
     * Back resolves in order: a visible HomeFragment ends the activity; a visible side-menu screen
     * reopens the drawer and stays; a stack of 0 or 1 entries pushes HomeFragment, because popping
     * the single entry would empty the container; otherwise the top entry is popped.
     */
    override fun onBackPressed() {
        val backStackCount = supportFragmentManager.backStackEntryCount
        println(" backStackEntryCount " + backStackCount)
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        // Found by tag, which works because every transaction here tags a fragment with its
        // canonical class name.
        val homeFragment: Fragment? =
            supportFragmentManager.findFragmentByTag(HomeFragment::class.java.canonicalName)
        if (homeFragment != null && homeFragment.isAdded && homeFragment.isVisible) {
            PrayerTimer.getListeners()
            finish()
        } else {
            // Reads false when the fragment has no arguments or lacks the key, so only screens
            // opened from those menu items qualify.
            val fromSideMenu = currentFragment?.arguments?.getBoolean("isFromSideMenu") == true
            if (fromSideMenu && currentFragment.isVisible) {
                openDrawer() // When Fragment is Opened from Side Menu then on Back Press Side Menu will be Open
                return
            }
            if (backStackCount <= 1) {
                navigateToFragment(HomeFragment())
            } else {

                AppUtils.setBackStackEmpty(backStackCount == 0)
                if (backStackCount == 0) {
                    finish()
                } else {
                    super.onBackPressed()
                }

            }
        }
    }

    override fun onPause() {
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
        // Messages are synced on each resume, including the first one after onCreate.
        MessageSync.sync()
    }
}
