/*
 * Connects the game to Google Play Games sign-in and leaderboards. SetActivity must run first: it
 * stores the Activity, builds the sign-in client and calls OnResume, which caches the Play
 * services status and tries a silent sign-in. Uploads and leaderboard opening check that cached
 * status and read the last signed-in account, then either act at once or wait. Only SocialRankOpen
 * starts an interactive sign-in. Its outcome arrives through onActivityResult, so the host must
 * forward activity results here.
 */
package com.ralvivo.sdk_module_socialgp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.ralvivo.sdk_module_core.IContext;
import com.ralvivo.sdk_module_core.IGameActivity;
import com.ralvivo.sdk_module_core.social.ISocial;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Play Games sign-in and leaderboards. A score that cannot be sent yet is kept in maxScore, with
 * its own board in scoreBoard, and a board that cannot be opened yet in board; both are retried
 * after a sign-in started by SocialRankOpen succeeds.
 */
public class SocialGPlay implements IContext, ISocial {
    public static final String TAG = SocialGPlay.class.getSimpleName();

    /**
     * Request codes that tell this class's activity results apart; onActivityResult handles only
     * RC_SIGN_IN.
     */
    private static final int RC_SIGN_IN = 6872;
    private static final int RC_LEADERBOARD_UI = 9004;
    private static final int RC_ERROR_UI = 9005;

    private Activity ctx;
    private GoogleSignInClient mGoogleSignInClient;

    private int maxScore = 0;
    private String scoreBoard = "";
    private String board = "";

    /**
     * Cached by OnResume and read by checkServer, so it changes only when OnResume runs again.
     */
    private int playServicesCode;

    public SocialGPlay() {
    }

    @Override
    public void SetActivity(IGameActivity activity) {
        ctx  = activity.GetCtx();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();

        mGoogleSignInClient = GoogleSignIn.getClient(ctx, gso);
        OnResume();
    }

    public void OnResume() {
        // Refreshed each time OnResume runs, so an install or update of Play services made in the
        // meantime is seen.
        playServicesCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
        signInSilently();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e(TAG, "onActivityResult");
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {

                // The account is read from the last signed-in one rather than from the result, and
                // a retry runs only if that account is present.
                GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(ctx);

                if(signedInAccount != null){
                    // retry the upload / leaderboard request that triggered the sign-in
                    if(maxScore>0) {
                        SocialRankUpload(scoreBoard,maxScore);
                    }
                    if(!board.isEmpty()){
                        SocialRankOpen(board);
                    }
                }
            } else {
                String message = result.getStatus().getStatusMessage();
                Log.w(TAG, "signInResult:failed code=  " + result.getStatus().getStatusCode() + "  " + message);
            }
        }
    }

    @Override
    public void SocialRankUpload(String board, int maxScore) {
        // Stored before any check so that a failed or deferred upload can be retried after
        // sign-in.
        this.maxScore = maxScore;
        this.scoreBoard = board;

        if(!checkServer()){
            return ;
        }

        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(ctx);
        if (signedInAccount == null) {
            return ;
        }

        try {
            Games.getLeaderboardsClient(ctx, signedInAccount )
                    .submitScore(board, maxScore);
        }catch (Exception e){e.printStackTrace();}
        // Cleared after the submit attempt, even if it threw, so onActivityResult does not send it
        // again.
        this.maxScore = 0;
    }

    @Override
    public boolean SocialRankOpen(String board) {
        if(!checkServer()){
            return false;
        }

        // Set only after the services check passes; it is kept while a sign-in is pending and
        // cleared once the leaderboard intent is requested.
        this.board = board;

        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(ctx);

        if (signedInAccount == null) {
            // With no account, interactive sign-in starts and the method returns false;
            // onActivityResult reopens the board on success.
            ctx.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        } else {
            Games.getLeaderboardsClient(ctx, signedInAccount )
                    .getLeaderboardIntent(board)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            ctx.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });

            this.board = "";
            // Returns true as soon as the intent is requested; the leaderboard screen opens later,
            // and only if that request succeeds.
            return true;
        }
        return false;
    }

    public void signInSilently() {
        // The listener is tied to the activity and only logs the outcome; later calls read the
        // account through getLastSignedInAccount.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(ctx, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "signInSilently(): success");
                } else {
                    Log.d(TAG, "signInSilently(): failure", task.getException());
                }
            }
        });
    }

    private boolean checkServer(){
        Log.d(TAG, "checkServer " + playServicesCode);
        // Only these three statuses block and show the error dialog; any other code, success
        // included, lets the caller go on.
        if (playServicesCode == ConnectionResult.SERVICE_MISSING
                || playServicesCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || playServicesCode == ConnectionResult.SERVICE_DISABLED) {
            GoogleApiAvailability.getInstance().getErrorDialog(ctx, playServicesCode,
                    RC_ERROR_UI).show();
            return false;
        }
        return true;
    }
    @Override
    public void OnAppCreate(Application app)
    {

    }
    @Override
    public void OnSplashClose(){}
}
