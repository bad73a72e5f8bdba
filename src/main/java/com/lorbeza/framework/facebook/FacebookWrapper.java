/*
 * Connects the game to the Facebook SDK and Graph API; native code calls the public methods and
 * gets results through the native callbacks at the end. login first checks the stored token with a
 * background Graph request and falls back to the interactive login only when that check fails.
 * newPermissions, publishStreamDialog and appRequests open SDK screens, and executeRequest fetches
 * a URL off the main thread. Each screen flow registers this object with the activity under a
 * request code and a callback on the shared callback manager, and onActivityResult hands the
 * result to that manager, which runs the callback.
 */
package com.lorbeza.framework.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.IActivityResultCallback;
import com.lorbeza.engine.application.IActivityStateListener;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Gets activity results for the request codes it registers, and lifecycle events for app-event
 * logging.
 */
public class FacebookWrapper implements IActivityResultCallback, IActivityStateListener {
    /**
     * Request codes under which this object registers with the activity before opening the login,
     * share and game request screens, so their results are routed to onActivityResult.
     */
    private static final int FACEBOOK_REQUEST_LOGIN_ID = 64206;
    private static final int FACEBOOK_SHARE_APP_ID = 64207;
    private static final int FACEBOOK_REQUEST_APP_ID = 64210;
    /**
     * Connect and read timeout in milliseconds, 30 seconds each, so a stalled server fails the
     * request instead of holding it.
     */
    private static final int REQUEST_TIMEOUT = 30000;

    /**
     * Shared by every flow: each registers its FacebookCallback here before opening a screen, and
     * onActivityResult feeds results into it.
     */
    private CallbackManager m_callbackManager;
    private GameActivity m_activity;
    /**
     * Used by login to activate app-event logging and in its trace.
     */
    private final String m_appId;

    /**
     * Status strings passed to native code in place of a token or response body;
     * onFacebookAuthorizeComplete gets them as its second argument.
     */
    private static final String SUCCESS_STRING = "success_callback";
    private static final String CANCEL_STRING = "cancel_callback";
    private static final String ERROR_STRING = "error_callback";

    //-------------------------------------------------------------------------------------------------------------
    public FacebookWrapper( final String appId, final GameActivity activity ) {
        Application.trace( "FacebookWrapper ctr." );
        activity.addActivityStateListener( this );
        // The SDK is initialized before the token refresh and callback manager use it. The
        // listener is added first, so pause and resume drive app-event logging from construction
        // on.
        FacebookSdk.sdkInitialize( activity );
        AccessToken.refreshCurrentAccessTokenAsync();
        m_activity = activity;
        m_appId = appId;
        m_callbackManager = CallbackManager.Factory.create();
    }

    //-------------------------------------------------------------------------------------------------------------
    public void login( final String[] permissions ) {
        Application.trace( "FacebookWrapper login. Application id = " + m_appId );
        AppEventsLogger.activateApp( m_activity, m_appId );

        // The token check runs in doInBackground off the main thread, and onPostExecute runs on
        // the main thread, where the login screen can be opened.
        final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String> () {
            @Override
            protected String doInBackground( Void ... params ) {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout( httpParams, REQUEST_TIMEOUT );
                HttpConnectionParams.setSoTimeout( httpParams, REQUEST_TIMEOUT );
                HttpClient httpclient = new DefaultHttpClient( httpParams );

                // Starting with the error marker means any failure, including the exception thrown
                // when there is no current token, makes onPostExecute start a fresh login.
                String responseBody = "\"error\":";
                try {
                    // The version string from native code sits between the host and me, so it must
                    // begin and end with a slash; the stored token is sent as a query parameter.
                    String url = "https://graph.facebook.com" + getFacebookVersion() + "me?access_token=" + AccessToken.getCurrentAccessToken().getToken();
                    HttpResponse response = httpclient.execute( new HttpGet( url ) );

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The whole body is buffered in memory and then decoded with the platform
                    // default charset.
                    response.getEntity().writeTo( out );
                    out.close();

                    responseBody = out.toString();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                // Placed after the try block, so the connection manager is shut down whether or
                // not the request succeeded.
                httpclient.getConnectionManager().shutdown();

                return responseBody;
            }

            @Override
            protected void onPostExecute( String responseBody ) {
                // The session is validated with a request to the endpoint

                if ( responseBody.contains( "\"error\":" ) ) {
                    // A body containing the marker, either an error reply or the unchanged
                    // default, means the token cannot be reused. The old login is cleared first so
                    // the interactive login starts with no session. The result code is registered
                    // before the screen opens so its result reaches onActivityResult.
                    logout();
                    m_activity.addActivityResultCallback( FACEBOOK_REQUEST_LOGIN_ID, FacebookWrapper.this );
                    LoginManager.getInstance().registerCallback( m_callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess( LoginResult loginResult ) {
                            Application.trace( "FacebookWrapper: login OK" );
                            // Success passes the current token. Cancel and error pass an empty
                            // token with their status, and error also clears the login.
                            onFacebookAuthorizeComplete( AccessToken.getCurrentAccessToken().getToken(), SUCCESS_STRING );
                        }

                        @Override
                        public void onCancel() {
                            Application.trace( "FacebookWrapper: login CANCELED" );
                            onFacebookAuthorizeComplete( "", CANCEL_STRING );
                        }

                        @Override
                        public void onError( FacebookException e ) {
                            Application.trace( "FacebookWrapper: login ERROR = " + e.toString() + Arrays.toString( e.getStackTrace() ) + e.getMessage() );
                            logout();
                            onFacebookAuthorizeComplete( "", ERROR_STRING );
                        }
                    } );

                    // Only read permissions are asked for here; newPermissions can also ask for
                    // publish permissions.
                    LoginManager.getInstance().logInWithReadPermissions( m_activity, Arrays.asList( permissions ) );
                } else {
                    // The token used for the check is still valid, so success is reported without
                    // any screen. It cannot be null here, because a null token leaves the error
                    // marker in place.
                    onFacebookAuthorizeComplete( AccessToken.getCurrentAccessToken().getToken(), SUCCESS_STRING );
                }

            }
        };

        task.execute();

    }

    //-------------------------------------------------------------------------------------------------------------
    //<requestId, permissions[], type>
    public void newPermissions( final int requestId, final String[] permissions, final boolean read ) {
        Application.trace( "FacebookWrapper : newPermissions with id =" + requestId );
        // Reuses the login request code, since this flow also goes through the login manager's
        // screen.
        m_activity.addActivityResultCallback( FACEBOOK_REQUEST_LOGIN_ID, this );
        LoginManager.getInstance().registerCallback( m_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess( LoginResult loginResult ) {
                // Success, cancel and error all report the current permission list, so native code
                // reads what was actually granted rather than a status.
                onFacebookNewPermissionComplete( requestId, getCurrentPermissionsArray() );
            }

            @Override
            public void onCancel() {
                Application.trace( "FacebookWrapper: newPermissions cancel" );
                onFacebookNewPermissionComplete( requestId, getCurrentPermissionsArray() );
            }

            @Override
            public void onError( FacebookException e ) {
                Application.trace( "FacebookWrapper: newPermissions error = " + e.toString() + Arrays.toString( e.getStackTrace() ) + e.getMessage() );
                onFacebookNewPermissionComplete( requestId, getCurrentPermissionsArray() );
            }
        } );

        // read selects read permissions; false asks for publish permissions instead.
        if ( read ) {
            LoginManager.getInstance().logInWithReadPermissions( m_activity, Arrays.asList( permissions ) );
        } else {
            LoginManager.getInstance().logInWithPublishPermissions( m_activity, Arrays.asList( permissions ) );
        }
    }

    //-------------------------------------------------------------------------------------------------------------
    // <requestId, request>
    public void executeRequest( final int requestId, final String request ) {
        Application.trace( "FacebookWrapper: executeRequest = %s", request );

        // Sends request as a full URL with a GET on a background thread and returns the body to
        // native code under requestId.
        final AsyncTask<RequestWithId, Void, RequestWithId> task = new AsyncTask<RequestWithId, Void, RequestWithId>() {
            @Override
            protected RequestWithId doInBackground( RequestWithId ... requests ) {
                // Falls back to "{" when the request fails

                RequestWithId result = new RequestWithId( requests[0].id, "{" );

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout( httpParams, REQUEST_TIMEOUT );
                HttpConnectionParams.setSoTimeout( httpParams, REQUEST_TIMEOUT );
                HttpClient httpclient = new DefaultHttpClient( httpParams );

                try {
                    // requests[0] is the single object passed to execute below.
                    HttpResponse response = httpclient.execute( new HttpGet( requests[0].request ) );

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo( out );
                    out.close();

                    // The body replaces the URL in the same object, so id and response travel back
                    // together.
                    result.request = out.toString();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                httpclient.getConnectionManager().shutdown();

                return result;
            }

            @Override
            protected void onPostExecute( RequestWithId result ) {
                // Runs on the main thread and hands the id and the body, or the fallback, to
                // native code.
                onFacebookRequestComplete( result.id, result.request );
            }
        };

        // Bundling the id with the URL lets each of several running tasks report to the right
        // caller.
        RequestWithId req = new RequestWithId( requestId, request );

        task.execute( req );
    }

    //-------------------------------------------------------------------------------------------------------------
    public void publishStreamDialog( final int requestId, final Bundle params ) {
        Application.trace( "FacebookWrapper: publishStreamDialogRequest params = " + params.toString() );

        // Without a current token the request fails at once with ERROR_STRING and no dialog is
        // opened.
        if ( isSessionOpened() ) {
            ShareDialog shareDialog = new ShareDialog( m_activity );
            // If the dialog cannot be shown, the request fails with ERROR_STRING.
            if ( ShareDialog.canShow( ShareLinkContent.class ) ) {
                Application.trace( "FacebookWrapper : caption: " + params.getString( "caption" ) + " - description: " + params.getString( "description" ) + " - name " + params.getString( "name" ) + " - picture: " + params.getString( "picture" ) );
                // Only link, description and picture go into the shared content; caption and name
                // are traced above but not used.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl( Uri.parse( params.getString( "link" ) ) )
                        .setContentDescription( params.getString( "description" ) )
                        .setImageUrl( Uri.parse( params.getString( "picture" ) ) )
                        .build();

                // Registered before the dialog opens so its activity result is routed back here.
                m_activity.addActivityResultCallback( FACEBOOK_SHARE_APP_ID, this );

                shareDialog.registerCallback( m_callbackManager, new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess( Sharer.Result result ) {
                                // Before Android M, a missing post id is treated as a cancel
                                if ( result.getPostId() == null
                                     && Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                                    Application.trace( "FacebookWrapper: publishStreamDialog cancel" );
                                    onFacebookRequestComplete( requestId, CANCEL_STRING );
                                } else {
                                    Application.trace( "FacebookWrapper: publishStreamDialog success" );
                                    onFacebookRequestComplete( requestId, SUCCESS_STRING );
                                }

                            }

                            @Override
                            public void onCancel() {
                                Application.trace( "FacebookWrapper: publishStreamDialog cancel" );
                                onFacebookRequestComplete( requestId, CANCEL_STRING );
                            }

                            @Override
                            public void onError( FacebookException e ) {
                                Application.trace( "FacebookWrapper: publishStreamDialog error = " + e.toString() + Arrays.toString( e.getStackTrace() ) + e.getMessage() );
                                onFacebookRequestComplete( requestId, ERROR_STRING );
                            }
                        }
                );
                shareDialog.show( linkContent );
            } else {
                onFacebookRequestComplete( requestId, ERROR_STRING );
            }
        } else {
            Application.trace( "FacebookWrapper: Session isn't opened!" );
            onFacebookRequestComplete( requestId, ERROR_STRING );
        }

    }

    //-------------------------------------------------------------------------------------------------------------
    public void appRequests( final int requestId, final Bundle params, final String[] recipients ) {
        Application.trace( "FacebookWrapper: appRequests params : " + params.toString() );
        // Same session rule as publishStreamDialog: no token means ERROR_STRING without a dialog.
        if ( isSessionOpened() ) {
            GameRequestDialog gameRequestDialog = new GameRequestDialog( m_activity );
            // The message comes from the message key of params, and the recipients array becomes
            // the request's recipient list.
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage( params.getString( "message" ) )
                    .setRecipients( Arrays.asList( recipients ) )
                    .build();

            // Registered under its own request code before the dialog opens.
            m_activity.addActivityResultCallback( FACEBOOK_REQUEST_APP_ID, this );
            gameRequestDialog.registerCallback( m_callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess( GameRequestDialog.Result result ) {
                            // Success reports only the status; the result's data is not passed on.
                            onFacebookRequestComplete( requestId, SUCCESS_STRING );

                        }

                        @Override
                        public void onCancel() {
                            Application.trace( "FacebookWrapper: appRequests cancel" );
                            onFacebookRequestComplete( requestId, CANCEL_STRING );
                        }

                        @Override
                        public void onError( FacebookException e ) {
                            Application.trace( "FacebookWrapper: appRequests error = " + e.toString() + Arrays.toString( e.getStackTrace() ) + e.getMessage() );
                            onFacebookRequestComplete( requestId, ERROR_STRING );
                        }
                    }
            );
            gameRequestDialog.show( content );

        } else {
            Application.trace( "FacebookWrapper: Session isn't opened!" );
            onFacebookRequestComplete( requestId, ERROR_STRING );

        }

    }

    //-------------------------------------------------------------------------------------------------------------
    public void logout() {
        // Clears the SDK's current login; login also calls it before opening the login screen and
        // after a login error.
        LoginManager.getInstance().logOut();

    }

    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
        Application.trace( " FacebookWrapper : onActivityResult requestCode: " + requestCode + " resultCode:" + resultCode );

        // The registration is removed before the result is handled, so each one serves a single
        // result and every flow registers again before its next screen.
        m_activity.removeActivityResultCallback( requestCode );

        // The callback manager dispatches the result to the FacebookCallback registered by the
        // flow that opened the screen.
        m_callbackManager.onActivityResult( requestCode, resultCode, data );
    }

    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void onStart() {

    }

    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        // Paired with deactivateApp in onPause for app-event logging; the other lifecycle methods
        // do nothing.
        AppEventsLogger.activateApp( m_activity );
    }

    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void onPause() {
        AppEventsLogger.deactivateApp( m_activity );
    }

    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void onRestart() {

    }

    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void onStop() {

    }

    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {

    }

    //-------------------------------------------------------------------------------------------------------------
    private boolean isSessionOpened() {
        // Any current token counts as an open session; whether it has expired is not checked here.
        return AccessToken.getCurrentAccessToken() != null;
    }

    //-------------------------------------------------------------------------------------------------------------
    private String[] getCurrentPermissionsArray() {
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        // The array is sized to the permission set so toArray fills and returns it; a set of two
        // permissions yields a two-element array.
        String[] permissionArray = new String[currentToken.getPermissions().size()];

        return currentToken.getPermissions().toArray( permissionArray );
    }

    //-------------------------------------------------------------------------------------------------------------
    private class RequestWithId {
        /**
         * id is the caller's requestId, carried unchanged to onFacebookRequestComplete.
         */
        public int id;
        /**
         * request holds the URL going in and the response body, or the fallback, coming out.
         */
        public String request;

        //-------------------------------------------------------------------------------------------------------------
        public RequestWithId( int id, String request ) {
            this.id = id;
            this.request = request;
        }
    }

    //-------------------------------------------------------------------------------------------------------------
    public native String getFacebookVersion();

    //-------------------------------------------------------------------------------------------------------------
    public native void onFacebookAuthorizeComplete( String accessToken, String error );

    //-------------------------------------------------------------------------------------------------------------
    public native void onFacebookNewPermissionComplete( int requestId, String[] permissions );

    //-------------------------------------------------------------------------------------------------------------
    public native void onFacebookRequestComplete( int requestId, String response );
}
