/*
 * Connects the game to Google Play Games through a GoogleApiClient and passes achievement results
 * back to native code through the callbacks declared in the base class. authenticatePlayer starts
 * a connection on the UI thread. GPSCallback then turns each connection outcome into an auth
 * status and an onAuthentificationComplete call, and opens the Play Services resolution UI when
 * sign-in is needed. The results of those UI activities come back through two request codes
 * registered with the GameActivity in the constructor. Unlocks and step updates are sent only once
 * auth is granted; loads are sent without that check, and a reset posts to a web endpoint from a
 * background AsyncTask. m_authStatus is shared across threads, and after construction it is read
 * and written only under the instance lock.
 */
package com.lorbeza.framework.achievement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.JsonWriter;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.IActivityResultCallback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Play Games implementation of AchievementBase, where every outcome reaches native code through
 * the inherited native callbacks.
 */
public class Achievement extends AchievementBase
{
    /**
     * Hosting activity, used for the Play Services checks, the result-callback registration, and
     * starting the achievements and sign-in screens.
     */
    protected GameActivity m_activity;
    /**
     * Built once in the constructor with the Games API and the games scope; every achievement call
     * goes through this client.
     */
    private GoogleApiClient m_client;
    /**
     * Outcome of the latest sign-in attempt; only authGranted lets updateAchievement send
     * anything.
     */
    private AuthStatus m_authStatus = AuthStatus.authUnknown;
    /**
     * One object serves as both the connection-callbacks listener and the connection-failed
     * listener.
     */
    private GPSCallback m_gpsCallback;
    // Request code sent to the startActivityForResult
    // This code is passed back in the Activity.onActivityResult
    // callback and can be used to determine the source of the result
    static final int RC_RESOLVE                             = 9001;
    /**
     * Used for the sign-in resolution and the auth recovery activities; their results are handled
     * by the first callback registered in the constructor.
     */
    static final int GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE    = 9009;
    /**
     * Used for the achievements screen that showAchievements starts.
     */
    static final int GPACHIEVEMENT_ACTIVITY_INTENT_CODE     = 9010;

    /**
     * Both activity-result handlers are registered before the client is built, so they are in
     * place before any connection attempt can start a resolution.
     */
    public Achievement(GameActivity activity)
    {
        super(activity);
        m_activity = activity;
        m_activity.addActivityResultCallback(
            GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE,
            new IActivityResultCallback()
            {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data)
                {
                    Application.trace("GoogleAchievement onActivityResult. ResultCode : " + resultCode);
                    // RESULT_OK means the user resolved sign-in, and connecting again lets
                    // onConnected grant auth. The connecting/connected check keeps a second
                    // connect from starting while one is already under way.
                    if (resultCode == Activity.RESULT_OK)
                    {
                        if (!m_client.isConnecting() && !m_client.isConnected())
                        {
                            m_client.connect();
                        }
                    }
                    else
                    {
                        // Any other result, for example the user cancelling sign-in, counts as a
                        // rejection and is reported to native code.
                        synchronized(Achievement.this)
                        {
                            m_authStatus = AuthStatus.authRejected;
                        }
                        onAuthentificationComplete(false, "GoogleAchievement Google Play Service sign in failed.");
                    }
                }
            }
        );

        m_activity.addActivityResultCallback(
            GPACHIEVEMENT_ACTIVITY_INTENT_CODE,
            new IActivityResultCallback()
            {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data)
                {
                    Application.trace("GoogleAchievement intent onActivityResult. ResultCode : " + resultCode);

                    // Only the reconnect-required code is acted on; every other result from the
                    // achievements screen is just traced.
                    if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                        // The player disconnected from the game so we need to reconnect them
                        // to the game services.
                        /// For now, sign out.  Better would be to try reconnecting.
                        m_client.disconnect();
                        synchronized(Achievement.this)
                        {
                            // The status returns to unknown rather than rejected, and the client
                            // stays disconnected, so the next authenticatePlayer starts a fresh
                            // connection.
                            m_authStatus = AuthStatus.authUnknown;
                        }
                        onAuthentificationComplete(false, "GoogleAchievement User most likely signed out from the leaderboard or achievement view");
                    }
                }
            }
        );
        // The callback is created before the builder so that the same object can be passed as both
        // listener kinds.
        m_gpsCallback = new GPSCallback(m_activity);
        m_client = new GoogleApiClient.Builder(m_activity).addApi(Games.API)
                                                          .addScope(Games.SCOPE_GAMES)
                                                          .addConnectionCallbacks(m_gpsCallback)
                                                          .addOnConnectionFailedListener(m_gpsCallback)
                                                          .build();
    }

    @Override
    public boolean isAPIAvailable()
    {
        // True only when Play Services reports SUCCESS; any other availability code gives false.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_activity) == ConnectionResult.SUCCESS;
    }

    @Override
    public boolean isConnectedToSystem()
    {
        // Reads the client's live connection state, not m_authStatus.
        return m_client.isConnected();
    }

    @Override
    public void authenticatePlayer()
    {
        // A client that is already connected completes auth at once, on the calling thread, with
        // no new connect.
        if (m_client.isConnected())
        {
            synchronized(Achievement.this)
            {
                m_authStatus = AuthStatus.authGranted;
            }
            Achievement.this.onAuthentificationComplete(true, "");
        }
        else
        {
            Application.trace("GoogleAchievement authenticatePlayer - connecting to google play services.");
            // Otherwise the connect is posted to the UI thread, and the outcome arrives later
            // through GPSCallback rather than from this method.
            Application.runInUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            m_client.connect();
                        }
                        catch(Exception e)
                        {
                            // If connect throws, it is reported like a failed sign-in, so native
                            // code still receives a completion.
                            synchronized(Achievement.this)
                            {
                                m_authStatus = AuthStatus.authRejected;
                            }
                            Application.trace(e.toString() + e.getStackTrace() + e.getMessage());
                            Achievement.this.onAuthentificationComplete(false, e.toString() + e.getStackTrace() + e.getMessage());
                        }
                    }
                }
            );
        }
    }

    @Override
    public void updateAchievement(final String achievementKey, final int currentProgress, final int desiredProgress, final int maxProgress)
    {
        // The lock covers only the status check and the posting of the runnable; the Play Games
        // call itself runs later on the UI thread. Without granted auth the update is dropped and
        // no native callback is made.
        synchronized(Achievement.this)
        {
            if (m_authStatus == AuthStatus.authGranted)
            {
                // Only desired 1 of max 1 unlocks directly; anything else, for example desired 3
                // of max 10, sets steps. currentProgress plays no part in either branch.
                if (desiredProgress == maxProgress && maxProgress == 1)
                {
                    // Unlocking a non incremental achievement is currently done in the main UI Thread
                    Application.runInUiThread(
                        new Runnable()
                        {
                            public void run()
                            {
                                // The result is only traced; native code gets no confirmation of
                                // the unlock.
                                Games.Achievements.unlockImmediate(m_client, achievementKey).setResultCallback(
                                    new ResultCallback<Achievements.UpdateAchievementResult>()
                                    {
                                        @Override
                                        public void onResult(Achievements.UpdateAchievementResult result)
                                        {
                                            int statusCode = result.getStatus().getStatusCode();
                                            Application.trace("GoogleAchievement unlock onAchievementUpdated : " + achievementKey + ", statusCode : " + statusCode);
                                        }
                                    }
                                );
                            }
                        }
                    );
                }
                else
                {
                    // Incremental achievements get their step count set in the main UI Thread
                    Application.runInUiThread(
                        new Runnable()
                        {
                            public void run()
                            {
                                // The step count is set to desiredProgress rather than increased
                                // by it, so sending the same value twice leaves progress where it
                                // was.
                                Games.Achievements.setStepsImmediate(m_client, achievementKey, desiredProgress).setResultCallback(
                                    new ResultCallback<Achievements.UpdateAchievementResult>() 
                                    {
                                        @Override
                                        public void onResult(Achievements.UpdateAchievementResult result)
                                        {
                                            int statusCode = result.getStatus().getStatusCode();
                                            Application.trace("GoogleAchievement increment onAchievementUpdated : " + achievementKey + ", statusCode : " + statusCode);
                                        }
                                    }
                                );
                            }
                        }
                    );
                }
            }
        }
    }

    @Override
    public void loadAchievements()
    {
        // Runs whatever m_authStatus is; passing false asks for data that may come from the cache
        // instead of forcing a reload from the server.
        Application.runInUiThread(
            new Runnable()
            {
                public void run()
                {
                    Games.Achievements.load(m_client, false).setResultCallback(
                        new ResultCallback<Achievements.LoadAchievementsResult>()
                        {
                            @Override
                            public void onResult(Achievements.LoadAchievementsResult result)
                            {
                                // The result carries the load's status; an empty buffer gives
                                // the JSON "[]".
                                String jsonAchievements = writeJsonAchievements(result.getAchievements());
                                Application.trace("GoogleAchievement loadAchievements : " + jsonAchievements);
                                // Success comes from the load status, and the JSON is built and
                                // sent even when the load failed.
                                Achievement.this.onAchievementLoaded(result.getStatus().isSuccess(), jsonAchievements);
                            }
                        }
                    );
                }
            }
        );
    }

    @Override
    public void showAchievements()
    {
        // Does nothing when the client is not connected; the screen's result comes back under the
        // intent request code.
        if (m_client.isConnected())
        {
            m_activity.startActivityForResult(Games.Achievements.getAchievementsIntent(m_client), GPACHIEVEMENT_ACTIVITY_INTENT_CODE);
        }
    }

    @Override
    public void resetAchievements(String requestKey)
    {
        // getCurrentAccountName needs a connected client, so without one the reset fails at once.
        if (isAPIAvailable())
        {
            // When Play Services is unavailable, the method returns without any native callback.
            if (!m_client.isConnected())
            {
                onAchievementUpdated(requestKey, false);
                return;
            }
            String accountName = Games.getCurrentAccountName(m_client);
            // The token fetch and the HTTP call both block, so they run in a background task; the
            // request key travels with it so the native callback can be matched to this request.
            new ResetterTask(m_activity, accountName, requestKey).execute();
        }
    }

    /**
     * Resets the player's achievements through the Games management web endpoint. A run reports
     * once: either a catch in doInBackground sends false, or onPostExecute sends true after mReset
     * has been set.
     */
    private class ResetterTask extends AsyncTask<Void, Void, Void>
    {
        public Context mContext;
        public String mAccountName;
        public String mRequestKey;
        /**
         * Set only as the last step of a completed POST; onPostExecute reads it on the UI thread.
         */
        private boolean mReset = false;
        public ResetterTask(Context con, String name, String requestKey)
        {
            mContext = con;
            mAccountName = name;
            mRequestKey = requestKey;
        }
        
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Blocking fetch of an access token for the profile and games scopes, which is why
                // it sits in doInBackground.
                String accesstoken = GoogleAuthUtil.getToken(mContext, mAccountName,
                        "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/games");
                HttpClient client = new DefaultHttpClient();
                // The token travels in the query string, and the POST has no body.
                HttpPost post = new HttpPost(
                        "https://www.googleapis.com/games/v1management/achievements/reset?"
                        + "access_token=" + accesstoken);
                HttpResponse response = client.execute(post);
                // The response body is only traced; mReset is set for any response that comes
                // back, whatever its HTTP status.
                Application.trace("Reset achievements done. Response : " + inputStreamToString(response.getEntity().getContent()));
                // Releases this client's connections; each run builds its own client.
                client.getConnectionManager().shutdown();
                mReset = true;
            }
            catch (GooglePlayServicesAvailabilityException playEx)
            {
                // Each failure path reports the reset as failed to the native side right away,
                // while the recovery UI or dialog is being started; the dialog is shown on the UI
                // thread.
                Application.runInUiThread(new Runnable() {
                    public void run() {
                        GooglePlayServicesUtil.getErrorDialog(
                            playEx.getConnectionStatusCode(),
                            m_activity,
                            GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE).show();
                    }
                });
                onAchievementUpdated(mRequestKey, false);
            }
            catch (UserRecoverableAuthException userAuthEx)
            {
                // Start the user recoverable action using the intent returned by
                // getIntent()

                m_activity.startActivityForResult(
                    userAuthEx.getIntent(),
                    GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE);
                // The recovery activity returns under the auth request code, so consent there
                // reconnects the client rather than retrying the reset.
                onAchievementUpdated(mRequestKey, false);
            }
            catch (IOException | GoogleAuthException transientEx)
            {
                // Network errors and other auth errors are reported as a failed reset, with no UI
                // shown.
                onAchievementUpdated(mRequestKey, false);
            }
            catch (Exception unknownEx)
            {
                onAchievementUpdated(mRequestKey, false);
            }
            return null;
        }

        /**
         * Lines are joined with no separators, so a multi-line body comes out as one line. On a
         * read error the text read so far is kept.
         */
        private StringBuilder inputStreamToString(InputStream is)
        {
            String line = "";
            StringBuilder total = new StringBuilder();

            // Wrap a BufferedReader around the InputStream
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            // Read response until the end
            try
            {
                while ((line = rd.readLine()) != null)
                {
                  total.append(line);
                }
            } 
            catch (IOException e)
            {
                Application.trace("Failed to read response: " + e.getMessage(), e);
            }

            // Return full string
            return total;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // This runs on the UI thread after doInBackground returns; the failure paths above
            // have already reported, so only a done reset is reported here.
            if (mReset)
            {
                onAchievementUpdated(mRequestKey, true);
            }
        }
    }

    /**
     * Writes one JSON object per achievement with id, title, description, isIncremental,
     * currentSteps, totalSteps, isHidden and isUnlocked. For example, a locked standard
     * achievement gives isIncremental false, 1 of 1 steps and isUnlocked false, so native code
     * must check isUnlocked rather than the step counts.
     */
    private String writeJsonAchievements(AchievementBuffer achievementBuffer)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            // The charset is given by name, which is why UnsupportedEncodingException has its own
            // catch.
            JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
            jsonWriter.beginArray();
            for (int i = 0; i < achievementBuffer.getCount(); ++i)
            {
                com.google.android.gms.games.achievement.Achievement achievement = achievementBuffer.get(i);
                jsonWriter.beginObject();
                jsonWriter.name("id").value(achievement.getAchievementId());
                jsonWriter.name("title").value(achievement.getName());
                jsonWriter.name("description").value(achievement.getDescription());
                int achievementType = achievement.getType();
                jsonWriter.name("isIncremental").value(achievementType == com.google.android.gms.games.achievement.Achievement.TYPE_INCREMENTAL);
                // These defaults of 1 make a standard achievement look like a one-step achievement
                // in the step fields.
                int currentSteps = 1, totalSteps = 1;
                if (achievementType == com.google.android.gms.games.achievement.Achievement.TYPE_INCREMENTAL)
                {
                    currentSteps = achievement.getCurrentSteps();
                    totalSteps = achievement.getTotalSteps();
                }
                jsonWriter.name("currentSteps").value(currentSteps);
                jsonWriter.name("totalSteps").value(totalSteps);

                int achievementState = achievement.getState();
                // Hidden and unlocked both come from the same state value, so at most one of them
                // is true.
                jsonWriter.name("isHidden").value(achievementState == com.google.android.gms.games.achievement.Achievement.STATE_HIDDEN);
                jsonWriter.name("isUnlocked").value(achievementState == com.google.android.gms.games.achievement.Achievement.STATE_UNLOCKED);
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            // Closing the writer flushes its buffered characters into out; without this, toString
            // could return an empty or partial string.
            jsonWriter.close();
            achievementBuffer.close();
        }
        catch(UnsupportedEncodingException e)
        {
            Application.trace("GoogleAchievement writeJsonAchievements UnsupportedEncodingException. Error : " + e.getMessage());
        }
        catch (IOException e)
        {
            Application.trace("GoogleAchievement writeJsonAchievements IOException. Error : " + e.getMessage());
        }
        // Decodes the bytes with the platform default charset; after a caught exception, only what
        // had already reached out is returned.
        return out.toString();
    }
            
    /**
     * Turns client connection events into m_authStatus changes and native completion calls.
     */
    private class GPSCallback implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
    {
        /**
         * Activity that hosts the resolution UI started from onConnectionFailed.
         */
        private Activity m_activity;
        public GPSCallback(Activity activity)
        {
            m_activity = activity;
        }

        // GoogleApiClient.ConnectionCallbacks
        @Override
        public void onConnected(Bundle connectionHint)
        {
            Application.trace("GoogleApiClient onConnected");
            synchronized(Achievement.this)
            {
                // Reached both after a direct connect and after the reconnect that follows a
                // successful resolution.
                m_authStatus = AuthStatus.authGranted;
            }
            Achievement.this.onAuthentificationComplete(true, "");
        }

        @Override
        public void onConnectionSuspended(int cause)
        {
            String causeString = "unknown.";
            // Maps the cause for the message: CAUSE_NETWORK_LOST gives "network lost.", and any
            // code other than the two checked keeps "unknown.".
            if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST)
            {
                causeString = "network lost.";
            }
            else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED)
            {
                causeString = "service disconnected.";
            }
            Application.trace("GoogleApiClient onConnectionSuspended, cause : " + causeString);
            synchronized(Achievement.this)
            {
                // A suspension counts as a rejection, so updateAchievement drops updates until a
                // later connect grants auth again.
                m_authStatus = AuthStatus.authRejected;
            }
            Achievement.this.onAuthentificationComplete(false, "GoogleApiClient onConnectionSuspended, cause : " + causeString);
        }

        //GoogleApiClient.OnConnectionFailedListener
        @Override
        public void onConnectionFailed(ConnectionResult result)
        {
            Application.trace("GoogleApiClient onConnectionFailed : " + result.toString() + " Error Code : " + result.getErrorCode());
            // Only these two error codes get a resolution; every other code goes straight to
            // rejection.
            if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED || 
                result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED)
            {
                try
                {
                    // Sign-in and resolution failures open the Play Services resolution UI. Its
                    // result comes back under the auth request code, and the callback registered
                    // in the constructor reconnects on RESULT_OK. No completion callback is sent
                    // from here, unless starting the resolution throws: then auth is rejected.
                    result.startResolutionForResult(m_activity, GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE);
                }
                catch (IntentSender.SendIntentException e)
                {
                    Application.trace("GoogleApiClient startResolutionForResult : " + e.toString());
                    synchronized(Achievement.this)
                    {
                        m_authStatus = AuthStatus.authRejected;
                    }
                    Achievement.this.onAuthentificationComplete(false, "GoogleApiClient startResolutionForResult : " + e.toString());
                }
            }
            else
            {
                synchronized(Achievement.this)
                {
                    m_authStatus = AuthStatus.authRejected;
                }
                Achievement.this.onAuthentificationComplete(false, "GoogleApiClient onConnectionFailed : " + result.toString());
            }
        }
    }

    /**
     * Unknown before any attempt or after a reconnect-required sign-out, granted after a
     * connection, and rejected after a failure, a cancelled sign-in or a suspension.
     */
    private enum AuthStatus
    {
        authUnknown,
        authGranted,
        authRejected
    }
}
