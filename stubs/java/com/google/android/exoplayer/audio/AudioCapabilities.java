/*
 * Stand-in for ExoPlayer 1's AudioCapabilities: the type that AudioCapabilitiesReceiver.Listener
 * is given. There is no audio device here, so it carries nothing.
 */
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {
}
