package standin.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Stand-in for the device's Bluetooth adapter under Robolectric: a profile's service stays up when
 * a client closes its proxy, so the next request is answered again, as the platform's adapter binds
 * a new proxy each time, where Robolectric's own shadow forgets the profile on the first close. It
 * counts the proxies handed out and not yet closed. Use with
 * {@code @Config(shadows = BluetoothAdapterStandIn.class)}.
 */
@Implements(BluetoothAdapter.class)
public class BluetoothAdapterStandIn extends ShadowBluetoothAdapter {
    private int openProxies;

    @Implementation
    protected boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        // the listener may close the proxy before the request returns
        openProxies++;
        boolean connected = super.getProfileProxy(context, listener, profile);
        if (!connected) {
            openProxies--;
        }
        return connected;
    }

    @Implementation
    protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
        // Only the count drops; the platform's adapter also closes the given proxy.
        if (proxy != null) {
            openProxies--;
        }
    }

    public int openProxies() {
        return openProxies;
    }
}
