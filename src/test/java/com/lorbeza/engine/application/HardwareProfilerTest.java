/*
 * Checks the device facts a profiler reads from an Android context: the secure device id, model,
 * OS release tag, version code, advertising id and current network kind. The facts are planted
 * through Robolectric's settings, build and connectivity shadows. The network test changes them
 * after the profiler already exists, so it expects each query to read the system anew rather than
 * a value cached at construction.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lorbeza.HttpClientTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(HttpClientTestRunner.class)
public class HardwareProfilerTest
{
    /**
     * Builds a network entry whose detailed and plain states both follow connected, with subtype 0
     * and marked available.
     */
    private static NetworkInfo network(int type, boolean connected)
    {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void reportsDeviceFactsAndAdvertisingId() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        ShadowBuild.setModel("Panda Phone");
        ShadowBuild.setVersionRelease("15");

        HardwareProfiler profiler = new HardwareProfiler(context);

        assertEquals("device-7", profiler.getDeviceId());
        assertEquals("Panda Phone", profiler.getDeviceModel());
        // The version code does not come from the release string set above: it stays 35 while the
        // tag reads "15".
        assertEquals(35, profiler.getVersionCode());
        assertEquals("15", profiler.getVersionTag());
        // Compared with what the advertising id library returns for the same context, not with a
        // fixed value.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).getId(), profiler.getAdvertisingId());
    }

    @Test
    public void networkTypePrefersWifiThenMobileElseNone()
    {
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        HardwareProfiler profiler = new HardwareProfiler(context);

        // Wifi and mobile both connected gives WIFI; then wifi down gives MOBILE, and both down
        // gives NONE.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals("WIFI", profiler.getNetworkType());

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        assertEquals("MOBILE", profiler.getNetworkType());

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        assertEquals("NONE", profiler.getNetworkType());
    }
}
