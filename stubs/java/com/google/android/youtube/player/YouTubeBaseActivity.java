// Stand-in for the YouTube Android Player API (a renderer that needs the device's YouTube app, absent
// here; YouTubeBaseActivity): the plain Activity that hosts a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
