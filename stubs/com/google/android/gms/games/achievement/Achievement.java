/*
 * Stand-in for Google Play services (a sign-in and games service that no reachable registry
 * serves): only the members this project calls, answering on the main looper as the SDK would.
 */
package com.google.android.gms.games.achievement;

/** One achievement as the stand-in was told of it; it knows no name or description. */
public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    final String m_id;
    int m_type = TYPE_STANDARD;
    int m_state = STATE_HIDDEN;
    int m_currentSteps;
    int m_totalSteps;

    Achievement(String id) {
        m_id = id;
    }

    public String getAchievementId() { return m_id; }

    /**
     * Gives null in this stub, unlike Play Games, which returns the name.
     */
    public String getName() { return null; }

    public String getDescription() { return null; }

    public int getType() { return m_type; }

    public int getState() { return m_state; }

    public int getCurrentSteps() { return m_currentSteps; }

    public int getTotalSteps() { return m_totalSteps; }
}
