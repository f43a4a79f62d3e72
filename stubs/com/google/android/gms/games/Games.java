// Stand-in for Google Play Games: keeps leaderboard scores and achievement steps sent while the client is
// connected (readable by tests through score/steps; steps only go up, as the real ones); refuses them, like the
// real one, when it is not.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.Map;

public class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private static final Map<String, Long> scores = new HashMap<>();
    private static final Map<String, Integer> steps = new HashMap<>();

    public static synchronized Long score(String leaderboardId) {
        return scores.get(leaderboardId);
    }

    public static synchronized Integer steps(String achievementId) {
        return steps.get(achievementId);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    public static class Achievements {
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public static void setSteps(GoogleApiClient client, String id, int numSteps) {
            checkConnected(client);
            synchronized (Games.class) {
                steps.merge(id, numSteps, Math::max);
            }
        }
    }

    public static class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
            synchronized (Games.class) {
                scores.put(leaderboardId, score);
            }
        }
    }
}
