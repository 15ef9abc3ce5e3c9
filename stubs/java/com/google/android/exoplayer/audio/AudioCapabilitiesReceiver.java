/*
 * Stand-in for ExoPlayer 1's AudioCapabilitiesReceiver: only its Listener interface, which the
 * app's audio service implements.
 */
package com.google.android.exoplayer.audio;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }
}
