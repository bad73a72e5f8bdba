/*
 * Checks that ChinaWrapper does nothing: it reports itself as not implemented under a fixed name.
 * Its login, purchase and logout calls start no activity on the GameActivity it was given.
 */
package com.lorbeza.framework.china;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.lorbeza.engine.application.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;

@RunWith(HttpClientTestRunner.class)
public class ChinaWrapperTest
{
    @Test
    public void reportsItselfNotImplementedAndDoesNothing()
    {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ChinaWrapper wrapper = new ChinaWrapper(activity);
        assertFalse(wrapper.isImplemented());
        assertEquals("ChinaWrapper not implemented", wrapper.getName());
        wrapper.login();
        wrapper.buyProduct("gems", 99, 7);
        wrapper.logout();
        // A null next started activity shows that none of the three calls launched a screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
