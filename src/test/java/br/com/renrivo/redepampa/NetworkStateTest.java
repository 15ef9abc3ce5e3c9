/*
 * Checks that the NetworkStateReceiver held by RPApplication turns each connectivity broadcast
 * into a state for its listeners, and that a removed listener hears nothing more. For each case
 * the test sets the active network through the ConnectivityManager shadow, sends
 * CONNECTIVITY_ACTION and idles the main looper. That way the receiver has run before the next
 * network is set.
 */
package br.com.renrivo.redepampa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import br.com.renrivo.redepampa.receivers.NetworkStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The receiver RPApplication registers tells its listeners NONE, WIFI or WWAN.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    @Test
    public void everyConnectivityChangeReachesListeners() {
        Context app = RuntimeEnvironment.getApplication();
        List<NetworkStateReceiver.NETWORK_STATE> states = new ArrayList<>();
        // The listener appends each reported state, so the list keeps both order and repeats.
        NetworkStateReceiver.NetworkStateReceiverListener listener = states::add;
        RPApplication.getNetworkReceiver().addListener(listener);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The four cases, in order, are: no network, a connected wifi, a connected mobile network,
        // and a disconnected wifi. The last one must report NONE just as having no network does.
        NetworkInfo[] networks = {null,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)};
        for (NetworkInfo network : networks) {
            shadowOf(cm).setActiveNetworkInfo(network);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Broadcasts are delivered on the main looper, so without this idle the receiver would
            // not have run before the next case.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(NetworkStateReceiver.NETWORK_STATE.NONE, NetworkStateReceiver.NETWORK_STATE.WIFI,
                NetworkStateReceiver.NETWORK_STATE.WWAN, NetworkStateReceiver.NETWORK_STATE.NONE), states);

        // After removal, one more broadcast must leave the list at its four entries.
        RPApplication.getNetworkReceiver().removeListener(listener);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, states.size());
    }
}
