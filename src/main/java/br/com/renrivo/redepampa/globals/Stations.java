/*
 * A singleton that holds the radio station list read from configuration and a static connection to
 * the audio service. On Jelly Bean and later it uses AudioService, and on older versions
 * AudioServiceCompat. bindService starts and binds the service on a new thread. Until
 * onServiceConnected sets mBound, play returns false, stop does nothing and isPlaying returns
 * false. A listener set before then is held and handed to the service when it connects. The
 * selected station is CurrentStationIndex, which matches station IDs because IDs are assigned as
 * array positions.
 */
package br.com.renrivo.redepampa.globals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import br.com.renrivo.redepampa.declarations.AudioStation;
import br.com.renrivo.redepampa.services.AudioService;
import br.com.renrivo.redepampa.services.AudioServiceBase;
import br.com.renrivo.redepampa.services.AudioServiceCompat;
import br.com.renrivo.redepampa.utils.AssetsHelper;

import java.util.ArrayList;

public final class Stations {
    private static Context mContext = null;

    private static boolean mBound = false;
    private static AudioServiceBase mService = null;
    private static Class AudioServiceClass;

    /**
     * An index into StoredStations. Station IDs equal array positions, so getID() can be stored
     * here directly.
     */
    public static int CurrentStationIndex = 0;

    /**
     * Holds a listener given before the service is bound. onServiceConnected passes it to the
     * service and then clears it.
     */
    public static AudioServiceBase.OnAudioStatusChangeListener mOnAudioStatusChangeListener = null;
    private final static Object syncLock = new Object();

    private static Stations instance = null;

    private static ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Once connected, the station the service already holds replaces the local selection,
            // so the index follows the service.
            synchronized (syncLock) {
                AudioServiceBase.AudioBinder mLocalBinder = (AudioServiceBase.AudioBinder) binder;
                mService = mLocalBinder.getService();
                if (mOnAudioStatusChangeListener != null) {
                    mService.setOnAudioStatusChangeListener(mOnAudioStatusChangeListener);
                    mOnAudioStatusChangeListener = null;
                }
                mBound = true;
                AudioStation station = mService.getCurrentStation();
                if (station != null) {
                    CurrentStationIndex = station.getID();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared, and mService keeps its old reference.
            mBound = false;
        }
    };

    public AudioStation[] StoredStations = null;

    /**
     * The first context passed in is kept for every later service call, because getInstance
     * ignores the context once the instance exists.
     */
    private Stations(Context c) {
        mContext = c;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            AudioServiceClass = AudioService.class;
        else
            AudioServiceClass = AudioServiceCompat.class;

        initRadioStations();
    }

    public static synchronized Stations getInstance(Context c) {
        if (instance == null) {
            instance = new Stations(c);
        }
        return (instance);
    }

    public static class BinderThread implements Runnable {
        Context context = null;

        public BinderThread(Context c) {
            context = c;
        }

        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setClass(context, AudioServiceClass);
            // Starting the service before binding means it is not stopped when it is unbound.
            // unbindService stops it only when canStop allows.
            context.startService(intent);
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void bindService() {
        new Thread(new BinderThread(mContext)).start();
    }

    /**
     * Detaches the listener, stops the service only if canStop returns true, and then unbinds. It
     * does nothing when the service is not bound.
     */
    public void unbindService() {
        if (mBound) {
            mService.setOnAudioStatusChangeListener(null);
            if (mService.canStop()) {
                mContext.stopService(new Intent(mContext, AudioServiceClass));
            }
            mContext.unbindService(mConnection);
            mBound = false;
        }
    }

    public boolean play() {
        boolean res = false;
        if (mBound) {
            mService.playMediaPlayer(getCurrentStation());
            res = true;
        }
        return (res);
    }

    public boolean isPlaying() {
        return ((mBound) ? mService.isPlaying() : false);
    }

    /**
     * Playback moves to the new station only if the old one was playing and play is true. For
     * example, if the old station was stopped, calling change(s, true) only selects s.
     */
    public void change(AudioStation station, boolean play) {
        boolean wasPlaying = isPlaying();
        change(station);
        if (wasPlaying && play)
            play();
    }

    /**
     * When the service is not bound, only the index changes. If the service already holds a
     * station when it connects, that station's ID replaces the index.
     */
    public void change(AudioStation station) {
        CurrentStationIndex = station.getID();
        if (mBound)
            mService.setCurrentStation(station);
    }

    public void stop() {
        if (mBound) {
            mService.stopMediaPlayer();
        }
    }

    public void setOnAudioStatusChangeListener(AudioServiceBase.OnAudioStatusChangeListener listener) {
        if (mBound)
            mService.setOnAudioStatusChangeListener(listener);
        else
            mOnAudioStatusChangeListener = listener;
    }

    /* getters */

    public AudioStation getCurrentStation() {
        // Returns null when there is no list or the index is past the end. For example, with three
        // stations an index of 3 gives null.
        return ((StoredStations != null && CurrentStationIndex <= StoredStations.length - 1) ? StoredStations[CurrentStationIndex] : null);
    }

    public AudioStation getDefaultStation() {
        int station_ndx = 0;
        // Returns the first station, or null when the list is empty.
        return (station_ndx > StoredStations.length - 1 ? null : StoredStations[station_ndx]);
    }

    public void initRadioStations() {
        ArrayList<AudioStation> stationList = new ArrayList<AudioStation>();
        String[] stations = AssetsHelper.getConfigurationValues("/resources/radios");

        if (stations != null) {
            // each station takes five values: URL, name, frequency, large image, small image
            for (int indx = 0; indx < stations.length; ) {
                AudioStation station = new AudioStation();
                station.setURL(stations[indx++]);
                station.setName(stations[indx++]);
                station.setFrequency(stations[indx++]);
                station.setLargeImage(stations[indx++]);
                station.setSmallImage(stations[indx++]);
                stationList.add(station);
            }
        }

        for (int indx = 0; indx < stationList.size(); indx++) {
            stationList.get(indx).setID(indx);
        }

        // The current station is read before the array is replaced, so it comes from the old list.
        // When this runs from the constructor, StoredStations is still null and so is this
        // station.
        AudioStation currentStation = getCurrentStation();
        StoredStations = new AudioStation[stationList.size()];
        StoredStations = stationList.toArray(StoredStations);

        // keep the selected station; switch to its new stream if the URL changed
        if (currentStation != null) {
            // Stations are matched by name. If the URL changed, change(station, true) switches to
            // it, and playback resumes only if the old stream was playing.
            for (AudioStation station : StoredStations) {
                if (station.getName().equals(currentStation.getName())) {
                    if (station.getURL().equals(currentStation.getURL()) == false) {
                        change(station, true);
                    }
                    break;
                }
            }
        }
    }
}
