/*
 * Runs radio playback on RPExoPlayer inside the AudioServiceBase lifecycle. setCurrentStation
 * calls initializeMediaPlayer, which builds a player from mCurrentStation's URL;
 * prepareMediaPlayerAsync then grabs the Wi-Fi lock and audio focus and starts playback. Player
 * state callbacks are turned into AUDIO_STATUS_ENUM values through raiseStatus, errors go to the
 * base class retry logic, and audio focus changes set the volume or rebuild the player.
 */
package br.com.renrivo.redepampa.services;

import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

import br.com.renrivo.redepampa.declarations.AudioStation;
import br.com.renrivo.redepampa.model.player.EventLogger;
import br.com.renrivo.redepampa.model.player.ExtractorRendererBuilder;
import br.com.renrivo.redepampa.model.player.RPExoPlayer;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.id3.GeobFrame;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.google.android.exoplayer.metadata.id3.TxxxFrame;
import com.google.android.exoplayer.util.Util;

import java.util.List;

public class AudioService
        extends AudioServiceBase
        implements RPExoPlayer.Listener, RPExoPlayer.Id3MetadataListener, AudioCapabilitiesReceiver.Listener {

    private static final String TAG = "AudioService";

    /**
     * Non-null from initializeMediaPlayer until releaseMediaPlayer. isPlaying reports only this,
     * so a player that is still preparing or buffering also counts as playing.
     */
    private RPExoPlayer mMediaPlayer = null;

    /**
     * Only logs each frame with the fields its concrete ID3 type carries; it never changes
     * playback status.
     */
    @Override public void onId3Metadata(List<Id3Frame> id3Frames) {
        for (Id3Frame id3Frame : id3Frames) {
            if (id3Frame instanceof TxxxFrame) {
                TxxxFrame txxxFrame = (TxxxFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s",
                        txxxFrame.id, txxxFrame.description, txxxFrame.value));
            } else if (id3Frame instanceof PrivFrame) {
                PrivFrame privFrame = (PrivFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s",
                        privFrame.id, privFrame.owner));
            } else if (id3Frame instanceof GeobFrame) {
                GeobFrame geobFrame = (GeobFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
            } else {
                Log.i(TAG, String.format("ID3 TimedMetadata %s", id3Frame.id));
            }
        }
    }

    @Override public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.i(TAG, String.format("onStateChangedID: %d", playbackState));

        // READY sends BUFFERING_END and then PLAYING, with startForegroundNotification in between.
        // That call also resets the retry count to zero, so a stream that once reaches READY gets
        // a fresh set of retries later.
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                raiseStatus(AUDIO_STATUS_ENUM.STOPPED);
                break;
            case ExoPlayer.STATE_PREPARING:
                raiseStatus(AUDIO_STATUS_ENUM.BUFFERING_START);
                break;
            case ExoPlayer.STATE_BUFFERING:
                raiseStatus(AUDIO_STATUS_ENUM.BUFFERING_START);
                break;
            case ExoPlayer.STATE_READY:
                raiseStatus(AUDIO_STATUS_ENUM.BUFFERING_END);
                startForegroundNotification();
                raiseStatus(AUDIO_STATUS_ENUM.PLAYING);
                break;
            case ExoPlayer.STATE_IDLE:
                raiseStatus(AUDIO_STATUS_ENUM.STOPPED);
                break;
        }
    }

    @Override public void onError(Exception e) {
        // The base onError re-prepares the existing player up to two times (RETRY_PLAY_COUNT_MAX).
        // The third error in a row raises ERROR instead.
        super.onError();
    }

    @Override public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "onVideoSizeChanged");
    }

    @Override public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        Log.d(TAG, "onAudioCapabilitiesChanged");
    }

    @Override protected void prepareMediaPlayerAsync() {
        // Raises LOADING, takes the Wi-Fi lock and requests focus before prepare. mMediaPlayer
        // must already exist, which setCurrentStation ensures by calling initializeMediaPlayer.
        prepareMediaPlayerAsyncInternal();
        mMediaPlayer.prepare();
        mMediaPlayer.setPlayWhenReady(true);
    }

    @Override public boolean isPlaying() {
        return mMediaPlayer != null;
    }

    @Override public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "Audio focus changed to " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Here "not playing" means the player was released. playMediaPlayer then sees a
                // null mCurrentStation, so setCurrentStation stores the saved station and builds a
                // new player.
                if (!isPlaying()) {
                    // stopMediaPlayer clears the current station, so keep it for the restart
                    AudioStation station = getCurrentStation();
                    stopMediaPlayer();
                    playMediaPlayer(station);
                } else {
                    // Brings volume back to full after a duck (0.1) or a transient loss (0).
                    mMediaPlayer.setVolume(1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                stopMediaPlayer();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    // Mutes rather than pauses, so the live stream keeps running while focus is
                    // away.
                    mMediaPlayer.setVolume(0);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (isPlaying()) {
                    mMediaPlayer.setVolume(0.1f);
                }
                break;
        }
    }

    @Override protected void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Clearing the reference makes isPlaying false and lets initializeMediaPlayer build a
            // new player next time.
            mMediaPlayer = null;
        }
    }

    @Override protected void initializeMediaPlayer() {
        // Does nothing if a player already exists. The EventLogger is attached next to this
        // service as an extra state listener and also takes the info and internal-error callbacks.
        if (mMediaPlayer == null) {
            mMediaPlayer = new RPExoPlayer(getRendererBuilder());
            mMediaPlayer.addListener(this);
            mMediaPlayer.setMetadataListener(this);
            EventLogger eventLogger = new EventLogger();
            eventLogger.startSession();
            mMediaPlayer.addListener(eventLogger);
            mMediaPlayer.setInfoListener(eventLogger);
            mMediaPlayer.setInternalErrorListener(eventLogger);
        }
    }

    private RPExoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(this, "RPExoPlayer");
        // Reads mCurrentStation, so a station must be set before initializeMediaPlayer runs.
        return new ExtractorRendererBuilder(this, userAgent, Uri.parse(mCurrentStation.getURL()));
    }

}
