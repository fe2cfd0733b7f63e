// Stand-in for the YouTube Android Player API (a renderer that needs the device's YouTube app, absent
// here; YouTubePlayerView): a plain view in place of the video surface. initialize() hands the listener
// (on the main thread) a player that keeps the cued video id and whether it plays, and shows them as text.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView label;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Ignores the key and always succeeds here; the real player can report failure, for
        // example when the YouTube app is missing.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInitializationSuccess(this, new PlainPlayer(), false));
    }

    private final class PlainPlayer implements YouTubePlayer {
        private String videoId;
        private boolean playing;

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            playing = false;
            show();
        }

        @Override
        public void play() {
            playing = videoId != null;
            show();
        }

        private void show() {
            label.setText(videoId == null ? "" : (playing ? "\u25B6 " : "\u23F8 ") + videoId);
        }
    }
}
