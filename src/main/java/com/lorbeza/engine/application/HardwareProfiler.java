/*
 * Collects facts about the device: the Android ID, the advertising ID, the model, the OS API level
 * and release string, and the current network type. The advertising ID is looked up once, on a
 * background AsyncTask started in the constructor, because the Play Services lookup must not run
 * on the main thread. getAdvertisingId waits for that task to finish. The other getters read Build
 * fields or system services fresh on every call.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class HardwareProfiler
{
    private final static int    NETWORK_ID_MOBILE = 0;
    private final static int    NETWORK_ID_WIFI = 1;
  
    private final Context               m_context;
    /**
     * Holds the background task's result, which is an empty string if the lookup threw.
     */
    private String                      m_advertisingId;
    private AsyncTask<Void, Void, String>   m_advertisingIdGetter;
    
    //------------------------------------------------------------------------
    public HardwareProfiler(Context p_context)
    {
        Application.trace("Initializing HardwareProfiler");
    
        // A null context is rejected up front, because the background task and every getter use
        // it.
        if (p_context == null) {
            throw new java.lang.NullPointerException();
        }
        
        m_context = p_context;
        
        // An AsyncTask instance can run only once, so the advertising ID is fetched a single time
        // per profiler.
        m_advertisingIdGetter = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Any failure of the Play Services lookup leaves the result as an empty string.
                // The exception is printed and then swallowed.
                String adId = "";
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_context);
                    adId = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return adId;
            }
            
            @Override
            protected void onPostExecute(String advertisingId) {
                // onPostExecute runs on the UI thread after doInBackground and stores the same
                // value that get() returns.
                m_advertisingId = advertisingId;
            }
        };
        
        m_advertisingIdGetter.execute();
    }
    
    //------------------------------------------------------------------------
    public final String getDeviceId()
    {
        // Reads the Settings.Secure ANDROID_ID on every call, with no caching.
        return Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    //------------------------------------------------------------------------
    public final String getAdvertisingId()
    {
        try {
            // get() blocks until the background lookup finishes, so calling this on the UI thread
            // stalls it for that long. If get() throws, the field keeps its previous value, which
            // is null until onPostExecute has run.
            m_advertisingId = m_advertisingIdGetter.get();
        } catch (Exception e) {
        }
        
        return m_advertisingId;
    }
    
    //------------------------------------------------------------------------
    public final String getDeviceModel()
    {
        return android.os.Build.MODEL;
    }
  
    //------------------------------------------------------------------------
    public final int getVersionCode()
    {
        // This is the numeric API level, while getVersionTag returns the user-visible release
        // string.
        return android.os.Build.VERSION.SDK_INT;
    }
  
    //------------------------------------------------------------------------
    public final String getVersionTag()
    {
        return android.os.Build.VERSION.RELEASE;
    }
  
    //------------------------------------------------------------------------
    public final String getNetworkType()
    {
        ConnectivityManager conMan = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // The connectivity service may be unavailable
        if (conMan != null)
        {
            // Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile reports
            // "WIFI".
            NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            
            if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)
            {
              return "WIFI";
            }

            NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
            {
              return "MOBILE";
            }
        }
      
        // Reached when the connectivity service is missing or when neither network is in the
        // CONNECTED state, for example while it is still connecting.
        return "NONE";
    }
}
