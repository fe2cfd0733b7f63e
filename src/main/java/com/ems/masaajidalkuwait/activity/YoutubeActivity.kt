/*
 * Plays one YouTube video on its own screen. onCreate sets the layout, finds the player view and
 * initializes it with a key and a listener. On success, the listener cues the video whose id comes
 * from the launching intent's "id" extra, then starts playback.
 */
package com.ems.masaajidalkuwait.activity

import android.os.Bundle
import android.view.View
import com.ems.masaajidalkuwait.R
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

class YoutubeActivity : YouTubeBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.youtube_page)

        val api_key = "YOUR_YOUTUBE_API_KEY"
        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.youtube_view)
        val onInitializedListener = object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
                // Only cue and start the video on a fresh initialization
                if (!wasRestored) {
                    // If the launching intent has no "id" extra, getStringExtra returns null, and
                    // that null is passed to cueVideo.
                    player?.cueVideo(intent.getStringExtra("id"))
                    player?.play()
                }
            }

            override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
            }

        }

        // The listener is built before this call because initialize takes it and reports success
        // or failure through it.
        youTubePlayerView.initialize(api_key, onInitializedListener)
    }
}
