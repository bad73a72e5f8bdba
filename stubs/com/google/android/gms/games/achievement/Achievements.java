/*
 * Stand-in for Google Play services (a sign-in and games service that no reachable registry
 * serves): only the members this project calls, answering on the main looper as the SDK would.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps, per achievement id, what it was told: unlocked, or its steps set. */
public class Achievements {
    /**
     * Records achievement changes in memory by id and answers each call at once with a zero
     * status, without reaching the games service.
     */
    private static final String TAG = "GooglePlayServices";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final Map<String, Achievement> m_achievements = new LinkedHashMap<String, Achievement>();

    public interface UpdateAchievementResult {
        Status getStatus();
    }

    public interface LoadAchievementsResult {
        Status getStatus();

        AchievementBuffer getAchievements();
    }

    private synchronized Achievement get(String id) {
        Achievement achievement = m_achievements.get(id);
        if (achievement == null) {
            achievement = new Achievement(id);
            m_achievements.put(id, achievement);
        }
        return achievement;
    }

    private static PendingResult<UpdateAchievementResult> updated() {
        final Status status = new Status(0);
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            public Status getStatus() { return status; }
        });
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        Log.d(TAG, "unlockImmediate: " + id);
        Achievement achievement = get(id);
        achievement.m_state = Achievement.STATE_UNLOCKED;
        return updated();
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        Log.d(TAG, "setStepsImmediate: " + id + " " + numSteps);
        Achievement achievement = get(id);
        achievement.m_type = Achievement.TYPE_INCREMENTAL;
        achievement.m_state = Achievement.STATE_REVEALED;
        achievement.m_currentSteps = numSteps;
        achievement.m_totalSteps = Math.max(achievement.m_totalSteps, numSteps);
        return updated();
    }

    /**
     * Lists only ids already unlocked or stepped here, while the games service lists every
     * achievement the game defines.
     */
    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        Log.d(TAG, "load");
        final AchievementBuffer buffer = new AchievementBuffer(new ArrayList<Achievement>(m_achievements.values()));
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            public Status getStatus() { return new Status(0); }
            public AchievementBuffer getAchievements() { return buffer; }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }
}
