/*
 * Tests SplashActivity against the stub backend. On launch it stores a default selected location,
 * and after 3 s of looper time it moves on to UserGuideActivity. splashWithServerVersion starts a
 * second BackendServer whose android version entries carry a chosen version and update type. It
 * then runs the VersionCheckService the splash started, waits for its stored reply and hands the
 * splash to the test body. The two update tests cover a dialog that cannot be dismissed and one
 * whose close button moves on.
 */
package com.ems.masaajidalkuwait.activity

import android.os.Looper
import android.view.View
import app.debug.PreferenceHelper
import app.debug.getPrefs
import app.debug.getSelectedLocation
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.databse.AppDatabasePrePopulated
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.service.VersionCheckService
import com.ems.masaajidalkuwait.settle
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.resources.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import java.io.File
import java.time.Duration

/** SplashActivity: the first area, the version check and the way on after 3 s. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val backend = BackendRule()

    @After
    fun dropTheCache() {
        AppDatabasePrePopulated.instance = null // the app's static would carry this test's rows into the next test
    }

    @Test
    fun firstRunStoresTheFirstAreaAndOpensTheGuideAfterThreeSeconds() {
        val splash = launch(SplashActivity::class.java)
        // The location is read straight after launch, before any looper time passes, so it is
        // stored during start-up itself.
        assertEquals(Triple(0, "مدينة الكويت", 0), getPrefs().getSelectedLocation())
        settle(Duration.ofSeconds(1))
        // After 1 s nothing has started; next then waits the remaining 2 s for UserGuideActivity.
        assertNull(shadowOf(splash).nextStartedActivity) // not before 3 s
        next(splash, UserGuideActivity::class.java, Duration.ofSeconds(2))
    }

    /** The splash with a server whose android release is [version] of [type]; the host runs the service. */
    private fun splashWithServerVersion(version: String, type: String, body: (SplashActivity) -> Unit) {
        val data = JsonParser.parseString(javaClass.classLoader!!.getResource("backend.json")!!.readText()).asJsonObject
        // Every entry whose device is "android" gets the given version and update_type, so the
        // server reports that release to the app.
        data.getAsJsonArray("versions").map { it.asJsonObject }.filter { it["device"].asString == "android" }
            .forEach { it.addProperty("version", version); it.addProperty("update_type", type) }
        val file = File.createTempFile("backend", ".json").apply { writeText(data.toString()); deleteOnExit() }
        val server = BackendServer.start(0, file.toPath())
        System.setProperty("masaajid.api.base", server.baseUrl())
        AppApplication.isStartupChecked = false // a new process: the app's static is not reset between tests
        try {
            val splash = launch(SplashActivity::class.java)
            // Robolectric records started services without running them, so the test builds
            // VersionCheckService from the recorded intent and runs one start command by hand.
            val service = shadowOf(AppApplication.instance).nextStartedService
            assertEquals(VersionCheckService::class.java.name, service.component?.className)
            Robolectric.buildService(VersionCheckService::class.java, service).create().startCommand(0, 1)
            // the reply comes back within the splash's 3 s (the main looper runs, its clock stays)
            repeat(100) {
                if (PreferenceHelper.getPrefString(splash, VersionCheckService.tag).isEmpty()) {
                    Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle()
                }
            }
            // Simulated time passes the splash's 3 s only now, so the update decision is made with
            // the reply already stored.
            settle(Duration.ofSeconds(3))
            body(splash)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aForcedUpdateKeepsTheDialogUpAndClosingLeavesTheApp() {
        // With update type "1", the close button is GONE, back leaves the dialog up and nothing is
        // started; clicking close still finishes the splash.
        splashWithServerVersion("2002", "1") { splash ->
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertEquals(View.GONE, dialog.findViewById<View>(ViewIds.close).visibility)
            dialog.onBackPressed() // not cancelable
            settle(Duration.ofSeconds(2))
            assertTrue(dialog.isShowing)
            assertNull(shadowOf(splash).nextStartedActivity)
            dialog.findViewById<View>(ViewIds.close).performClick()
            assertTrue(splash.isFinishing)
            assertNull(shadowOf(splash).nextStartedActivity)
        }
    }

    @Test
    fun aNewerOptionalUpdateMovesOnWhenClosed() {
        // With update type "0" the same version still shows the dialog, but closing it hides the
        // dialog and continues to the guide.
        splashWithServerVersion("2002", "0") { splash ->
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertNull(shadowOf(splash).nextStartedActivity)
            dialog.findViewById<View>(ViewIds.close).performClick()
            assertFalse(dialog.isShowing)
            next(splash, UserGuideActivity::class.java)
        }
    }
}
