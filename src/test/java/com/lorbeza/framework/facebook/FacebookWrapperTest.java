/*
 * Tests FacebookWrapper's login, permission, Graph request and dialog flows under Robolectric. A
 * shadow records each engine callback as a string, and the tests compare those strings. nextScreen
 * runs the main looper until the activity has started a screen for a result and takes it. answer
 * feeds a result code and intent back through the activity, then idles so the resulting callback
 * is recorded. setUp logs out of LoginManager first so that no token from an earlier test carries
 * over.
 */
package com.lorbeza.framework.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.lorbeza.MainLooper.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lorbeza.HttpClientTestRunner;
import com.lorbeza.MainLooper;
import com.lorbeza.engine.application.GameActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(HttpClientTestRunner.class)
@Config(shadows = FacebookWrapperTest.ShadowFacebookWrapper.class)
public class FacebookWrapperTest
{
    @Implements(FacebookWrapper.class)
    public static class ShadowFacebookWrapper
    {
        /**
         * Synchronized because executeRequest replies can be added off the test thread while the
         * test polls the list's size.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        /**
         * Supplies a fixed API version path segment in place of the wrapper's own.
         */
        @Implementation
        protected String getFacebookVersion() { return "/v2.5/"; }

        @Implementation
        protected void onFacebookAuthorizeComplete(String token, String error) { calls.add("auth:" + token + ":" + error); }

        @Implementation
        protected void onFacebookNewPermissionComplete(int requestId, String[] permissions)
        {
            // Sorts a copy, which leaves the wrapper's array untouched and makes the order of the
            // reported permissions irrelevant to the comparison.
            String[] sorted = permissions.clone();
            Arrays.sort(sorted);
            calls.add("permissions:" + requestId + ":" + Arrays.toString(sorted));
        }

        @Implementation
        protected void onFacebookRequestComplete(int requestId, String response) { calls.add("request:" + requestId + ":" + response); }
    }

    private GameActivity m_activity;
    private FacebookWrapper m_wrapper;

    @Before
    public void setUp()
    {
        ShadowFacebookWrapper.calls.clear();
        LoginManager.getInstance().logOut();
        m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        m_wrapper = new FacebookWrapper("app-1", m_activity);
    }

    private ShadowActivity.IntentForResult nextScreen()
    {
        // Runs the looper until a started-for-result activity is pending, then removes it so the
        // next call waits for a new one.
        MainLooper.idleUntil(() -> shadowOf(m_activity).peekNextStartedActivityForResult() != null);
        return shadowOf(m_activity).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent data)
    {
        shadowOf(m_activity).receiveResult(screen.intent, resultCode, data);
        // Idling after the result lets the callback it triggers be recorded before the caller
        // asserts.
        idle();
    }

    @Test
    public void loginPermissionsAndLogout()
    {
        m_wrapper.login(new String[] {"public_profile"});
        ShadowActivity.IntentForResult screen = nextScreen();
        // The login screen carries LoginManager's request code, which routes its result back to
        // the login flow.
        assertEquals(LoginManager.REQUEST_CODE, screen.requestCode);
        answer(screen, Activity.RESULT_OK, null);
        String token = AccessToken.getCurrentAccessToken().getToken();
        // The callback carries the token that is current after the OK result, with the success
        // marker in the error slot.
        assertEquals("[auth:" + token + ":success_callback]", ShadowFacebookWrapper.calls.toString());

        // The held token fails its check against the Graph API here, so the login screen opens again.
        m_wrapper.login(new String[] {"public_profile"});
        answer(nextScreen(), Activity.RESULT_CANCELED, null);
        // A cancelled login reports an empty token and the cancel marker as the second entry.
        assertEquals("auth::cancel_callback", ShadowFacebookWrapper.calls.get(1));

        // A token holding only public_profile gives newPermissions a session to extend.
        AccessToken.setCurrentAccessToken(new AccessToken("t", new HashSet<String>(Arrays.asList("public_profile"))));
        m_wrapper.newPermissions(7, new String[] {"publish_actions"}, false);
        answer(nextScreen(), Activity.RESULT_OK, null);
        // Reports the request id and every permission held afterwards, old and new, in the
        // shadow's sorted order.
        assertEquals("permissions:7:[public_profile, publish_actions]", ShadowFacebookWrapper.calls.get(2));

        m_wrapper.logout();
        // After logout no access token is current.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void executeRequestReturnsTheBodyOrAnOpenBrace() throws Exception
    {
        // Port 0 lets the OS choose a free port; the /me handler answers 200 with a small JSON
        // body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/me", exchange -> {
            byte[] body = "{\"id\":\"42\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int closedPort;
        // Opening and then closing a socket leaves a port with no listener, so a request to it
        // fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Takes the connection but never answers, until the read times out after 30 seconds.
        ServerSocket stalled = new ServerSocket(0);
        try {
            m_wrapper.executeRequest(3, "http://127.0.0.1:" + server.getAddress().getPort() + "/me");
            m_wrapper.executeRequest(4, "http://127.0.0.1:" + closedPort + "/me");
            // Waits for the first two replies before starting the stalled request, which fixes
            // their order in the list.
            MainLooper.idleUntil(() -> ShadowFacebookWrapper.calls.size() == 2);
            m_wrapper.executeRequest(5, "http://127.0.0.1:" + stalled.getLocalPort() + "/me");
            // Polls for at most 400 × 100 ms, which is 40 seconds and covers the 30-second read
            // timeout; idle delivers any reply posted to the looper.
            for (int i = 0; i < 400 && ShadowFacebookWrapper.calls.size() < 3; ++i) {
                Thread.sleep(100);
                idle();
            }
        } finally {
            server.stop(0);
            stalled.close();
        }
        // A successful request passes its body, while a refused connection and a timed-out read
        // both pass a single open brace.
        assertEquals("[request:3:{\"id\":\"42\"}, request:4:{, request:5:{]", ShadowFacebookWrapper.calls.toString());
    }

    @Test
    public void dialogsReportTheirOutcomeOrAnErrorWithoutSession()
    {
        Bundle share = new Bundle();
        share.putString("link", "http://127.0.0.1/game");
        share.putString("picture", "http://127.0.0.1/icon.png");
        Bundle request = new Bundle();
        request.putString("message", "Play with me");

        // No access token is current yet, so both dialogs report error_callback, and their asserts
        // run without any screen being answered.
        m_wrapper.publishStreamDialog(1, share);
        m_wrapper.appRequests(2, request, new String[] {"friend"});
        assertEquals("[request:1:error_callback, request:2:error_callback]", ShadowFacebookWrapper.calls.toString());

        AccessToken.setCurrentAccessToken(new AccessToken("t", new HashSet<String>()));
        m_wrapper.publishStreamDialog(5, share);
        // An OK result that carries a postId counts as success.
        answer(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
        m_wrapper.appRequests(6, request, new String[] {"friend"});
        answer(nextScreen(), Activity.RESULT_CANCELED, null);
        m_wrapper.appRequests(8, request, new String[] {"friend"});
        // An error extra turns an OK result into error_callback.
        answer(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        // subList(2, 5) skips the two error entries from the calls made without a session.
        assertEquals("[request:5:success_callback, request:6:cancel_callback, request:8:error_callback]",
                ShadowFacebookWrapper.calls.subList(2, 5).toString());
    }
}
