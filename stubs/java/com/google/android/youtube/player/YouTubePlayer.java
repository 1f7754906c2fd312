package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player type (not served anywhere); the app only declares an unused
 * field of it.
 */
public interface YouTubePlayer {
}
