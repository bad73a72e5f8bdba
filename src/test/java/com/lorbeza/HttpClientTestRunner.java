package com.lorbeza;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every Robolectric test: Robolectric with the app's own Apache HttpClient ahead
 * of the few old org.apache.http classes that the Android platform jar keeps, as an app that
 * bundles the client has them. Every test uses it, so that no sandbox without it is shared.
 */
public class HttpClientTestRunner extends RobolectricTestRunner
{
    public HttpClientTestRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
    {
        // Starts from the default per-method configuration; classes under org.apache.http are then
        // left to the ordinary class loader rather than Robolectric's instrumenting one, so they
        // come from the test classpath.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }
}
