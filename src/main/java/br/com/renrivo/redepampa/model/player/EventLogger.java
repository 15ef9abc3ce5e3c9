/*
 * Receives player events through all three listener types and writes each one to logcat under one
 * tag, most of them stamped with the seconds since startSession. The clock is
 * SystemClock.elapsedRealtime, which counts on through sleep and ignores wall-clock changes.
 * Before startSession is called the start time is 0, so stamps are seconds since boot.
 */
package br.com.renrivo.redepampa.model.player;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;

/**
 * Logs the player's events with the seconds since the session started.
 */
public class EventLogger implements RPExoPlayer.Listener, RPExoPlayer.InfoListener, RPExoPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";

    private long mSessionStartTimeMs;

    public void startSession() {
        mSessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", " + getStateString(playbackState) + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Unlike the other events, this line carries no session time.
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onLoadCompleted(long bytesLoaded) {
        Log.d(TAG, "loadCompleted [" + getSessionTimeString() + ", " + bytesLoaded + " bytes]");
    }

    @Override
    public void onLoadError(IOException e) {
        Log.e(TAG, "loadError [" + getSessionTimeString() + "]", e);
    }

    private String getSessionTimeString() {
        // For example, 1534 ms after the start this gives "1.53". The default locale is used, so
        // the decimal mark may be a comma.
        return String.format("%.2f", (SystemClock.elapsedRealtime() - mSessionStartTimeMs) / 1000f);
    }

    private static String getStateString(int state) {
        // Each known playback state becomes a one-letter code, and any other value becomes "?".
        switch (state) {
            case ExoPlayer.STATE_BUFFERING:
                return "B";
            case ExoPlayer.STATE_ENDED:
                return "E";
            case ExoPlayer.STATE_IDLE:
                return "I";
            case ExoPlayer.STATE_PREPARING:
                return "P";
            case ExoPlayer.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }
}
