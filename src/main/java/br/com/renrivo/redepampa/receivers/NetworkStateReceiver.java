/*
 * Each connectivity broadcast is turned into one of three states, taken from the active network.
 * That state then goes to every listener held by this receiver instance, in the order they were
 * added. Listeners added to a different instance than the one registered are never called.
 */
package br.com.renrivo.redepampa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives connectivity changes and tells every listener whether the device is offline, on Wi-Fi
 * or on a mobile (WWAN) network.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public enum NETWORK_STATE {
        NONE,
        WIFI,
        WWAN
    }

    public interface NetworkStateReceiverListener {
        void OnNetworkStateChanged(NETWORK_STATE state);
    }

    /**
     * Duplicate checks and removal both go by the listeners' equals.
     */
    private final List<NetworkStateReceiverListener> mListeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        NETWORK_STATE state;
        // Having no active network, or one that is not yet connected, counts as NONE.
        if (netInfo == null || !netInfo.isConnected()) {
            state = NETWORK_STATE.NONE;
        } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            state = NETWORK_STATE.WIFI;
        } else {
            // Any connected type other than Wi-Fi is reported as WWAN.
            state = NETWORK_STATE.WWAN;
        }
        Log.d("NetworkStateReceiver", "Network state = " + state);
        // The list is walked directly, so a listener must not add or remove listeners from inside
        // this callback.
        for (NetworkStateReceiverListener listener : mListeners) {
            listener.OnNetworkStateChanged(state);
        }
    }

    /**
     * A listener is kept once, however often it is added.
     */
    public void addListener(NetworkStateReceiverListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        // Removing a listener that was never added changes nothing.
        mListeners.remove(listener);
    }
}
