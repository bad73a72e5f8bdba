/*
 * Connects the game to the Chartboost ad SDK. Native code calls the public methods to start a
 * session, cache and show interstitials, and fetch in-play ads. The SDK's delegate callbacks are
 * turned into calls to the native methods declared here. startSession has to run before the ad
 * calls, because it starts the SDK and installs this object as its delegate. The in-play ad
 * fetched by getInPlay is kept so that clickInPlay can act on it later.
 */
package com.lorbeza.framework.chartboost;

import android.graphics.Bitmap;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.InPlay.CBInPlay;
import com.chartboost.sdk.Model.CBError;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.IActivityStateListener;

import java.io.ByteArrayOutputStream;

/**
 * Extending the delegate lets the SDK call the did and should methods below, and the listener lets
 * the activity forward lifecycle events.
 */
public class ChartboostManager extends ChartboostDelegate implements IActivityStateListener
{
	private GameActivity m_activity;
	/**
	 * Holds the in-play ad from the latest getInPlay call; it is null before the first call and
	 * after a call that found no ad.
	 */
	CBInPlay m_inPlayAd;

	//-----------------------------------------------------------------------------------------------------------------
	public ChartboostManager( GameActivity activity )
	{
		Application.trace( "ChartBoostManager.<init>()" );

		m_activity = activity;
		// Registration makes the activity's lifecycle events arrive at the listener methods at the
		// end, which pass them to the SDK.
		m_activity.addActivityStateListener( this );
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void startSession(  String appId, String appSignature )
	{
		Chartboost.startWithAppId( m_activity, appId, appSignature );
		// The delegate is set right after starting so cache, load and click events reach the
		// callbacks below. The activity already exists here, so its create, resume and start are
		// reported now; later changes come through the listener methods.
		Chartboost.setDelegate( this );
		Chartboost.onCreate( m_activity );
		Chartboost.onResume( m_activity );
		Chartboost.onStart( m_activity );
	}

	public void cacheInterstitial( String id )
	{
		// The outcome arrives later through didCacheInterstitial or didFailToLoadInterstitial,
		// both of which call onDidCacheInterstitial.
		Chartboost.cacheInterstitial( id );
	}

	//-----------------------------------------------------------------------------------------------------------------
	public boolean hasCachedInterstitial( String id )
	{
		return Chartboost.hasInterstitial( id );
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void showInterstitial( String id )
	{
		// With nothing cached for this id, no ad shows and no native method is called from here.
		if ( hasCachedInterstitial( id ) )
		{
			Chartboost.showInterstitial( id );
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void closeInterstitial()
	{
		// Reuses the SDK's back-button handling to dismiss an open interstitial; its return value
		// is ignored.
		Chartboost.onBackPressed();
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void cacheInPlay( String id )
	{
		// Success or failure comes back through didCacheInPlay or didFailToLoadInPlay as
		// onDidCacheInPlay.
		CBInPlay.cacheInPlay( id );
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void getInPlay( String id )
	{
		// The field is overwritten even with null, so a failed fetch also makes a later
		// clickInPlay do nothing.
		m_inPlayAd = CBInPlay.getInPlay( id );
		if ( m_inPlayAd != null )
		{
			// The ad is shown first. Its icon is then encoded as PNG, a lossless format that
			// ignores the quality value 100, and the bytes, app name and id go to native code.
			m_inPlayAd.show();
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			m_inPlayAd.getAppIcon().compress( Bitmap.CompressFormat.PNG, 100, stream );
			byte[] image = stream.toByteArray();
			onGetInPlay( image, m_inPlayAd.getAppName(), id );
		}
		else
		{
			// No cached ad for this id, so native code is told through the no-argument call.
			onGetInPlayVoid();
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void clickInPlay()
	{
		if ( m_inPlayAd != null )
		{
			m_inPlayAd.click();
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	public native void onInterstitialClosed( boolean clicked );

	//-----------------------------------------------------------------------------------------------------------------
	public native void onDidCacheInterstitial( boolean result );

	//-----------------------------------------------------------------------------------------------------------------
	public native void onDidCacheInPlay( boolean result );

	//-----------------------------------------------------------------------------------------------------------------
	public native void onGetInPlay( byte[] image, String appName, String id );

	//-----------------------------------------------------------------------------------------------------------------
	public native void onGetInPlayVoid();

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void didDismissInterstitial( String location )
	{
		Application.trace( "ChartboostListener: dismiss interstitial" );
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void didClickInterstitial( String location )
	{
		Application.trace( "ChartboostListener: click interstitial" );
		// A click is reported as a close with clicked set to true, and a plain close below reports
		// false.
		onInterstitialClosed( true );
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void didCloseInterstitial( String location )
	{
		Application.trace( "ChartboostListener: closed interstitial" );
		onInterstitialClosed( false );
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void didCacheInterstitial( String location )
	{
		Application.trace( "ChartboostListener: cached interstitial" );
		onDidCacheInterstitial( true );
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean shouldDisplayInterstitial( String location )
	{
		// Returning true here and below lets every interstitial be shown and every request go
		// through.
		return true;
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean shouldRequestInterstitial( String location )
	{
		return true;
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void didFailToLoadInterstitial( String location, CBError.CBImpressionError error )
	{
		Application.trace( "ChartboostListener: fail to load interstitial with error: " + error.toString() );
		// A load failure is reported as a failed cache, so native code sees both outcomes on the
		// same method.
		onDidCacheInterstitial( false );
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void didFailToRecordClick( String uri, CBError.CBClickError error )
	{
		Application.trace( "ChartboostListener: Failed to open ad url %s with error: %s", uri, error.toString() );
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void didCacheInPlay( String location )
	{
		onDidCacheInPlay( true );
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void didFailToLoadInPlay( String location, CBError.CBImpressionError error )
	{
		Application.trace( "ChartboostListener: Failed to load ad in play %s with error: %s", location, error.toString() );
		onDidCacheInPlay( false );
	}

	//-----------------------------------------------------------------------------------------------------------------
	// IActivityStateListener implementation
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onStart()
	{
		// Each lifecycle event is forwarded to the SDK with the stored activity; onRestart has no
		// matching call and stays empty.
		Chartboost.onStart( m_activity );
	}

	@Override
	public void onStop()
	{
		Chartboost.onStop( m_activity );
	}

	@Override
	public void onResume()
	{
		Chartboost.onResume( m_activity );
	}

	@Override
	public void onDestroy()
	{
		Chartboost.onDestroy( m_activity );
	}

	@Override
	public void onPause()
	{
		Chartboost.onPause( m_activity );
	}

	@Override
	public void onRestart()
	{

	}

}
