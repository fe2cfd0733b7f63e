// Stand-in for the YouTube Android Player API (a renderer that needs the device's YouTube app, absent
// here; YouTubePlayer): the player calls YoutubeActivity makes, and the listener it initializes with.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    /** Loads the video without playing it. */
    void cueVideo(String videoId);

    void play();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
