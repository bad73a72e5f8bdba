/*
 * Stand-in for the MobileAppTracker attribution SDK (no reachable registry serves it): only the
 * members this project calls. It keeps what it is set and logs each measured session and action
 * with the values then in force.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps each setting in a map sorted by name and, per measured session or action, only logs it
 * with the settings then held, sending nothing. Each init replaces the shared instance with one
 * holding just the two new keys.
 */
public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker s_instance;

    private final Map<String, Object> m_values = new TreeMap<String, Object>();

    private MobileAppTracker(String advertiserId, String conversionKey) {
        set("advertiserId", advertiserId);
        set("conversionKey", conversionKey);
    }

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        s_instance = new MobileAppTracker(advertiserId, conversionKey);
        Log.d(TAG, "init: " + advertiserId);
    }

    public static synchronized MobileAppTracker getInstance() {
        return s_instance;
    }

    private synchronized void set(String name, Object value) {
        m_values.put(name, value);
    }

    private synchronized void measure(String what) {
        Log.d(TAG, what + " " + m_values);
    }

    public void measureSession() { measure("session"); }

    public void measureAction(String eventName, double revenue, String currency, String refId) {
        measure("action " + eventName + " revenue=" + revenue + " " + currency + " refId=" + refId);
    }

    /**
     * Drops receipt data and signature, which the SDK passes on for purchase verification.
     */
    public void measureAction(String eventName, List<MATEventItem> items, double revenue, String currency, String refId, String receiptData, String receiptSignature) {
        measure("action " + eventName + " items=" + items + " revenue=" + revenue + " " + currency + " refId=" + refId);
    }

    public void setReferralSources(Activity activity) { set("referralSource", activity.getCallingPackage()); }

    public void setExistingUser(boolean existing) { set("existingUser", existing); }

    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
        set("googleAdvertisingId", adId);
        set("googleAdTrackingLimited", isLATEnabled);
    }

    public void setAge(int age) { set("age", age); }

    public void setGender(int gender) { set("gender", gender); }

    public void setAppAdTrackingEnabled(boolean enabled) { set("appAdTracking", enabled); }

    public void setDebugMode(boolean debug) { set("debugMode", debug); }

    public void setCurrencyCode(String currencyCode) { set("currencyCode", currencyCode); }

    public void setEventAttribute1(String value) { set("attribute1", value); }

    public void setEventAttribute2(String value) { set("attribute2", value); }

    public void setEventAttribute3(String value) { set("attribute3", value); }

    public void setEventAttribute4(String value) { set("attribute4", value); }

    public void setEventAttribute5(String value) { set("attribute5", value); }

    public void setFacebookUserId(String userId) { set("facebookUserId", userId); }

    public void setGoogleUserId(String userId) { set("googleUserId", userId); }

    public void setTwitterUserId(String userId) { set("twitterUserId", userId); }

    public void setUserEmail(String email) { set("userEmail", email); }

    public void setUserId(String userId) { set("userId", userId); }

    public void setAltitude(double altitude) { set("altitude", altitude); }

    public void setLatitude(double latitude) { set("latitude", latitude); }

    public void setLongitude(double longitude) { set("longitude", longitude); }

    public void setPackageName(String packageName) { set("packageName", packageName); }
}
