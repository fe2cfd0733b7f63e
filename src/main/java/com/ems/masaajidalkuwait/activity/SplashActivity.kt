/*
 * Shows the splash screen for three seconds, then sends the user to the user guide or the main
 * screen. onCreate seeds a default location from the bundled area list when none is saved and
 * clears a stored poster URL. It also adds a background fragment only when fine location
 * permission is granted. After the delay a coroutine calls navigateToNextScreen unless
 * checkForUpdate returns true. That method also does nothing while isUpdateRequired is true.
 */
package com.ems.masaajidalkuwait.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.service.VersionCheckService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.SplashDummyJobFragment
import app.debug.AssetLoader
import app.debug.getEditor
import app.debug.getBoolean2
import app.debug.getSelectedLocation
import app.debug.getPrefs
import app.debug.saveSelectedLocation

class SplashActivity : BaseActivity() {
    override val screenName get() = "Splash"
    /**
     * Set just before the first navigation, so later calls do nothing and at most one next screen
     * is started.
     */
    private var navigated = false

    fun navigateToNextScreen() {
        if (isUpdateRequired() || navigated) {

        } else if (!getPrefs().getBoolean2("USER_GUIDE_27_march_2023")) {
            navigated = true
            startActivity(Intent(this, UserGuideActivity::class.java))
            finish()
        } else {
            navigated = true
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getPrefs().getSelectedLocation() == null) {
            var areaList=AssetLoader.loadFromAssets(this)
            // The first area from the assets becomes the selected location, with a null offset
            // stored as 0.
            getEditor().saveSelectedLocation(
               0, areaList[0].nameAr, areaList[0].offset
                ?: 0
            )

        }
        getEditor().putString("REMIND_LATER_clicked_poster_image_url",null)?.apply()
        AppApplication.isForeground=false
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
        when {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED -> {

                supportFragmentManager.beginTransaction().replace(
                    R.id.page_container,
                    SplashDummyJobFragment()
                ).commit()

            }

        }

        lifecycleScope.launch {
            // lifecycleScope cancels this coroutine if the activity is destroyed during the wait,
            // so a closed splash screen does not navigate.
            delay(3000)

            if (!checkForUpdate())
                navigateToNextScreen()

        }


    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from the background, not only on first creation.
        VersionCheckService.startService(this)

    }

}
