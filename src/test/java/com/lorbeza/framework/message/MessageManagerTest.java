/*
 * Tests MessageManager's SMS and email composers against Robolectric's shadow package manager.
 * install registers a fake activity with an intent filter, and each test reads the launched intent
 * back from the shadow activity. The SMS test builds a new manager after installing the app, so
 * that manager's check sees the app.
 */
package com.lorbeza.framework.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorbeza.engine.application.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;

@RunWith(HttpClientTestRunner.class)
public class MessageManagerTest
{
    private GameActivity m_activity;

    @Before
    public void setUp()
    {
        m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** The host's part: an installed app whose activity takes intents of this filter. */
    private void install(String name, IntentFilter filter)
    {
        ComponentName component = new ComponentName("com.example.messages", name);
        // Adds the activity only if it is absent, then attaches the filter that intents will be
        // matched against.
        shadowOf(m_activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(m_activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void smsComposerOpensOnlyWithAnSmsApp()
    {
        MessageManager none = new MessageManager(m_activity);
        assertFalse(none.isSmsCapable());
        // With no SMS app installed, the composer starts nothing.
        none.showSMSComposer(new String[] {"555-1"}, "hi");
        assertNull(shadowOf(m_activity).getNextStartedActivity());

        IntentFilter smsApp = new IntentFilter(Intent.ACTION_SENDTO);
        smsApp.addDataScheme("smsto");
        install("Sms", smsApp);
        MessageManager manager = new MessageManager(m_activity);
        assertTrue(manager.isSmsCapable());
        manager.showSMSComposer(new String[] {"555-1", "555-2"}, "Join me");
        Intent sms = shadowOf(m_activity).getNextStartedActivity();
        // Recipients are joined with semicolons after the smsto scheme, and the message goes in
        // the sms_body extra.
        assertEquals("smsto:555-1;555-2", sms.getDataString());
        assertEquals("Join me", sms.getStringExtra("sms_body"));
    }

    @Test
    public void emailComposerSendsHtmlWhenAnAppHandlesIt()
    {
        install("Email", IntentFilter.create(Intent.ACTION_SEND, "text/html"));
        MessageManager manager = new MessageManager(m_activity);
        // Only a text/html handler is installed, so HTML mail is available and plain mail is not.
        assertTrue(manager.isEmailCapable(true));
        assertFalse(manager.isEmailCapable(false));

        manager.showEmailComposer(new String[] {"a@example.com"}, "Score", "plain", false);
        // Plain text has no handler, so nothing starts.
        assertNull(shadowOf(m_activity).getNextStartedActivity());
        manager.showEmailComposer(new String[] {"a@example.com"}, "Score", "<b>42</b>", true);
        Intent email = shadowOf(m_activity).getNextStartedActivity();
        assertEquals("text/html", email.getType());
        assertArrayEquals(new String[] {"a@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Score", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text extra reads as 42 with the bold tags gone; it is compared after trimming.
        assertEquals("42", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
    }
}
