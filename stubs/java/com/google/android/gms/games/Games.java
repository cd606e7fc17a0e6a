/*
 * Stand-in for Google Play games (not available here): leaderboards keep each score submitted
 * and open a plain leaderboard intent.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Games {
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
    /** Each score submitted, as "board=score". */
    public static final List<String> submittedScores = new CopyOnWriteArrayList<>();

    /**
     * Activity and account are ignored.
     */
    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static class LeaderboardsClient {
        /**
         * Every call is kept here, even lower scores, and nothing is sent.
         */
        public void submitScore(String board, long score) {
            submittedScores.add(board + "=" + score);
        }

        public Task<Intent> getLeaderboardIntent(String board) {
            return new Task<>(new Intent(ACTION_VIEW_LEADERBOARD).putExtra("board", board), null);
        }
    }
}
