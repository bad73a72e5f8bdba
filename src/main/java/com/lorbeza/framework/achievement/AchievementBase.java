/*
 * Declares the achievement operations that a store-specific subclass implements, plus three native
 * methods through which that subclass reports authentication, update and load results to native
 * code.
 */
package com.lorbeza.framework.achievement;

import com.lorbeza.engine.application.GameActivity;

public abstract class AchievementBase
{
    protected GameActivity m_activity;

    public AchievementBase(GameActivity activity)
    {
        m_activity = activity;
    }

    public abstract boolean isAPIAvailable();
    public abstract boolean isConnectedToSystem();
    public abstract void authenticatePlayer();
    public abstract void updateAchievement(final String achievementKey, final int currentProgress, final int desiredProgress, final int maxProgress);
    public abstract void loadAchievements();
    public abstract void showAchievements();
    public abstract void resetAchievements(String requestKey);
    /**
     * Declared native, so the body lives in a loaded native library.
     */
    public native void onAuthentificationComplete(boolean authResult, String error);
    public native void onAchievementUpdated(String requestKey, boolean success);
    public native void onAchievementLoaded(boolean success, String data);
}
