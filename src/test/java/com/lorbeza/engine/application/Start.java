package com.lorbeza.engine.application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's Java side as Android would (not part of the suite): Robolectric plays the
 * host and takes GameActivity through its lifecycle, printing the trace. Run it with the README's
 * start command.
 */
@RunWith(HttpClientTestRunner.class)
public class Start
{
    @Test
    public void run()
    {
        // Sends Robolectric's log output to the console so the trace shows.
        ShadowLog.stream = System.out;
        Application.trace("Application: %s, debug %b", RuntimeEnvironment.getApplication().getClass().getName(), Application.isDebug());
        // Goes through every lifecycle step down to destroy, so teardown runs too.
        Robolectric.buildActivity(GameActivity.class).create().start().resume().pause().stop().destroy();
    }
}
