/*
 * Stand-in for Google Play services (a sign-in and games service that no reachable registry
 * serves): only the members this project calls, answering on the main looper as the SDK would.
 */
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {
    private final List<Achievement> m_achievements;

    AchievementBuffer(List<Achievement> achievements) {
        m_achievements = achievements;
    }

    public int getCount() { return m_achievements.size(); }

    public Achievement get(int index) { return m_achievements.get(index); }

    /**
     * Empty here. Play Games frees the buffer's data.
     */
    public void close() { }
}
