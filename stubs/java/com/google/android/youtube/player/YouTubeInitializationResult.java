// Stand-in for the YouTube Android Player API (a renderer that needs the device's YouTube app, absent
// here; YouTubeInitializationResult): why a player could not start. The plain player always starts.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
