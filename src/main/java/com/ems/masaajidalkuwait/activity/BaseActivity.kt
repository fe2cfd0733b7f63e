/*
 * Acts as the base for the app's screens, adding shared lifecycle behaviour. onCreate registers
 * the activity with EventBus, handles the launch intent and creates the loading dialog; onStop
 * unregisters it. onStart picks the slide transition and, outside SplashActivity, shows an update
 * prompt built from the AppVersion JSON stored in preferences. onResume logs a screen view with
 * screenName. The class also wraps the base context for language, keeps the incoming night-mode
 * bit in configuration overrides, hides the keyboard on touches outside a focused EditText, and
 * can block the back button.
 */
package com.ems.masaajidalkuwait.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Space
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.service.VersionCheckService
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import app.resources.AppLog
import app.resources.ViewIds
import app.ui.selection.LoadingDialog
import app.data.AppVersion
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.arabic.reportException
import app.debug.AppUtils
import app.debug.LanguageContextWrapper
import app.debug.PreferenceHelper

abstract class BaseActivity : AppCompatActivity() {
    protected lateinit var progressDialog: LoadingDialog
    /**
     * Counts starts: onCreate sets 1 for a fresh launch and 2 when restoring from saved state, and
     * onStart plays the right-slide transition only when it is above 1.
     */
    private var startCount = 0

    /**
     * Set true while the update dialog is open for a mandatory (type one) update, or for any
     * update on SplashActivity; dismissing or cancelling a non-mandatory dialog on the splash
     * screen clears it again.
     */
    private var updateRequired = false
    private var versionInfo: AppVersion? = null

    abstract val screenName: String

    protected fun isUpdateRequired(): Boolean {
        return updateRequired
    }

    /**
     * Holds the context passed to attachBaseContext before it is wrapped for language.
     */
    private var baseContext: Context? = null

    val appContext: Context?
        get() = baseContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppLog.log("canonical Name","canonical Name "+this::class.java.canonicalName)

        EventBus.getDefault().register(this)
        AppUtils.handleIntent(intent)
        progressDialog = LoadingDialog(this)
        startCount = 1
        if (savedInstanceState == null) {
            overridePendingTransition(
                R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_left
            )
        } else {
            startCount = 2
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (!screenName.isBlank()) {
                //Firebase analytics
                Firebase.analytics.logEvent(
                    FirebaseAnalytics.Event.SCREEN_VIEW,
                    bundleOf(
                        FirebaseAnalytics.Param.SCREEN_NAME to screenName,
                        FirebaseAnalytics.Param.SCREEN_CLASS to this@BaseActivity::class.java.simpleName
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only SplashActivity reacts, and only for a non-mandatory update; it clears the flag and
     * moves on through its navigateToNextScreen. onUpdateCancelled applies the same rule when the
     * dialog is cancelled.
     */
    private fun onUpdateDismissed(version: AppVersion, dialog: DialogInterface?) {
        if (this is SplashActivity) {
            if (!version.isUpdateTypeOne) {
                updateRequired = false
                navigateToNextScreen()
            }
        }
    }

    private fun onUpdateCancelled(version: AppVersion, dialog: DialogInterface?) {
        if (this is SplashActivity) {
            if (!version.isUpdateTypeOne) {
                updateRequired = false
                navigateToNextScreen()
            }
        }
    }

    /**
     * Tries the version's updateUrl first, then the market: URI, then the Play Store web page for
     * this package, reporting each failure. A mandatory update leaves the dialog open.
     */
    private fun onUpdateButtonClick(version: AppVersion, dialog: AlertDialog, view: View?) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(version.updateUrl)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e)
            try {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (anfe: Exception) {
                    reportException(anfe)
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
            } catch (ex: Exception) {
                reportException(ex)
            }
        }

        if (!version.isUpdateTypeOne) dialog.dismiss()
    }

    private fun onCloseButtonClick(version: AppVersion, dialog: AlertDialog, v: View?) {
        // For a mandatory update the close button exits the app, using finishAffinity on API 16
        // and up and finish below that; otherwise it only dismisses the dialog.
        if (version.isUpdateTypeOne) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity()
            } else {
                finish()
            }
        } else {
            dialog.dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVersionRecived(version: AppVersion) {
    }

    /**
     * Returns true only when the update dialog was shown. If the stored value does not parse to an
     * AppVersion, the exception is caught and the method returns false.
     */
    protected fun checkForUpdate(): Boolean {
        try {
            val version: AppVersion = Gson().fromJson<AppVersion>(
                PreferenceHelper.getPrefString(
                    this, VersionCheckService.tag
                ), AppVersion::class.java
            )
            versionInfo = version
            if (version.isVersionOverThreshold) {
                if (!version.isUpdateTypeOne && AppApplication.isStartupChecked) return false

                updateRequired =
                    (version.isUpdateTypeOne || this is SplashActivity)

                var strDescription: String? = version.updateComment

                // A null update comment falls back to the default new-version text.
                if (strDescription == null ||
                    strDescription.trim().toString() == null
                ) {
                    strDescription = getString(R.string.new_version_available)
                }
                val v =
                    getLayoutInflater().inflate(R.layout.version_update_layout, null, false)
                // A mandatory update makes the dialog non-cancelable, so Back and outside touches
                // cannot close it.
                val builder = AlertDialog.Builder(this)
                    .setCancelable(!version.isUpdateTypeOne)
                    .setView(v)
                    .setOnDismissListener { dialog ->
                        onUpdateDismissed(
                            version,
                            dialog
                        )
                    }
                    .setOnCancelListener { dialog -> onUpdateCancelled(version, dialog) }
                val alertDialog = builder.create()
                alertDialog.window?.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )
                (v.findViewById<View?>(ViewIds.updateButton) as Button?)!!
                    .setOnClickListener { v ->
                        onUpdateButtonClick(
                            version,
                            alertDialog,
                            v
                        )
                    }

                val closeButton: Button = (v.findViewById<View?>(ViewIds.close) as Button?)!!

                closeButton.setVisibility(if (version.isUpdateTypeOne) View.GONE else View.VISIBLE)

                // The divider is shown only when the close button is, so a mandatory dialog shows
                // the update button alone.
                val divider: Space = v.findViewById<View?>(ViewIds.divider) as Space
                divider.visibility =
                    if (closeButton.getVisibility() == View.VISIBLE) View.VISIBLE else View.GONE

                closeButton
                    .setOnClickListener { v -> onCloseButtonClick(version, alertDialog, v) }
                alertDialog.show()

                AppApplication.isStartupChecked = true

                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }


    /**
     * Resets the override to the base context's current configuration while keeping the uiMode
     * that was passed in, so only the day/night bits of the incoming override carry over.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            val uiMode: Int = overrideConfiguration.uiMode
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration())
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun attachBaseContext(newBase: Context) {
        baseContext = newBase

        // The stored newBase is the unwrapped context, while the activity itself runs on the
        // language wrapper.
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase))
    }


    var backDisabled: Boolean = false

    // Hides the keyboard when a touch lands outside the focused EditText
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v: View? = getCurrentFocus()
        if (v != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && v is EditText &&
            !v.javaClass.name.startsWith("android.webkit.")
        ) {
            val sCoords: IntArray = IntArray(2)
            v.getLocationOnScreen(sCoords)
            // Converts the raw screen position into the view's parent coordinates. With the
            // EditText at screen x 100, left 20 and rawX 50, x is 50 + 20 - 100 = -30, which is
            // left of 20, so the keyboard is hidden.
            val x: Float = ev.getRawX() + v.getLeft() - sCoords.get(0)
            val y: Float = ev.getRawY() + v.getTop() - sCoords.get(1)
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                AppUtils.hideKeyboard(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        if (!backDisabled) super.onBackPressed()
    }


    override fun onStart() {
        super.onStart()
        if (startCount > 1) {
            overridePendingTransition(
                R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right
            )
        } else if (startCount == 1) {
            // The first onStart after a fresh onCreate plays no extra transition and raises the
            // count to 2, so later restarts slide in from the right.
            startCount++
        }
        if (this !is SplashActivity) {
            // The update check runs on every start of a screen other than SplashActivity.
            checkForUpdate()
        }
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns false when the extra is absent; otherwise returns its boolean value, with false as
     * the default.
     */
    fun getBooleanExtra2(s: String): Boolean {
        return intent.hasExtra(s) && intent.getBooleanExtra(s, false)
    }
}
