package com.ems.masaajidalkuwait

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.debug.getEditor
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.activity.SplashActivity
import com.ems.masaajidalkuwait.activity.UserGuideActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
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
    @get:Rule
    val backend = BackendRule()

    @Test
    fun firstRunShowsTheUserGuideThenTheHomeScreen() {
        // Four seconds lets the splash screen's timer run out before the started activity is read.
        val guide = next(launch(SplashActivity::class.java), UserGuideActivity::class.java, Duration.ofSeconds(4))
        show("user guide", guide)
        guide.findViewById<View>(R.id.btn_skipButton).performClick()
        val home = show("home", next(guide, MainActivity::class.java))
        assertTrue(home, home.contains("الفجر"))
    }

    @Test
    fun laterRunOpensMainActivityDirectly() {
        // With the guide marked seen, the splash goes straight to MainActivity.
        getEditor().putBoolean("USER_GUIDE_27_march_2023", true).commit()
        show("home", next(launch(SplashActivity::class.java), MainActivity::class.java, Duration.ofSeconds(4)))
    }

    private fun show(name: String, activity: Activity): String {
        val root = activity.window.decorView
        val text = texts(root).joinToString(" | ")
        println("== $name (${activity.javaClass.simpleName}): $text")
        // createBitmap throws on a zero width or height, which a view not yet laid out has.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The screens.dir property moves the output; "user guide" is saved as user_guide.png.
        val file = File(System.getProperty("screens.dir", "target/screens"), "${name.replace(' ', '_')}.png")
        // Creates the folder on the first run.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return text
    }
}
