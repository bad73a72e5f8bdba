/*
 * Connects the Facebook ads SDK to native game code. prepareBanner, prepareInterstitial and
 * loadNativeAd each create and load one ad object and replace any earlier one, and this single
 * instance is the listener for all three. Load, error, display and click events arrive in the
 * listener methods, which pick the ad by identity against the held fields. They then forward a
 * status ordinal, or the native ad's fields, through the native methods. The banner sits in a
 * RelativeLayout added to the activity and stays hidden until showBanner, and onDestroy detaches
 * that layout and destroys the ads it holds.
 */
package com.lorbeza.framework.facebookads;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.IActivityStateListener;

public class FacebookAdsManager implements InterstitialAdListener, IActivityStateListener
{
	private NativeAd m_nativeAd;
	private GameActivity m_activity;
	/**
	 * Parent of the banner AdView; created once in the constructor and set to null only in
	 * onDestroy, which is why showBanner and hideBanner check it for null.
	 */
	private RelativeLayout m_container;
    private AdView m_adView;
    private InterstitialAd m_interstitialAd;
    
    /**
     * Read only by prepareBanner, so configure has to run before prepareBanner for the chosen edge
     * to apply.
     */
    private boolean m_alignBannerBottom;
	/**
	 * Receives a FACEBOOK_ADS_STATUS ordinal and a message, which is empty for success events.
	 */
	public native void callback(int status, String message);
	public native void nativeAdLoaded(String title, String socialContext, String callToAction, String body, String coverImageUrl, int coverHeight, int coverWidth, String iconUrl, int iconHeight, int iconWidth, double rating);
	public native void nativeAdError(String error);
    
    /**
     * Native code receives ordinal(), so declaration order is the code table:
     * FACEBOOK_ADS_INTERTITIAL_ERROR is 6, and inserting or reordering constants shifts every
     * later code.
     */
    enum FACEBOOK_ADS_STATUS {
        FACEBOOK_ADS_BANNER_LOADED,						//0
        FACEBOOK_ADS_BANNER_ERROR,						//1
        FACEBOOK_ADS_INTERTITIAL_LOADED,				//2
        FACEBOOK_ADS_INTERTITIAL_DISPLAYED,				//3
        FACEBOOK_ADS_INTERTITIAL_DISMISSED,				//4
        FACEBOOK_ADS_INTERTITIAL_CLICKED,				//5
        FACEBOOK_ADS_INTERTITIAL_ERROR					//6
    }
    
	public FacebookAdsManager(GameActivity activity)
	{
		m_activity = activity;
		m_container = new RelativeLayout(m_activity);
		// Registers this object as an activity state listener; onDestroy is where it releases its
		// views and ads.
		activity.addActivityStateListener(this);
	}

	/**
     * Set test devices
     */
	public void configure(boolean alignBannerBottom, String testDeviceID)
	{
		// An empty id registers no test device; the alignment is stored either way.
		if (!testDeviceID.isEmpty())
		{
			AdSettings.addTestDevice(testDeviceID);
		}
        m_alignBannerBottom = alignBannerBottom;
	}
    
    /**
     * Instantiate and load a banner ad
     */
    public void prepareBanner(String bannerID)
    {
    	// The container holds at most one banner; a previous one is detached and destroyed before a
    	// new AdView replaces it, so repeated calls do not stack views.
    	if (m_container.getChildCount() != 0)
    	{
    		m_container.removeAllViews();
    		m_adView.destroy();
    		m_activity.removeView(m_container);
    	}
    	
    	m_adView = new AdView(m_activity, bannerID, AdSize.BANNER_320_50); //BANNER_320_50
    	// Load results for this view arrive in onAdLoaded or onError, where they are matched
    	// against m_adView by reference.
    	m_adView.setAdListener(this);
    	
    	Resources r = m_activity.getResources();
        // Converts the banner height from dp to pixels for the layout, e.g. 50 dp on a display
        // with density 2.0 gives 100 px; the width fills the parent.
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdSize.BANNER_320_50.getHeight(), r.getDisplayMetrics());
    	
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, px);
    	
    	// Pins the banner to the bottom or top edge of the container, as chosen in configure.
    	if (m_alignBannerBottom) {
    		lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	} else {
    		lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	}
		
		m_container.addView(m_adView,lay);
    	m_activity.addView(m_container);
    	
        try
        {
            m_adView.loadAd();
        }
        catch (final Exception e)
        {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_BANNER_ERROR.ordinal(), e.getMessage());
        }
        
        // The banner starts hidden even after a successful load; showBanner must be called to
        // reveal it.
        m_container.setVisibility(View.GONE);
    }
    
    /**
     * Show previously loaded ad
     */
    public void showBanner()
    {
        // m_container is null after onDestroy, so a late call does nothing.
        if (m_container != null)
        {
        	m_container.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Hide previously loaded ad
     */
    public void hideBanner()
    {
        if (m_container != null)
        {
        	Application.trace("FacebookAdsManager remove banner");
        	m_container.setVisibility(View.GONE);
        }
    }
    
    /**
     * Instantiate and load an interstitial ad
     */
    public void prepareInterstitial(String interstitialId)
    {
        // Destroys and replaces any earlier interstitial, so the old instance sends no more events.
        if (m_interstitialAd != null)
        {
            m_interstitialAd.destroy();
        }
        m_interstitialAd = new InterstitialAd(m_activity, interstitialId);
    	m_interstitialAd.setAdListener(this);
    	
    	try
        {
    		m_interstitialAd.loadAd();
        }
        catch (final Exception e)
        {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_INTERTITIAL_ERROR.ordinal(), e.getMessage());
        }
    }
    
    /**
     * Show previously loaded ad
     */
    public void showInterstitial()
    {
        if (m_interstitialAd != null)
        {
        	// Defers show() to a Runnable handed to Application.runInUiThread; the null check
        	// proves only that prepareInterstitial ran, not that the load succeeded.
        	Application.runInUiThread(new Runnable() {
				@Override
				public void run() {
					m_interstitialAd.show();
				}
			});
        }
    }
    
    /**
     * Preload a native ad
     */
    public void loadNativeAd(String nativeId)
    {
        if (m_nativeAd != null)
        {
            m_nativeAd.destroy();
        }
        m_nativeAd = new NativeAd(m_activity, nativeId);
        m_nativeAd.setAdListener(this);
        // Unlike the banner and interstitial loads, this call has no try block, so a synchronous
        // exception reaches the caller; later failures arrive through onError as nativeAdError.
        m_nativeAd.loadAd();
    }
    
    /**
     * Report an impression of the previously loaded ad
     */
    public void showNativeAd()
    {
        if (m_nativeAd != null)
        {
            // Sends a local broadcast whose action is a fixed prefix plus the ad id;
            // LocalBroadcastManager delivers it only to receivers in this process registered for
            // that exact action.
            Intent impressionIntent = new Intent("com.facebook.ads.native.impression:" + m_nativeAd.getId());
            LocalBroadcastManager.getInstance(m_activity).sendBroadcast(impressionIntent);
        }
        else
        {
        	Application.trace("Facebook native ad hasn't been loaded");
        }
    }
    
    /**
     * Click previously loaded ad
     */
    public void clickNativeAd()
    {
        if (m_nativeAd != null)
        {
            // Same scheme as showNativeAd, with the click prefix.
            Intent clickIntent = new Intent("com.facebook.ads.native.click:" + m_nativeAd.getId());
            LocalBroadcastManager.getInstance(m_activity).sendBroadcast(clickIntent);
        }
        else
        {
        	Application.trace("Facebook native ad hasn't been loaded");
        }
    }

	@Override
	public void onError(Ad ad, AdError error)
	{
        // Matching is by reference against the held fields, so an event from an ad that has since
        // been replaced matches nothing and is dropped; banner and interstitial report through
        // callback, the native ad through its own error method.
        if (ad == m_adView)
        {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_BANNER_ERROR.ordinal(), error.getErrorMessage());
            Application.trace("FacebookAds Banner error : " + error.getErrorMessage());
        }
        else if (ad == m_interstitialAd)
        {
        	callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_INTERTITIAL_ERROR.ordinal(), error.getErrorMessage());
        	Application.trace("FacebookAds Interstitial error : " + error.getErrorMessage());
        }
		
		if (ad == m_nativeAd)
		{
			nativeAdError(error.getErrorMessage());
        	Application.trace("FacebookAds native error : " + error.getErrorMessage());
		}
	}

	@Override
	public void onAdLoaded(Ad ad)
	{
        if (ad == m_adView)
        {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_BANNER_LOADED.ordinal(), "");
        }
        else if (ad == m_interstitialAd)
        {
        	callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_INTERTITIAL_LOADED.ordinal(), "");
        }
        else if (ad == m_nativeAd)
        {
        	Application.trace("FacebookAds native getAdCoverImage url : %s", m_nativeAd.getAdCoverImage() == null ? "" : m_nativeAd.getAdCoverImage().getUrl());
        	Application.trace("FacebookAds native getAdIcon url : %s", m_nativeAd.getAdIcon() == null ? "" : m_nativeAd.getAdIcon().getUrl());
        	// Each missing field becomes an empty string, a zero size or a 0.0 rating, so
        	// nativeAdLoaded never receives null; e.g. an ad without a cover image passes "", 0, 0
        	// for its URL, height and width.
        	String title = m_nativeAd.getAdTitle() == null ? "" : m_nativeAd.getAdTitle();
			String socialContext = m_nativeAd.getAdSocialContext() == null ? "" : m_nativeAd.getAdSocialContext();
			String callToAction = m_nativeAd.getAdCallToAction() == null ? "" : m_nativeAd.getAdCallToAction();
			String body = m_nativeAd.getAdBody() == null ? "" : m_nativeAd.getAdBody();
			
			String coverImageUrl = m_nativeAd.getAdCoverImage() == null ? "" : m_nativeAd.getAdCoverImage().getUrl();
			int coverImageHeight = m_nativeAd.getAdCoverImage() == null ? 0 : m_nativeAd.getAdCoverImage().getHeight();
			int coverImageWidth = m_nativeAd.getAdCoverImage() == null ? 0 : m_nativeAd.getAdCoverImage().getWidth();
			
			String iconUrl = m_nativeAd.getAdIcon() == null ? "" : m_nativeAd.getAdIcon().getUrl();
			int iconHeight = m_nativeAd.getAdIcon() == null ? 0 : m_nativeAd.getAdIcon().getHeight();
			int iconWidth = m_nativeAd.getAdIcon() == null ? 0 : m_nativeAd.getAdIcon().getWidth();
			
			double rating = m_nativeAd.getAdStarRating() == null ? 0.0 : m_nativeAd.getAdStarRating().getValue();
			
			this.nativeAdLoaded(title, socialContext, callToAction, body, coverImageUrl, coverImageHeight, coverImageWidth, iconUrl, iconHeight, iconWidth, rating);
        }
	}

	@Override
	public void onInterstitialDisplayed(Ad ad)
	{
		// The ad is not compared with m_interstitialAd; any display event sent to this listener is
		// reported.
		callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_INTERTITIAL_DISPLAYED.ordinal(), "");
		Application.trace("FacebookAds Interstitial Displayed");
	}

	@Override
	public void onInterstitialDismissed(Ad ad)
	{
        callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_INTERTITIAL_DISMISSED.ordinal(), "");
        Application.trace("FacebookAds Interstitial Dismissed");
	}

	@Override
	public void onAdClicked(Ad ad)
	{
		// Any clicked ad, including the banner or the native ad, is reported with the
		// interstitial-clicked code 5.
		callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_INTERTITIAL_CLICKED.ordinal(), "");
		Application.trace("FacebookAds clicked");
	}

	/**
	 * Lifecycle hooks other than onDestroy are left empty.
	 */
	@Override
	public void onResume()
	{
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onRestart()
	{
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onDestroy()
	{
		// The container is detached from the activity before its children are removed, and nulling
		// the field turns later showBanner and hideBanner calls into no-ops.
		if (m_container != null) {
			m_activity.removeView(m_container);
			m_container.removeAllViews();
			m_container = null;
		}
		
		if (m_adView != null) {
			m_adView.destroy();
		}
		
		if (m_interstitialAd != null) {
			m_interstitialAd.destroy();
		}
		
		if (m_nativeAd != null) {
			m_nativeAd.destroy();
		}
	}
}
