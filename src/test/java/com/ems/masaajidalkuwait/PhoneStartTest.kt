package com.ems.masaajidalkuwait

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.debug.getEditor
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.activity.SplashActivity
import com.ems.masaajidalkuwait.activity.UserGuideActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendServer
import java.io.File
import java.time.Duration

/**
 * The phone app started as its host starts it: SplashActivity, with the backend replacement
 * running and the base URL setting pointing at it. Run alone it is the README's start command:
 * it prints what each screen shows and saves a screenshot of it in target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneStartTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("masaajid.api.base", server.baseUrl())
        getEditor().clear().commit() // the app keeps its preferences object from run to run
    }

    @After
    fun stopServer() {
        System.clearProperty("masaajid.api.base")
        server.stop()
    }

    @Test
    fun firstRunShowsTheUserGuideThenTheHomeScreen() {
        val guide = next(launch(SplashActivity::class.java), UserGuideActivity::class.java)
        show("user guide", guide)
        guide.findViewById<View>(R.id.btn_skipButton).performClick()
        val home = show("home", next(guide, MainActivity::class.java))
        assertTrue(home, home.contains("الفجر"))
    }

    @Test
    fun laterRunOpensMainActivityDirectly() {
        getEditor().putBoolean("USER_GUIDE_27_march_2023", true).commit()
        show("home", next(launch(SplashActivity::class.java), MainActivity::class.java))
    }

    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Lets the screen's timers and server calls run, then opens the activity it started. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        settle(Duration.ofSeconds(4))
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return launch(type, intent).also { settle(Duration.ofSeconds(1)) }
    }

    private fun settle(time: Duration) {
        repeat(10) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(time.dividedBy(10))
        }
    }

    private fun show(name: String, activity: Activity): String {
        val root = activity.window.decorView
        val text = texts(root).joinToString(" | ")
        println("== $name (${activity.javaClass.simpleName}): $text")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("screens.dir", "target/screens"), "${name.replace(' ', '_')}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return text
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
