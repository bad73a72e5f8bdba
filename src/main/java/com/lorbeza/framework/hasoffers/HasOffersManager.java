/*
 * Wraps the MobileAppTracker SDK. init creates the tracker, sets referral sources and the
 * existing-user flag, then looks up the Google advertising id on a background thread. Every other
 * method uses _mobileAppTracker, which stays null until init runs, so init must come first.
 * Integer codes from HasOffers_Setter select which tracker setter setInt, setBool and setString
 * call. Event items gathered by addMATEventItem wait in _eventItems until trackActionWithItems
 * sends them with one action and empties the list.
 */
package com.lorbeza.framework.hasoffers;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorbeza.engine.application.Application;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HasOffersManager {
	private Activity _activity = null;
	private MobileAppTracker _mobileAppTracker = null;
	/**
	 * Shared by addMATEventItem, which appends, and trackActionWithItems, which sends and clears.
	 */
	private List<MATEventItem> _eventItems = null;	

	/**
	 * Integer codes accepted by the setters; the suffix names the method that acts on each, e.g.
	 * code 10 is gender and only setInt handles it.
	 */
	public enum HasOffers_Setter
	{
		HasOffers_Setter_Age_Int(0),
		HasOffers_Setter_App_Tracking_Enabled_Bool(1),
		HasOffers_Setter_Currency_Code_String(2),
		HasOffers_Setter_Debug_Mode_Bool(3),
		HasOffers_Setter_Event_Attribute1_String(4),
		HasOffers_Setter_Event_Attribute2_String(5),
		HasOffers_Setter_Event_Attribute3_String(6),
		HasOffers_Setter_Event_Attribute4_String(7),
		HasOffers_Setter_Event_Attribute5_String(8),
		HasOffers_Setter_Facebook_User_Id_String(9),
		HasOffers_Setter_Gender_Int(10),
		HasOffers_Setter_Google_User_Id_String(11),
		HasOffers_Setter_Twitter_User_Id_String(12),
		HasOffers_Setter_User_Email_String(13),
		HasOffers_Setter_User_Id_String(14);

	    private final int _value;

	    private HasOffers_Setter(int value)
	    {
	        _value = value;
	    }

	    /**
	     * Linear search by explicit value; returns null when no constant carries the code, e.g.
	     * fromValue(15).
	     */
	    static HasOffers_Setter fromValue(int value)
	    {
	        for (HasOffers_Setter set : HasOffers_Setter.values())
	        {
	            if (set.value() == value)
	            {
	                return set;
	            }
	        }
	        return null;
	    }

	    /**
	     * Lookups use these explicit values rather than ordinal(); they coincide here, but a
	     * reordered constant keeps its code.
	     */
	    int value()
	    {
	        return _value;
	    }
	};
	
	public HasOffersManager(Activity activity) {
    	Application.trace("HasOffersManager.<init>()");
		// Items are collected here until trackActionWithItems sends them
		_eventItems = new ArrayList<MATEventItem>();
		
		_activity = activity;
	}
			
	public void init(final String advertiserId, final String conversionKey, boolean isExistingUser) {
		Application.trace("HasOffers MobileAppTracking - init - advertiserId : " + advertiserId);
		
	    // getInstance is called only after this static init has been given the advertiser id and
	    // conversion key.
	    MobileAppTracker.init(_activity.getApplicationContext(), advertiserId, conversionKey);
	    
	    _mobileAppTracker = MobileAppTracker.getInstance();

	     _mobileAppTracker.setReferralSources(_activity);
    	
        // A false flag leaves the tracker's existing-user setting untouched rather than setting it
        // to false.
        if (isExistingUser) {
            _mobileAppTracker.setExistingUser(true);
        }        
        
        // The advertising id lookup blocks, so it runs off the calling thread
        new Thread(new Runnable() {
            @Override
            public void run() {

            	try {
            		AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_activity.getApplicationContext());
                    Application.trace("HasOffersManager - init : Google Play Advertising ID : " + adInfo.getId());
                    // Runs on the background thread some time after init returns, possibly after
                    // the first measure calls; each of the three caught failures only traces and
                    // leaves the id unset.
                    _mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
            	} catch (IOException e) {
                    Application.trace("HasOffersManager - init : IOException, message : " + e.getMessage());
            	} catch (GooglePlayServicesNotAvailableException e) {
                    Application.trace("HasOffersManager - init : GooglePlayServicesNotAvailableException, message : " + e.getMessage());
            	} catch (GooglePlayServicesRepairableException e) {
                    Application.trace("HasOffersManager - init : GooglePlayServicesRepairableException, message : " + e.getMessage());
				}            	
           }
        }).start();	    
	}
	
	public void trackAction(final String eventName, final String refId, final double revenue, final String currency) {			
		_mobileAppTracker.measureAction(eventName, revenue, currency, refId);
	}
	
	public void trackActionWithItems(final String eventName, final String refId, final double revenue, final String currency, String inAppPurchaseData, String inAppSignature) {		
		// With no pending items nothing is measured at all, not even the plain action; after
		// sending, the list is cleared so the same items do not go out with the next action.
		if (!_eventItems.isEmpty()) {
			_mobileAppTracker.measureAction(eventName, _eventItems, revenue, currency, refId, inAppPurchaseData, inAppSignature);
			_eventItems.clear();
		}		
	}
	
	public void trackSession() {
		_mobileAppTracker.measureSession();
	}
	
	public void setInt(final int setter, final int value) {
		// Only the two _Int codes act here; a valid code of another type, such as 2 for currency,
		// matches no case and is ignored, while setInt(10, 1) calls setGender(1).
		switch (HasOffers_Setter.fromValue(setter)) {
		case HasOffers_Setter_Age_Int:
			Application.trace("HasOffersManager : setAge, age : " + String.valueOf(value));
			_mobileAppTracker.setAge(value);
			break;
		case HasOffers_Setter_Gender_Int:
			Application.trace("HasOffersManager : setGender, gender(m = 0, f = 1) : " + String.valueOf(value));
			_mobileAppTracker.setGender(value);
			break;
		}
	}
	
	public void setBool(final int setter, final boolean value) {
		// Only codes 1 and 3 act here; other valid codes match no case and have no effect.
		switch (HasOffers_Setter.fromValue(setter)) {
		case HasOffers_Setter_App_Tracking_Enabled_Bool:
			Application.trace("HasOffersManager : setAppAdTrackingEnabled : " + (value ? "true" : "false"));
			_mobileAppTracker.setAppAdTrackingEnabled(value);
			break;
		case HasOffers_Setter_Debug_Mode_Bool:
			Application.trace("HasOffersManager : setDebugMode : " + (value ? "true" : "false"));
			_mobileAppTracker.setDebugMode(value);
			break;
		}		
	}
	
	public void setString(final int setter, final String value) {
		// Acts on codes 2, 4 to 9 and 11 to 14; the _Int and _Bool codes match no case and are
		// ignored.
		switch (HasOffers_Setter.fromValue(setter)) {
		case HasOffers_Setter_Currency_Code_String:
			Application.trace("HasOffersManager : setCurrencyCode, code : " + value);
			_mobileAppTracker.setCurrencyCode(value);
			break;
		case HasOffers_Setter_Event_Attribute1_String:
			Application.trace("HasOffersManager : setEventAttribute1, attribute : " + value);
			_mobileAppTracker.setEventAttribute1(value);
			break;
		case HasOffers_Setter_Event_Attribute2_String:
			Application.trace("HasOffersManager : setEventAttribute2, attribute : " + value);
			_mobileAppTracker.setEventAttribute2(value);
			break;
		case HasOffers_Setter_Event_Attribute3_String:
			Application.trace("HasOffersManager : setEventAttribute3, attribute : " + value);
			_mobileAppTracker.setEventAttribute3(value);
			break;
		case HasOffers_Setter_Event_Attribute4_String:
			Application.trace("HasOffersManager : setEventAttribute4, attribute : " + value);
			_mobileAppTracker.setEventAttribute4(value);
			break;
		case HasOffers_Setter_Event_Attribute5_String:
			Application.trace("HasOffersManager : setEventAttribute5, attribute : " + value);
			_mobileAppTracker.setEventAttribute5(value);
			break;
		case HasOffers_Setter_Facebook_User_Id_String:
			Application.trace("HasOffersManager : setFacebookUserId, id : " + value);
			_mobileAppTracker.setFacebookUserId(value);
			break;
		case HasOffers_Setter_Google_User_Id_String:
			Application.trace("HasOffersManager : setGoogleUserId, id : " + value);
			_mobileAppTracker.setGoogleUserId(value);
			break;
		case HasOffers_Setter_Twitter_User_Id_String:
			Application.trace("HasOffersManager : setTwitterUserId, id : " + value);
			_mobileAppTracker.setTwitterUserId(value);
			break;
		case HasOffers_Setter_User_Email_String:
			Application.trace("HasOffersManager : setUserEmail, email : " + value);
			_mobileAppTracker.setUserEmail(value);
			break;
		case HasOffers_Setter_User_Id_String:
			Application.trace("HasOffersManager : setUserId, id : " + value);
			_mobileAppTracker.setUserId(value);
			break;
		}		
	}
	
	public void setLocation(final double latitude, final double longitude, final double altitude) {
		// The three coordinates are passed through without range checks.
		Application.trace("HasOffersManager : setLocation, latitude : " + String.valueOf(latitude) + ", longitude : " + String.valueOf(longitude) + ", altitude : " + String.valueOf(altitude));
		_mobileAppTracker.setAltitude(altitude);
		_mobileAppTracker.setLatitude(latitude);
		_mobileAppTracker.setLongitude(longitude);
	}
	
	public void setPackageName(final String packageName) {
		Application.trace("HasOffersManager : setPackageName = " + packageName);
		_mobileAppTracker.setPackageName(packageName);
	}
	
	public void setGoogleAdvertisingId(final String googleAdvertisingId, final boolean isLatEnabled) {
		// Same tracker call as the background lookup in init, but with an id and limit-tracking
		// flag supplied by the caller.
		_mobileAppTracker.setGoogleAdvertisingId(googleAdvertisingId, isLatEnabled);
	}
	
	/**
	 * Items are only buffered; nothing reaches the tracker until trackActionWithItems.
	 */
	public void addMATEventItem(String itemname, int quantity, double unitPrice, double revenue, String att1, String att2, String att3, String att4, String att5) {	
		MATEventItem item = createMATEventItem(itemname, quantity, unitPrice, revenue, att1, att2, att3, att4, att5);
		
		_eventItems.add(item);
	}

    private MATEventItem createMATEventItem(String itemname, int quantity, double unitPrice, double revenue, String att1, String att2, String att3, String att4, String att5) {
        MATEventItem eventItem;

        // A negative quantity or unit price selects the constructor without numbers, e.g. quantity
        // -1 keeps only the name and the five attributes.
        if (quantity < 0 || unitPrice < 0) {
            eventItem = new MATEventItem(itemname, att1, att2, att3, att4, att5);
        } else {
            // With valid numbers, an empty att1 selects the numbers-only constructor and drops
            // att2 to att5 even if they are set; e.g. quantity 2, price 0.99 and att1 "" give the
            // name, 2, 0.99 and the revenue only.
            if (att1.isEmpty()) {
                eventItem = new MATEventItem(itemname, quantity, unitPrice, revenue);
            } else {
                eventItem = new MATEventItem(itemname, quantity, unitPrice, revenue, att1, att2, att3, att4, att5);
            }
        }

        return eventItem;
	}
}
