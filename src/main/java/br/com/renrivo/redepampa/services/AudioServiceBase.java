package br.com.renrivo.redepampa.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.renrivo.redepampa.MainActivity;
import br.com.renrivo.redepampa.R;
import br.com.renrivo.redepampa.RPApplication;
import br.com.renrivo.redepampa.declarations.AudioStation;
import br.com.renrivo.redepampa.receivers.NetworkStateReceiver;

/**
 * Base class for AudioServices (Ex: Compat and Exoplayer)
 */
abstract public class AudioServiceBase extends Service
        implements AudioManager.OnAudioFocusChangeListener, NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * A fixed id, so each startForeground call replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 1532;

    private static final String WIFI_LOCK_TAG = "br.com.renrivo.action.WIFI_LOCK";

    /**
     * The count starts at 0, so two retries are made and the third consecutive error raises ERROR.
     */
    private static final int RETRY_PLAY_COUNT_MAX = 2;

    /**
     * Starts as STOPPED so canStop is true before any playback.
     */
    private AUDIO_STATUS_ENUM mLastStatusSent = AUDIO_STATUS_ENUM.STOPPED;

    private Binder mBinder = new AudioBinder();
    private WifiManager.WifiLock mWifiLock = null;
    private AudioManager mAudioManager = null;

    private int mRetryPlayCount = 0;
    private OnAudioStatusChangeListener mOnAudioStatusChangeListener = null;

    protected AudioStation mCurrentStation = null;

    /**
     * Binder handing this service to bound clients
     */
    public class AudioBinder extends Binder {
        public AudioServiceBase getService() {
            return AudioServiceBase.this;
        }
    }

    /**
     * The intent is ignored. START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    abstract protected void releaseMediaPlayer();

    abstract protected void initializeMediaPlayer();

    abstract protected void prepareMediaPlayerAsync();

    abstract public boolean isPlaying();


    @Override public void OnNetworkStateChanged(NetworkStateReceiver.NETWORK_STATE state) {
        Log.d("AudioServiceBase", "Network state = " + state);
    }

    /**
     * Plays MediaPlayer with specified station
     */
    public synchronized void playMediaPlayer(AudioStation station) {
        if (station == null) {
            Log.d("AudioServiceCompat", "Play with no station selected.");
        } else {
            setCurrentStation(station);
            prepareMediaPlayerAsync();
            RPApplication.getNetworkReceiver().addListener(this);
        }
    }

    /**
     * MediaPlayer is faulty, so Retry Play up to RETRY_PLAY_COUNT_MAX
     *
     * @return true if still playing (retrying). Returns false otherwise
     */
    protected boolean onError() {
        boolean isRetrying = false;

        Log.d("AudioServiceBase", "OnError called");

        // Something happened, but it's not playing anymore
        initializeMediaPlayer();
        if (mRetryPlayCount < RETRY_PLAY_COUNT_MAX) {
            prepareMediaPlayerAsync();
            mRetryPlayCount++;
            isRetrying = true;
        } else {
            raiseStatus(AUDIO_STATUS_ENUM.ERROR);
        }

        return isRetrying;
    }

    /**
     * Stops the MediaPlayer. Called automatically in onDestroy
     */
    public synchronized void stopMediaPlayer() {
        releaseMediaPlayer();
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }
        if (mWifiLock != null) {
            mWifiLock.release();
        }
        stopForeground(true);
        raiseStatus(AUDIO_STATUS_ENUM.STOPPED);
        mCurrentStation = null;
    }

    /**
     * Helper methods used in a method common to both AudioServiceCompat and AudioService
     */
    protected void prepareMediaPlayerAsyncInternal() {
        raiseStatus(AUDIO_STATUS_ENUM.LOADING);

        if (mWifiLock == null) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG);
            mWifiLock.setReferenceCounted(false);
        }
        mWifiLock.acquire();

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }

    /**
     * Helper method adding media player to foreground state. Notification means to user
     */
    protected void startForegroundNotification() {
        mRetryPlayCount = 0;

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (mCurrentStation != null) {
            intent.putExtra(MainActivity.ARG_NOTIFICATION_STATION, mCurrentStation);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the current station.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = getApplicationContext().getResources();
        Bitmap largeIcon = null;
        // If the icon fails to decode or scale, the exception is swallowed. The notification shows
        // no large icon, or the unscaled one if only scaling failed.
        try {
            largeIcon = BitmapFactory.decodeFile(mCurrentStation.getSmallImagePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
                largeIcon = Bitmap.createScaledBitmap(largeIcon, width, height, false);
            }

        } catch (Exception ex) {
            // do nothing. assuming default image instead
        }

        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setTicker(mCurrentStation.getName())
                .setContentTitle(mCurrentStation.getName())
                .setContentText(res.getString(R.string.notification_playing_string))
                .setContentIntent(pi)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.play_button_normal)
                .build();

        // Ongoing, so the user cannot swipe the notification away while playing.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Helper method to see if it's ok to kill. Can be used to see if audio is currently working
     */
    public boolean canStop() {
        return mLastStatusSent == AUDIO_STATUS_ENUM.STOPPED;
    }

    /**
     * Set current station URL. Will see if there's a need to reset the MediaPlayer
     *
     * @param station Station object
     */
    public void setCurrentStation(AudioStation station) {
        if (station != null &&
                ((mCurrentStation == null) ||
                !station.getURL().equals(mCurrentStation.getURL()))) {
            if (isPlaying()) {
                stopMediaPlayer();
            }

            mCurrentStation = station;
            initializeMediaPlayer();
        }
    }

    /**
     * Gets currently playing station object, returns null otherwise
     *
     * @return AudioStation object, or null if there's none playing
     */
    public AudioStation getCurrentStation() {
        return mCurrentStation;
    }

    /**
     * Set listener for Audio Status Changes
     *
     * @param listener The OnAudioStatusChangeListener listener
     */
    public void setOnAudioStatusChangeListener(OnAudioStatusChangeListener listener) {
        mOnAudioStatusChangeListener = listener;
        raiseStatus(mLastStatusSent);
    }

    @Override public void onDestroy() {
        Log.d("AudioServiceCompat", "Destroying AudioServiceCompat");
        stopMediaPlayer();
        RPApplication.getNetworkReceiver().removeListener(this);
    }

    @Override public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Records the audio status and reports it to the OnAudioStatusChangeListener
     */
    protected void raiseStatus(AUDIO_STATUS_ENUM audioStatus) {
        Log.d("AudioServiceBase", "Raisesatus = " + audioStatus);
        mLastStatusSent = audioStatus;
        if (mOnAudioStatusChangeListener != null) {
            mOnAudioStatusChangeListener.onAudioStatusChange(getCurrentStation(), audioStatus);
        }
    }

    /**
     * ENUM describing all available statuses
     */
    public enum AUDIO_STATUS_ENUM {
        STOPPED,
        PLAYING,
        ERROR,
        LOADING,
        BUFFERING_START,
        BUFFERING_END
    }

    /**
     * Listener for events concerning status of audio playback (STOPPED/BUFFERING/ERROR)
     */
    public interface OnAudioStatusChangeListener {
        void onAudioStatusChange(AudioStation station, AUDIO_STATUS_ENUM status);
    }
}
