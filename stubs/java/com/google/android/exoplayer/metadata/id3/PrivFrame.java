/*
 * Stand-in for ExoPlayer 1's PRIV (private data) ID3 frame.
 */
package com.google.android.exoplayer.metadata.id3;

public final class PrivFrame extends Id3Frame {
    public final String owner;

    public PrivFrame(String owner) {
        super("PRIV");
        this.owner = owner;
    }
}
