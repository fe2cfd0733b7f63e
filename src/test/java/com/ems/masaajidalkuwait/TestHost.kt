package com.ems.masaajidalkuwait

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.debug.getEditor
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.function.Function

/**
 * What the tests share: the backend replacement on 127.0.0.1 with the app's base URL setting
 * pointing at it, fresh preferences, and driving screens as the host does.
 */
class BackendRule : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        // Port 0 lets the system pick a free port; baseUrl reports the one taken.
        server = BackendServer.start(0)
        System.setProperty("masaajid.api.base", server.baseUrl())
        getEditor().clear().commit() // the app keeps its preferences object from run to run
    }

    /** Holds the backend's answers to [call] until the returned latch is counted down. */
    fun hold(call: String): CountDownLatch {
        val latch = CountDownLatch(1)
        // Keeps the real answer to give once released; !! fails at once on an unknown call name.
        val answer = server.backend().routes()[call]!!
        // The wait is capped at ten seconds, so a latch nobody counts down delays the answer but
        // never blocks the server for good.
        server.backend().routes()[call] = Function { latch.await(10, TimeUnit.SECONDS); answer.apply(it) }
        return latch
    }

    /** Makes the backend fail every [call] from now on, as a server error or a dropped network does. */
    fun fail(call: String) {
        server.backend().routes()[call] = Function { throw IllegalArgumentException("down") }
    }

    override fun after() {
        // Cleared before stopping, so nothing later reads the address of a stopped server.
        System.clearProperty("masaajid.api.base")
        server.stop()
    }
}

fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().get().also { settle() }

/** Lets timers run and server calls (on background threads) come back to the main thread. */
fun settle(time: Duration = Duration.ofSeconds(1)) {
    // Sleeps in real time so background threads can finish, then moves the looper clock a tenth of
    // [time]; the default of one second runs ten rounds of 100 ms each.
    repeat(10) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(time.dividedBy(10))
    }
}

/** Opens the activity that [from] started, after checking its type. */
fun <T : Activity> next(from: Activity, type: Class<T>, wait: Duration = Duration.ofSeconds(1)): T {
    settle(wait)
    // nextStartedActivity removes the intent; null when nothing was started, which fails the
    // assertion.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent?.component?.className)
    return launch(type, intent)
}

/** The texts a person sees on the screen, in order. */
fun texts(view: View): List<String> = when {
    // A hidden view hides all its children's texts too.
    !view.isShown -> emptyList()
    // Buttons and other TextView subclasses count; blank texts are left out.
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** A finger's tap on the middle of [list]'s row at [position]. */
fun tap(list: RecyclerView, position: Int) {
    // !! fails when the row is not laid out.
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    val x = row.left + row.width / 2f
    val y = row.top + row.height / 2f
    val t = SystemClock.uptimeMillis()
    // The up follows 50 ms after the down, a tap rather than a long press.
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
}

/** A phone past the user guide and the walk-throughs, allowed its location, last seen by GPS at the place given. */
fun placeDevice(latitude: Double, longitude: Double) {
    val app = RuntimeEnvironment.getApplication()
    // Both flags skip the user guide and the walk-through overlays.
    getEditor().putBoolean("USER_GUIDE_27_march_2023", true).putBoolean("WALK_THROUGHAll", true).commit()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Stamped with the current time so the fix is recent.
    shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis()
    })
}

/** Runs [block] and returns the errors RxJava could not deliver: on a phone each one ends the app. */
fun rxCrashes(block: () -> Unit): List<Throwable> {
    // Synchronized because RxJava may report errors from any thread.
    val errors = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
    RxJavaPlugins.setErrorHandler { errors += it }
    try {
        block()
    } finally {
        // Restores the default handler even when [block] throws, so later tests are not affected.
        RxJavaPlugins.setErrorHandler(null)
    }
    return errors.toList()
}

/** Whether a screen's loading spinner (a dialog holding only a progress wheel) is up. */
fun spinnerShown() = ShadowDialog.getShownDialogs().any {
    // A dialog counts only when a ProgressBar is the first child of its content.
    it.isShowing && it.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) is ProgressBar
}
