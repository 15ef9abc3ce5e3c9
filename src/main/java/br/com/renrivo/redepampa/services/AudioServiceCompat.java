package br.com.renrivo.redepampa.services;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import br.com.renrivo.redepampa.declarations.AudioStation;

import java.io.IOException;

/**
 * Audio service backed by the platform {@link MediaPlayer}.
 */
public class AudioServiceCompat extends AudioServiceBase
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener  {

    /**
     * The volume to restore on focus regain. Set only while ducked; on regain it is applied to the
     * player and then cleared.
     */
    private Float mGainVolume = null;

    private MediaPlayer mMediaPlayer = null;

    /**
     * Asynchronous prepare
     */
    @Override protected void prepareMediaPlayerAsync() {
        prepareMediaPlayerAsyncInternal();
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.prepareAsync();
    }

    @Override protected void releaseMediaPlayer() {
        if(mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Unlike the ExoPlayer service, this resets and sets the data source even when the player
     * exists. That puts it back in the initialized state prepareAsync requires, which onError
     * relies on. An IOException is routed into the same retry path.
     */
    @Override protected void initializeMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnCompletionListener(this);
        }

        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mCurrentStation.getURL());
        } catch (IOException e) {
            e.printStackTrace();
            onError(mMediaPlayer, 1, 1);
        }
    }

    // MediaPlayer callbacks ---------------------------------------------------------

    /**
     * Called by {@link MediaPlayer} when [[mMediaPlayer.prepareAsync()]] finishes
     */
    @Override public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();

        startForegroundNotification();

        raiseStatus(AUDIO_STATUS_ENUM.PLAYING);
    }

    @Override public void onAudioFocusChange(int focusChange) {
        Log.d("AudioServiceCompat", "Audio focus changed to " + focusChange);
        // Ducking, pause and resume
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    // Being interrupted. Lower Volume
                    mGainVolume = 1.0f;
                    mMediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    // Being interrupted. Pause
                    mMediaPlayer.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                stopMediaPlayer();
                mMediaPlayer = null;
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mMediaPlayer == null) {
                    // trying to play with a null back-end. Initialize
                    initializeMediaPlayer();
                    prepareMediaPlayerAsync();
                } else if (!mMediaPlayer.isPlaying()) {
                    // start throws IllegalStateException if the player is not prepared. In that
                    // case playback is rebuilt from the saved station.
                    try {
                        mMediaPlayer.start();
                    } catch (IllegalStateException e) {
                        // stopMediaPlayer clears the current station, so keep it for the restart
                        AudioStation station = getCurrentStation();
                        stopMediaPlayer();
                        playMediaPlayer(station);
                    }
                }
                if (mGainVolume != null) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setVolume(mGainVolume, mGainVolume);
                    }
                    mGainVolume = null;
                }
                break;
        }
    }

    /**
     * Verifies if media player exists AND is playing; returns false otherwise
     *
     * @return if Mediaplayer is playing
     */
    @Override public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Called by {@link MediaPlayer} if something wrong happens
     *
     * @return true if still playing. Returns false otherwise
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return super.onError();
    }

    /**
     * Returns true only for the buffering events it turns into statuses.
     */
    @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
        boolean retValue = true;
        Log.d("AudioServiceCompat", "Info - " + what + " - " + extra);
        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            raiseStatus(AUDIO_STATUS_ENUM.BUFFERING_START);
        } else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            raiseStatus(AUDIO_STATUS_ENUM.BUFFERING_END);
        } else {
            retValue = false;
        }

        return retValue;
    }

    @Override public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("AudioServiceCompat", "onCompletion");
        stopMediaPlayer();
    }


}
