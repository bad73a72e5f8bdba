/*
 * Stand-in for Google Play services (a sign-in and games service that no reachable registry
 * serves): only the members this project calls, answering on the main looper as the SDK would.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PROCESS_ID = UUID.randomUUID().toString();

    public static final class Info {
        private final String m_id;
        private final boolean m_limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            m_id = id;
            m_limitAdTracking = limitAdTracking;
        }

        public String getId() { return m_id; }

        public boolean isLimitAdTrackingEnabled() { return m_limitAdTracking; }
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        Log.d("GooglePlayServices", "getAdvertisingIdInfo: " + PROCESS_ID);
        // Random id per process, never limited; the SDK reads the device's settings.
        return new Info(PROCESS_ID, false);
    }
}
