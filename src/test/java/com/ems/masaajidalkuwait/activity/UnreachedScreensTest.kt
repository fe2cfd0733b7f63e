/*
 * Launches three activities with hand-built intents under Robolectric, with BackendRule active,
 * and checks that each shows what its extras name. The checks cover the URL loaded into the
 * WebView, the video id as the player view's text, and the area name with one marker per masjid on
 * the map. The map screen is then launched twice more, once without a masjids extra and once with
 * an empty list, and zero markers are expected both times.
 */
package com.ems.masaajidalkuwait.activity

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import app.data.Masjid
import app.resources.ViewIds
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.texts
import com.ems.masaajidalkuwait.views.MySupportMapFragment
import com.google.android.youtube.player.YouTubePlayerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** WebActivity, YoutubeActivity and MapTestActivity: nothing starts them, each works with its extras. */
@RunWith(RobolectricTestRunner::class)
class UnreachedScreensTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Each intent targets the activity class explicitly and uses the application instance as its
     * context.
     */
    private fun intent(type: Class<*>) = Intent(AppApplication.instance, type)

    @Test
    fun webYoutubeAndMapScreensShowWhatTheirExtrasName() {
        val web = launch(WebActivity::class.java, intent(WebActivity::class.java).putExtra("url", "https://info.example/page"))
        assertEquals("https://info.example/page", shadowOf(web.findViewById<WebView>(R.id.view_web)).lastLoadedUrl)

        val youtube = launch(YoutubeActivity::class.java, intent(YoutubeActivity::class.java).putExtra("id", "abc123"))
        // The player view must hold exactly one text: the play sign U+25B6, a space, then the id
        // extra.
        assertEquals(listOf("\u25B6 abc123"), texts(youtube.findViewById<YouTubePlayerView>(R.id.youtube_view)))

        val masjids = arrayListOf(
            Masjid(masaajidId = "1").apply { latitude = "29.3786"; longitude = "47.9903"; masaajidNameAr = "المسجد الكبير" },
            Masjid(masaajidId = "2").apply { latitude = "29.3655"; longitude = "48.0012"; masaajidNameAr = "مسجد بلال بن رباح" })
        val map = launch(MapTestActivity::class.java, intent(MapTestActivity::class.java)
            .putExtra("area_name", "الشرق").putParcelableArrayListExtra("masjids", masjids))
        assertEquals("الشرق", map.findViewById<TextView>(ViewIds.areaName).text)
        val fragment = map.supportFragmentManager.findFragmentById(R.id.mapfragment) as MySupportMapFragment
        // The assertion runs inside the callback, so it only counts if the fragment hands over its
        // map; marker titles come from masaajidNameAr in the order of the extra's list.
        fragment.getMapAsync { m -> assertEquals(listOf("المسجد الكبير", "مسجد بلال بن رباح"), m.markers.map { it.title }) }

        // Slip: with no list, or an empty one, the map screen crashed.
        for (none in listOf(intent(MapTestActivity::class.java),
                intent(MapTestActivity::class.java).putParcelableArrayListExtra("masjids", arrayListOf<Masjid>()))) {
            val empty = launch(MapTestActivity::class.java, none)
            (empty.supportFragmentManager.findFragmentById(R.id.mapfragment) as MySupportMapFragment)
                .getMapAsync { m -> assertEquals(0, m.markers.size) }
        }
    }
}
