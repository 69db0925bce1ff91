/*
 * Gives each screen shared account state and helpers. onCreate builds the sign-in client and the
 * Retrofit instance, onResume either restores a remembered login by silent sign-in or reports a
 * disconnect, and setSignedInAccount keeps the four Play Games clients in step with
 * signedInAccount. The score methods read the Scores object from PistiApplication, change it,
 * write it back, and only then reach Play Games, guarded by isSignedIn, so the clients are used
 * only while an account is set. The static helpers need only a Context and are called without an
 * instance.
 */
package com.game.pisti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.game.pisti.components.PistiAlertDialog;
import com.game.pisti.model.Scores;
import com.game.pisti.utils.ProfileInfoSharedPreferences;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the menu and game screens: the avatars, level names and toasts, the profile points, wins
 * and losses, Google Play Games sign-in with its clients, the users database and the rank server.
 * A resume that finds no signed-in account calls onConnected or onDisconnected, so subclasses can show
 * the player's name.
 */
public abstract class BaseGameActivity extends Activity {

    public static final String TAG = "BaseGameActivity";
    /**
     * Request code that links startSignIn to the check in onActivityResult; a subclass handling
     * the same result must test this constant too.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * avatarNames[i] is the computer player's name for avatarIds[i].
     */
    public static int[] avatarIds = new int[]{R.drawable.black_man, R.drawable.blonde_girl, R.drawable.blonde_man,
            R.drawable.brunette_girl, R.drawable.latin_man, R.drawable.latin_woman, R.drawable.middle_aged_man,
            R.drawable.old_man, R.drawable.old_man2, R.drawable.slant_eyed_man, R.drawable.slant_eyed_woman,
            R.drawable.young_man};
    /**
     * Both avatar arrays have twelve entries, so an index valid in one is valid in the other.
     */
    public static String[] avatarNames = new String[]{"Mert", "Elif", "Emre", "Zeynep", "Kerem", "Defne",
            "Ahmet", "Hasan", "Mehmet", "Kaan", "Ayşe", "Burak"};
    /**
     * Twelve rank names, one for each row of ScoreConstants.levelPoints; setLevel maps level n to
     * index n - 1.
     */
    private static final int[] levelNames = new int[]{R.string.er, R.string.assubay, R.string.subay, R.string.yuzbasi,
            R.string.binbasi, R.string.yarbay, R.string.albay, R.string.tuggeneral, R.string.tumgeneral,
            R.string.korgeneral, R.string.orgeneral, R.string.maresal};
    /**
     * Seven bonus achievements, all revealed together by revealBonusAchievements.
     */
    private static final int[] bonusAchievementIds = new int[]{R.string.bonus_10_id, R.string.bonus_100_id,
            R.string.bonus_500_id, R.string.bonus_1000_id, R.string.bonus_5000_id, R.string.bonus_10000,
            R.string.bonus_50000};

    protected LinearLayout rootLL;
    protected int status;
    protected long localRank;
    /**
     * True only between onResume and onPause, so subclasses can tell whether the screen is in the
     * foreground.
     */
    protected boolean isResumed = false;

    protected MaxRewardedAd rewardedAd;
    /**
     * The four clients are null while no account is set; setSignedInAccount creates or clears them
     * together.
     */
    protected PlayersClient playersClient;
    protected LeaderboardsClient leaderboardsClient;
    protected AchievementsClient achievementsClient;
    protected EventsClient eventsClient;
    /**
     * Null until initializeFireBaseStore is called.
     */
    protected DatabaseReference usersReference;
    /**
     * Stays null if the rank_server_url string is missing or not a valid base URL, since onCreate
     * catches that failure.
     */
    protected Retrofit retrofit;

    private GoogleSignInClient googleSignInClient;
    /**
     * The account behind the clients; isSignedIn only tests it for null.
     */
    private GoogleSignInAccount signedInAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because onResume and startSignIn both use it, and both run after onCreate.
        googleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        try {
            // The rank server's address is a setting: the string resource rank_server_url.
            String baseUrl = getString(getResources().getIdentifier("rank_server_url", "string", getPackageName()));
            // The callback executor delivers Retrofit results on the main thread, so callbacks can
            // touch views directly.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(ContextCompat.getMainExecutor(this))
                    .build();
        } catch (Exception e) {
            // A failure leaves retrofit null but still lets the screen open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set first, so onDisconnected, called synchronously below, already sees the screen as
        // resumed.
        isResumed = true;
        // An account kept from an earlier resume skips the whole check, so onConnected is not
        // called again on each resume.
        if (!isSignedIn()) {
            // The stored login flag chooses between a silent sign-in, which ends later in
            // onConnected or onDisconnected, and an immediate onDisconnected.
            if (ProfileInfoSharedPreferences.isLogin(this)) {
                signInSilently();
            } else {
                onDisconnected();
            }
        }
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    /**
     * The sign-in screen answers in onActivityResult with request code 9001. The clients are
     * created here, before the subclass handles the same result and calls onConnected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed sign-in leaves the account and clients as they were.
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The task is read without waiting; an unfinished or failed task is ignored here.
            if (task.isSuccessful()) {
                setSignedInAccount(task.getResult());
            }
        }
    }

    /**
     * Empty hooks that subclasses override to react when the account is set or lost.
     */
    public void onConnected(GoogleSignInAccount account) {
    }

    public void onDisconnected() {
    }

    public void startSignIn() {
        // The result comes back through onActivityResult with RC_SIGN_IN.
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    private void signInSilently() {
        // Passing this activity ties the listener to its lifecycle, so it is dropped if the
        // activity stops before the task ends.
        googleSignInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    // The account is set before onConnected, so an override can already use the
                    // clients.
                    setSignedInAccount(task.getResult());
                    onConnected(task.getResult());
                } else {
                    Log.d(TAG, "signInSilently(): failure", task.getException());
                    // A failed silent sign-in clears any clients first, then reports the
                    // disconnect.
                    setSignedInAccount(null);
                    onDisconnected();
                }
            }
        });
    }

    private void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
        if (account == null) {
            playersClient = null;
            leaderboardsClient = null;
            achievementsClient = null;
            eventsClient = null;
        } else {
            // Clients are rebuilt for each new account, so they match signedInAccount.
            playersClient = Games.getPlayersClient(this, account);
            leaderboardsClient = Games.getLeaderboardsClient(this, account);
            achievementsClient = Games.getAchievementsClient(this, account);
            eventsClient = Games.getEventsClient(this, account);
        }
    }

    public boolean isSignedIn() {
        return signedInAccount != null;
    }

    public void signOut2() {
        // Local state is cleared at once, without waiting for the sign-out task to finish.
        googleSignInClient.signOut();
        setSignedInAccount(null);
    }

    /**
     * A user who is not signed in is kept in the users database under a uid made once and then
     * kept in the preferences.
     */
    public void initializeFireBaseStore() {
        usersReference = FirebaseDatabase.getInstance().getReference("users");
        PistiApplication application = (PistiApplication) getApplication();
        // Only the first call makes a uid: push().getKey() creates a unique key locally and writes
        // nothing to the database.
        if (application.getUid() == null) {
            application.setUid(usersReference.push().getKey());
        }
    }

    public void addPlayerPoint(int points) {
        // Read, change, write back: getScores rebuilds Scores from its stored JSON each time, so a
        // change not passed to setScores is lost.
        PistiApplication application = (PistiApplication) getApplication();
        Scores scores = application.getScores();
        scores.score += points;
        application.setScores(scores);
        if (isSignedIn()) {
            // The leaderboard gets the full running total, not the points just added. Example: 120
            // stored plus 30 submits 150.
            leaderboardsClient.submitScore(getString(R.string.score_leaderboard), scores.score);
        }
    }

    /**
     * Counts a won or lost game in the stored scores and in the Play Games event.
     */
    public void incrementPlayerEvent(String eventId) {
        PistiApplication application = (PistiApplication) getApplication();
        Scores scores = application.getScores();
        // Any other event id changes neither count but still rewrites the scores and is still sent
        // to Play Games.
        if (eventId.equals(getString(R.string.won_event))) {
            scores.win++;
        } else if (eventId.equals(getString(R.string.lost_event))) {
            scores.lose++;
        }
        // The total is recomputed rather than incremented, so it stays equal to win + lose.
        // Example: 4 wins and 3 losses give 7.
        scores.totalPlayedCount = scores.win + scores.lose;
        application.setScores(scores);
        if (isSignedIn()) {
            eventsClient.increment(eventId, 1);
        }
    }

    public void setPlayerWinCount(long win) {
        // Only the leaderboard is touched; the stored win count is kept by incrementPlayerEvent.
        if (isSignedIn()) {
            leaderboardsClient.submitScore(getString(R.string.win_leaderboard), win);
        }
    }

    public void unlockAchievement(String achievementId) {
        if (isSignedIn()) {
            achievementsClient.unlock(achievementId);
        }
    }

    /**
     * The achievement's points are added to the profile together with it.
     */
    public void unlockAchievement(String achievementId, int points) {
        // The points are added even when not signed in, since only the unlock is guarded.
        unlockAchievement(achievementId);
        addPlayerPoint(points);
    }

    public void revealBonusAchievements() {
        if (isSignedIn()) {
            for (int bonusAchievementId : bonusAchievementIds) {
                achievementsClient.reveal(getString(bonusAchievementId));
            }
        }
    }

    /**
     * Level 1 is the lowest rank, er, and 12 the highest, mareşal. Level 0, before any level is
     * known, shows the lowest rank.
     */
    public static String setLevel(Context context, int level) {
        // Example: level 3 reads levelNames[2], subay; a negative level reads index 0 like level
        // 0.
        return context.getString(levelNames[Math.max(level, 1) - 1]);
    }

    /**
     * kind 1 (Toast.LENGTH_LONG) shows the message long, any other kind short.
     */
    public static void showToast(Context context, String message, int kind) {
        Toast.makeText(context, message, kind == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    static void showInfoPopup(Context context, String title, String body, int width, int height) {
        // The info popup has only the "Tamam" button, which just closes it; the null negative text
        // hides the other button.
        new PistiAlertDialog(context, title, body, null, "Tamam", null, null, width, height).show();
    }

    /**
     * The positive button opens the action link.
     */
    static void showActionPopup(final Context context, String title, String body, final String actionLink,
                                String positiveButtonText, int width, int height) {
        new PistiAlertDialog(context, title, body, new PistiAlertDialog.OnPositiveButtonListener() {
            @Override
            public void click() {
                // The link is opened after the dialog has already closed itself, using the context
                // passed in.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionLink)));
            }
        }, positiveButtonText, null, "Kapat", width, height).show();
    }
}
