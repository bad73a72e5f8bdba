/*
 * Keeps the base wrapper's no-op behavior, constructed with the implemented flag set to false.
 */
package com.lorbeza.framework.china;

import com.lorbeza.engine.application.GameActivity;

public class ChinaWrapper extends BaseChinaWrapper {
    // Application
    protected GameActivity m_activity;

    public ChinaWrapper( GameActivity activity )
    {
        super(activity, false);
    }
}
