/*
 * Runs the card game's main menu: it shows the player's profile (name, avatar, score, wins,
 * losses, rank and a level progress bar) and opens the game modes, leaderboards, achievements,
 * settings, rules, avatar editor, a rewarded video ad and a Facebook share. Score, win and loss
 * values live in the application's Scores object and are mirrored into this activity's fields,
 * while name, avatar, rank, level and cached leaderboard rows live in
 * ProfileInfoSharedPreferences. setProfileInfo redraws the profile from those two stores in two
 * branches, one for a Google Play Games login and one for a guest. When signed in,
 * getScoreFromGamePlayServices and getEventsFromGamePlayServices pull fresh values from Play Games
 * and write them back to both stores; guests get their rank from a Retrofit rank service whose
 * answer is cached for an hour. Every dialog is sized from rootLL, so the views must be bound by
 * setViews and laid out before any of these paths run.
 */
package com.game.pisti;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.game.pisti.adapter.LeaderboardsAdapter;
import com.game.pisti.base.BasePistiGame;
import com.game.pisti.components.AvatarSelectDialog;
import com.game.pisti.components.DiamondImageView;
import com.game.pisti.components.LeaderboardsDialog;
import com.game.pisti.components.PistiAlertDialog;
import com.game.pisti.components.RateMePopup;
import com.game.pisti.components.RulesDialog;
import com.game.pisti.components.SelectGameDialog;
import com.game.pisti.components.SettingsDialog;
import com.game.pisti.components.UserProfileDialog;
import com.game.pisti.model.Scores;
import com.game.pisti.model.User;
import com.game.pisti.retrofit.responses.GetUsersRankListResponse;
import com.game.pisti.retrofit.services.RankService;
import com.game.pisti.utils.OvalTransform;
import com.game.pisti.utils.ProfileInfoSharedPreferences;
import com.game.pisti.utils.RoundedTransform;
import com.game.pisti.utils.ScreenUtils;
import com.game.pisti.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.target.CustomTarget;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for every menu button and as the AppLovin MAX rewarded-ad listener,
 * so both button taps and ad events arrive at methods of this class.
 */
public class GameMenuActivity extends BaseGameActivity implements View.OnClickListener, MaxRewardedAdListener {

    public static final String TAG = "GameMenuActivity";

    /**
     * Menu views bound once in setViews; they stay null until setViews has run, so onCreate calls
     * it before anything that touches them.
     */
    private ImageView
            googleSignButton,
            showRewardVideoButton,
            profileImg,
            editNameButton,
            percentMiddleImg,
            percentLeftImg,
            percentRightImg,
            rewardedVideoBadgeImg,
            facebookButton,
            infoButton;
    private RelativeLayout topHeaderRL;
    private FrameLayout buttonsFL, profileLL;
    private DiamondImageView playButton;
    private ImageView leaderboardsButton, achievementsButton, settingsButton;
    private TextView rankingTV, scoreTV, wonCountTV, loseCountTV, levelTV, percentTV, profileNameTV;
    private LinearLayout percentRootLL;
    /**
     * Created on the first Facebook tap and then reused; each later tap registers a fresh callback
     * on the same dialog.
     */
    private ShareDialog shareDialog;

    /**
     * Created anew on each Facebook tap and set back to null after a share succeeds or fails;
     * onActivityResult forwards results to it only while it is non-null.
     */
    private CallbackManager sCallbackManager;
    /**
     * Built lazily by showProgress and reused for every later progress request; dismissProgress
     * hides it but keeps the instance.
     */
    private ProgressDialog progressDialog;

    /**
     * score, win and lose copy the application's Scores values so they can be passed as game
     * extras and used by calculateLevel without reading the Scores object again.
     */
    private long score;
    private long win;
    private long lose;
    /**
     * Progress through the current level, 0 to 100, written by the delayed task in setLevelPercent
     * and stored in preferences from there.
     */
    private int percent;
    /**
     * Must stay a final field with a constant initializer, because onRequestPermissionsResult uses
     * it as a switch case label, which Java accepts only for compile-time constants.
     */
    final int notificationPermissionRequestCode = 112;
    private String playerLevelName = "";

    /**
     * Read and cleared by onDisconnected: when true, a failed connection starts one more sign-in
     * attempt. The code shown here only ever sets it to false.
     */
    private boolean canAutoSignIn = false;
    private boolean mSignInClicked = false;
    private boolean isAdmobRewardedVideoStarted = false;
    /**
     * Points earned from the ad now being watched: onUserRewarded sets it to 5 and onAdHidden
     * reads it for the toast and resets it to 0, so a closed ad with no reward shows no toast.
     */
    private int reward = 0;

    /**
     * Passed to LeaderboardsDialog; when a row is tapped it opens that user's profile dialog,
     * sized the same way as every other dialog in this class.
     */
    private LeaderboardsAdapter.OnUserInfoListener onUserInfoListener = new LeaderboardsAdapter.OnUserInfoListener() {
        @Override
        public void getUserInfo(User user) {
            try {

                // rootLL can report swapped sizes during a rotation, so the pair is made to match
                // the orientation. Example: landscape with 1080 x 2340 gives width < height, so
                // the values become width 2340, height 1080; a 2340 x 1080 portrait reading
                // becomes 1080 x 2340.
                int width = rootLL.getWidth();
                int height = rootLL.getHeight();

                if(ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                    if(width < height) {
                        width = rootLL.getHeight();
                        height = rootLL.getWidth();
                    }
                } else {
                    if(width > height) {
                        width = rootLL.getHeight();
                        height = rootLL.getWidth();
                    }
                }

                UserProfileDialog userProfileDialog = new UserProfileDialog(
                        GameMenuActivity.this,
                        user,
                        width,
                        height);
                userProfileDialog.show();

            } catch (Exception e) {
                // Any failure, such as a missing layout, leaves the menu as it is and only logs
                // the stack trace.
                e.printStackTrace();
            }
        }
    };

    /**
     * Passed to SelectGameDialog; the chosen mode decides which game type PistiActivity starts
     * with the player's level, score, win and loss counts and the normalized screen size.
     */
    private SelectGameDialog.OnGameSelectDialogButtonClickListener onGameSelectDialogButtonClickListener = new SelectGameDialog.OnGameSelectDialogButtonClickListener() {
        @Override
        public void onClicked(int mode) {

            int width = rootLL.getWidth();
            int height = rootLL.getHeight();

            if(ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                if(width < height) {
                    width = rootLL.getHeight();
                    height = rootLL.getWidth();
                }
            } else {
                if(width > height) {
                    width = rootLL.getHeight();
                    height = rootLL.getWidth();
                }
            }

            // Every mode uses request code 9005, so onActivityResult refreshes scores when the
            // game returns. Any other mode value starts nothing.
            if(mode == SelectGameDialog.PISTI_BUTTON_ID) {

                Intent intent = new Intent(GameMenuActivity.this, PistiActivity.class);
                // status is the level number set by calculateLevel, so the game receives the level
                // currently shown on the menu.
                intent.putExtra("level", status);
                intent.putExtra("score", score);
                intent.putExtra("win", win);
                intent.putExtra("lose", lose);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                // This extra is the only one that differs between the three branches.
                intent.putExtra("mode", BasePistiGame.IKILI_MODE);
                startActivityForResult(intent, 9005);

            } else if(mode == SelectGameDialog.DORTLU_PISTI_BUTTON_ID) {

                Intent intent = new Intent(GameMenuActivity.this, PistiActivity.class);
                intent.putExtra("level", status);
                intent.putExtra("score", score);
                intent.putExtra("win", win);
                intent.putExtra("lose", lose);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                intent.putExtra("mode", BasePistiGame.DORTLU_MODE);
                startActivityForResult(intent, 9005);

            } else if(mode == SelectGameDialog.ESLI_PISTI_BUTTON_ID) {

                Intent intent = new Intent(GameMenuActivity.this, PistiActivity.class);
                intent.putExtra("level", status);
                intent.putExtra("score", score);
                intent.putExtra("win", win);
                intent.putExtra("lose", lose);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                intent.putExtra("mode", BasePistiGame.ESLI_MODE);
                startActivityForResult(intent, 9005);

            }
        }
    };

    /**
     * Makes sure the current user appears in the cached leaderboard list before the dialog shows
     * it. The list is scanned for the application's uid; if no row matches, a row is built from
     * the application's Scores and the local rank and name, then appended and saved back to
     * preferences. The stored avatar index is copied only for guests. showLeaderboards calls this
     * only when the cached list is non-empty.
     */
    private void checkIsUserInLeaderboardData() {
        ArrayList<User> leaderboardsData = ProfileInfoSharedPreferences.getLeaderboardsData(GameMenuActivity.this);
        boolean check = false;
        // The loop keeps going after a match, so a list holding the uid more than once still ends
        // with check true and gets no new row.
        for(int i = 0; i < leaderboardsData.size(); i++) {
            String id = leaderboardsData.get(i).userId;
            if(id != null && id.equals(((PistiApplication) getApplication()).getUid())) {
                check = true;
            }
        }
        if(!check) {
            User user = new User();
            Scores scores = ((PistiApplication) getApplication()).getScores();
            user.userId = ((PistiApplication) getApplication()).getUid();
            user.score = scores.score;
            user.win = scores.win;
            user.lose = scores.lose;
            user.rank = ProfileInfoSharedPreferences.getProfileLocalRank(GameMenuActivity.this);
            user.name = ProfileInfoSharedPreferences.getProfileLocalName(GameMenuActivity.this);
            if(!ProfileInfoSharedPreferences.isLogin(GameMenuActivity.this)) {
                user.avatarIndex = ProfileInfoSharedPreferences.getAvatarIndex(GameMenuActivity.this);
            }
            leaderboardsData.add(user);
            ProfileInfoSharedPreferences.setLeaderboardsData(GameMenuActivity.this, leaderboardsData);
        }
    }

    /**
     * Builds the rewarded ad for the unit id in resources and makes this activity its listener, so
     * onAdLoaded, onUserRewarded and onAdHidden below receive its events. The ad is only created
     * here; loadMaxRewardedVideoAd loads it later from onCreate and again after each showing.
     */
    private void createMaxRewardedVideoAd() {
        try {
            String rewardedVideoAdId = getString(R.string.applovin_rewarded_video_ad_id);
            rewardedAd = MaxRewardedAd.getInstance(rewardedVideoAdId, GameMenuActivity.this);
            rewardedAd.setListener(GameMenuActivity.this);

            // Each paid impression is sent to Firebase Analytics twice, with the same parameter
            // bundle under two event names, and always tagged as a USD value.
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {

                    Log.d("APPLOVIN MAX", "onAdRevenuePaid");

                    if(ad != null) {
                        try {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(GameMenuActivity.this);

                            final Bundle params = new Bundle();
                            params.putString("ad_platform", "MAX");
                            params.putString("ad_source", ad.getNetworkName());
                            params.putString("ad_format", ad.getFormat().getLabel());
                            params.putString("ad_unit_name", "Pisti_Rewarded_Video_Ad");
                            params.putDouble("value", ad.getRevenue());
                            params.putString("currency", "USD");
                            // The country code comes from the AppLovin SDK configuration, not from
                            // the device locale.
                            params.putString("location_id", AppLovinSdk.getInstance(GameMenuActivity.this).getConfiguration().getCountryCode());

                            firebaseAnalytics.logEvent("paid_ad_impression", params);
                            firebaseAnalytics.logEvent("ad_impression", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrapped in try because the dialog may be dismissed after the activity window is gone, which
     * Android reports with an exception.
     */
    private void dismissProgress() {
        try {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the Play Games event counts, forcing a fresh load, and treats event 0 as wins and
     * event 1 as losses. Each falls back to the value already in Scores when missing, and the
     * result is written to Scores, the two text views and this class's fields. totalPlayedCount is
     * their sum, e.g. 12 wins and 8 losses give 20. The buffer is released after use.
     */
    private void getEventsFromGamePlayServices() {
        try {
            if(isSignedIn()) {
                if(eventsClient != null) {
                    eventsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<EventBuffer>>() {
                        @Override
                        public void onSuccess(AnnotatedData<EventBuffer> eventBufferAnnotatedData) {
                            try {
                                EventBuffer eventBuffer = eventBufferAnnotatedData.get();
                                Scores scores = ((PistiApplication)getApplication()).getScores();
                                long gamePlayServicesWin = scores.win;
                                long gamePlayServicesLose = scores.lose;
                                // Checked again inside the callback because the user can sign out
                                // between the request and its answer; in that case the stored
                                // counts are written back unchanged.
                                if(isSignedIn()) {
                                    try {
                                        // get(0) throws when the buffer is empty; each read has
                                        // its own try so a missing loss event does not lose the
                                        // win value.
                                        Event event = eventBuffer.get(0);
                                        gamePlayServicesWin = event.getValue();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        Event event = eventBuffer.get(1);
                                        gamePlayServicesLose = event.getValue();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                scores.win = gamePlayServicesWin;
                                scores.lose =  gamePlayServicesLose;
                                scores.totalPlayedCount = gamePlayServicesWin + gamePlayServicesLose;
                                ((PistiApplication) getApplication()).setScores(scores);
                                wonCountTV.setText("" + gamePlayServicesWin);
                                win = gamePlayServicesWin;
                                // The new win count is passed on to the base class before the
                                // achievements are revealed.
                                setPlayerWinCount(win);
                                loseCountTV.setText("" + gamePlayServicesLose);
                                lose = gamePlayServicesLose;
                                revealBonusAchievements();
                                if(eventBuffer != null) {
                                    eventBuffer.release();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the signed-in player's score and rank from the score leaderboard and stores them in
     * Scores and preferences before recomputing the level. If the answer is missing, the stored
     * score and rank are kept, so a failed lookup shows the old values instead of zero.
     */
    private void getScoreFromGamePlayServices() {
        try {
            if(isSignedIn()) {
                if(leaderboardsClient != null) {
                    // The two numbers are the library's time span and collection codes for the
                    // leaderboard query.
                    leaderboardsClient.loadCurrentPlayerLeaderboardScore(getResources().getString(R.string.score_leaderboard), 2, 0).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                        @Override
                        public void onSuccess(AnnotatedData<LeaderboardScore> data) {
                            try {
                                Scores scores = ((PistiApplication)getApplication()).getScores();
                                score = scores.score;
                                // Seeding localRank from preferences keeps the previous rank when
                                // data or data.get() is null.
                                localRank = ProfileInfoSharedPreferences.getProfileRank(GameMenuActivity.this);
                                if(isSignedIn()) {
                                    if(data != null) {
                                        try {
                                            if(data.get() != null) {
                                                score = data.get().getRawScore();
                                                localRank = data.get().getRank();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                rankingTV.setText("" + localRank);
                                ProfileInfoSharedPreferences.setProfileRank(GameMenuActivity.this, localRank);
                                scores.score = score;
                                ((PistiApplication) getApplication()).setScores(scores);
                                scoreTV.setText("" + score);
                                // The percent text is refreshed at once with the old value;
                                // calculateLevel then starts the delayed bar update that computes
                                // the new percent.
                                setLevelToTextView();
                                calculateLevel();
                                // percent here is still the value from before calculateLevel,
                                // since setLevelPercent changes it only after its 400 ms delay and
                                // stores it again then.
                                ProfileInfoSharedPreferences.setProfileLevelPercent(GameMenuActivity.this, percent);
                                ProfileInfoSharedPreferences.setProfileLevel(GameMenuActivity.this, status);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when createMaxRewardedVideoAd failed and left rewardedAd null; a successful
     * load reaches onAdLoaded, which decides whether the button shows.
     */
    private void loadMaxRewardedVideoAd() {
        if(rewardedAd != null) {
            rewardedAd.loadAd();
        }
    }

    /**
     * Signs out of Play Games, clears the stored user data and redraws the menu in guest form. It
     * returns early when no one is signed in, which also makes it harmless for onDisconnected to
     * call it first. The Firebase store is set up again only if the login flag is now off.
     */
    private void logout() {
        if(!isSignedIn()) {
            Log.w(TAG, "signOut() called, but was not signed in!");
            return;
        }
        signOut2();
        ProfileInfoSharedPreferences.clearAllUserData(GameMenuActivity.this);
        if(!ProfileInfoSharedPreferences.isLogin(GameMenuActivity.this)) {
            initializeFireBaseStore();
        }
        setProfileInfo();
    }

    /**
     * Order matters: setViews binds the views before the notification check, setProfileInfo and
     * the delayed tasks touch them. The rate popup waits 1 s, the tutorial 1.5 s and the first ad
     * load 3 s after creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);

        try {
            // Subscribes the device to a shared messaging topic; a failure is only logged and the
            // menu still opens.
            FirebaseMessaging.getInstance().subscribeToTopic("allDevices");
        } catch (Exception e) {
            e.printStackTrace();
        }

        setViews();

        // Notification extras: type "0" shows nothing. Type "2" shows an action popup, but only
        // with a non-empty link and a button text. Any other type, or none, shows an info popup.
        // Body and title must both be present.
        // The popup takes the menu's size, so it is shown once rootLL has been laid out.
        rootLL.post(new Runnable() {
            @Override
            public void run() {
                Bundle extras = getIntent().getExtras();
                if(extras != null) {
                    if(extras.getString("body") != null &&  extras.getString("title") != null) {
                        if(!"0".equals(extras.getString("type"))) {
                            String type = extras.getString("type");
                            String title = extras.getString("title");
                            String description = extras.getString("body");
                            if("2".equals(type)) {
                                String actionLink = extras.getString("actionLink");
                                String positiveButtonText = extras.getString("positiveButtonText");
                                if(actionLink != null && !actionLink.equals("") && positiveButtonText != null) {
                                    int width = rootLL.getWidth();
                                    int height = rootLL.getHeight();
                                    if(ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                                        if(width < height) {
                                            width = rootLL.getHeight();
                                            height = rootLL.getWidth();
                                        }
                                    } else {
                                        if(width > height) {
                                            width = rootLL.getHeight();
                                            height = rootLL.getWidth();
                                        }
                                    }
                                    BaseGameActivity.showActionPopup(GameMenuActivity.this, title, description, actionLink, positiveButtonText, width, height);
                                }
                            } else {
                                int width = rootLL.getWidth();
                                int height = rootLL.getHeight();
                                if(ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                                    if(width < height) {
                                        width = rootLL.getHeight();
                                        height = rootLL.getWidth();
                                    }
                                } else {
                                    if(width > height) {
                                        width = rootLL.getHeight();
                                        height = rootLL.getWidth();
                                    }
                                }
                                BaseGameActivity.showInfoPopup(GameMenuActivity.this, title, description, width, height);
                            }
                        }
                    }
                    // Body and title are removed after handling. onResume's run, which comes after
                    // this one, requires both, so the same intent does not show the popup twice.
                    try {
                        getIntent().removeExtra("body");
                        getIntent().removeExtra("title");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Guests need the Firebase store set up before setProfileInfo reads the local profile;
        // signed-in users skip it.
        if(!ProfileInfoSharedPreferences.isLogin(GameMenuActivity.this)) {
            initializeFireBaseStore();
        }
        setProfileInfo();

        // The rate popup shows only if it has not been shown yet and the app has started at least
        // 5 times, one second after creation.
        if(!ProfileInfoSharedPreferences.getIsRatePopupShown(GameMenuActivity.this) && ProfileInfoSharedPreferences.getAppStartCount(GameMenuActivity.this) >= 5) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RateMePopup.show(GameMenuActivity.this);
                }
            }, 1000);
        }

        // Catches Error rather than Exception, so an Error thrown during ad setup does not stop
        // onCreate; exceptions are already caught inside createMaxRewardedVideoAd.
        try {
            createMaxRewardedVideoAd();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMaxRewardedVideoAd();
                }
            }, 3000);
        } catch(Error e) {
            e.printStackTrace();
        }

        // The tutorial circles take their radii from button widths, so it waits 1.5 s for the
        // layout to be measured; once the last step is confirmed it never shows again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!ProfileInfoSharedPreferences.isAvatarTipsShown(GameMenuActivity.this)) {
                    showTutorial();
                }
            }
        }, 1500);

        // The permission is asked for only from the third app start onward and only on API 33 and
        // later, the first level above S_V2. When the system says a rationale should be shown,
        // nothing is requested.
        if(ProfileInfoSharedPreferences.getAppStartCount(GameMenuActivity.this) >= 3) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {

                } else {
                    getNotificationPermission();
                }
            }
        }
    }

    /**
     * Maps score to a level number in status, sets the level name and starts the progress bar.
     * Negative scores give level 1 at 0%, scores above 1000069 give level 12 at 100%, and all
     * others are looked up in ScoreConstants.levelPoints, whose rows hold inclusive start and end
     * scores.
     */
    private void calculateLevel() {

        // Reset first, so if no row of levelPoints holds the score, status stays 0 and the level
        // text and bar keep their old content.
        status = 0;

        if(score < 0) {
            status = 1;
            playerLevelName = BaseGameActivity.setLevel(GameMenuActivity.this, 1);
            levelTV.setText(playerLevelName);
            setLevelPercent(0, 1);
        } else if(score > 1000069) {
            status = 12;
            playerLevelName = BaseGameActivity.setLevel(GameMenuActivity.this,12);
            levelTV.setText(playerLevelName);
            // Passing 1 of 1 makes setLevelPercent compute ratio 1.0, so the bar shows 100%.
            setLevelPercent(1, 1);
        } else {
            for(int i = 0; i < ScoreConstants.levelPoints.length; i++) {
                int startScore = ScoreConstants.levelPoints[i][0];
                int endScore = ScoreConstants.levelPoints[i][1];
                // Example with made-up numbers: if row 2 spanned 500 to 1499, a score of 800 would
                // give status 3 and a bar fed 300 out of 999, about 30%.
                if(startScore <= score && endScore >= score) {
                    status = i + 1;
                    playerLevelName = BaseGameActivity.setLevel(this, status);
                    levelTV.setText(playerLevelName);
                    setLevelPercent(score - startScore,  endScore - startScore);
                    break;
                }
            }

        }
    }

    /**
     * Binds every menu view and registers this activity as their click listener. In portrait it
     * first adds vertical padding that grows with the screen's aspect ratio, so tall screens
     * spread the buttons out.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setViews() {
        buttonsFL = (FrameLayout)findViewById(R.id.buttonsFL);
        profileLL = (FrameLayout)findViewById(R.id.profileLL);
        topHeaderRL = (RelativeLayout)findViewById(R.id.topHeaderRL);
        rootLL = (LinearLayout)findViewById(R.id.rootLL);

        try {
            if(!ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                // Height over width from the application's display sizes, e.g. 2340 / 1080 gives
                // about 2.17, which picks the first branch.
                float ratio = (float) ((PistiApplication) getApplication()).getHeight() / ((PistiApplication) getApplication()).getWidth();

                if (ratio > 2.1f) {
                    // Padding is given in dp and multiplied by density; at density 2.75, 55 dp
                    // gives (int) 151.25 = 151 px.
                    buttonsFL.setPadding(0, (int) (55 * PistiApplication.getMetrics(GameMenuActivity.this).density), 0, (int) (55 * PistiApplication.getMetrics(GameMenuActivity.this).density));
                    profileLL.setPadding(0, (int) (8 * PistiApplication.getMetrics(GameMenuActivity.this).density), 0, (int) (8 * PistiApplication.getMetrics(GameMenuActivity.this).density));
                    topHeaderRL.setPadding(0, (int) (8 * PistiApplication.getMetrics(GameMenuActivity.this).density), 0, (int) (0 * PistiApplication.getMetrics(GameMenuActivity.this).density));
                } else if (ratio > 1.99f) {
                    buttonsFL.setPadding(0, (int) (30 * PistiApplication.getMetrics(GameMenuActivity.this).density), 0, (int) (30 * PistiApplication.getMetrics(GameMenuActivity.this).density));
                    profileLL.setPadding(0, (int) (5 * PistiApplication.getMetrics(GameMenuActivity.this).density), 0, (int) (5 * PistiApplication.getMetrics(GameMenuActivity.this).density));
                    topHeaderRL.setPadding(0, (int) (6 * PistiApplication.getMetrics(GameMenuActivity.this).density), 0, (int) (0 * PistiApplication.getMetrics(GameMenuActivity.this).density));
                } else if (ratio > 1.85f) {
                    buttonsFL.setPadding(0, (int) (15 * PistiApplication.getMetrics(GameMenuActivity.this).density), 0, (int) (15 * PistiApplication.getMetrics(GameMenuActivity.this).density));
                    topHeaderRL.setPadding(0, (int) (5 * PistiApplication.getMetrics(GameMenuActivity.this).density), 0, (int) (0 * PistiApplication.getMetrics(GameMenuActivity.this).density));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        googleSignButton = (ImageView) findViewById(R.id.googleSignButton);
        googleSignButton.setOnClickListener(this);

        playButton = (DiamondImageView) findViewById(R.id.playButton);
        playButton.setOnClickListener(this);

        leaderboardsButton = (ImageView) findViewById(R.id.leaderboardsButton);
        leaderboardsButton.setOnClickListener(this);

        achievementsButton = (ImageView) findViewById(R.id.achievementsButton);
        achievementsButton.setOnClickListener(this);

        settingsButton = (ImageView) findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(this);

        rankingTV = (TextView) findViewById(R.id.rankingTV);
        scoreTV = (TextView) findViewById(R.id.scoreTV);
        wonCountTV = (TextView) findViewById(R.id.winTV);
        loseCountTV = (TextView) findViewById(R.id.loseTV);
        levelTV = (TextView) findViewById(R.id.levelTV);
        percentRootLL = (LinearLayout) findViewById(R.id.percentRootLL);
        percentMiddleImg = (ImageView) findViewById(R.id.percentMiddleImg);
        percentLeftImg = (ImageView) findViewById(R.id.percentLeftImg);
        percentRightImg = (ImageView) findViewById(R.id.percentRightImg);
        percentTV = (TextView) findViewById(R.id.percentTV);

        profileNameTV = (TextView) findViewById(R.id.profileNameTV);
        profileImg = (ImageView) findViewById(R.id.profileImg);
        profileImg.setOnClickListener(GameMenuActivity.this);
        editNameButton = (ImageView) findViewById(R.id.editNameImg);
        editNameButton.setOnClickListener(GameMenuActivity.this);

        facebookButton = (ImageView) findViewById(R.id.facebookBtn);
        facebookButton.setOnClickListener(GameMenuActivity.this);

        infoButton = (ImageView) findViewById(R.id.infoBtn);
        infoButton.setOnClickListener(GameMenuActivity.this);

        showRewardVideoButton = (ImageView) findViewById(R.id.showRewardVideoButton);
        rewardedVideoBadgeImg = (ImageView) findViewById(R.id.rewardedVideoBadgeImg);
        showRewardVideoButton.setOnClickListener(GameMenuActivity.this);
        // The badge stays hidden until onAdLoaded decides whether the reward button should show.
        rewardedVideoBadgeImg.setVisibility(View.INVISIBLE);
    }

    /**
     * Draws the level progress bar 400 ms later, so percentRootLL has a measured width. The middle
     * image gets the bar's share of that width minus both end caps and a 2 dp gap. Example: 250 of
     * 1000 gives ratio 0.25 and percent 25; with an 800 px bar, 20 px caps and density 3, the
     * width is 200 - 20 - 20 - 6 = 154 px. The result is also saved to preferences.
     */
    private void setLevelPercent(long levelScore, long levelScoreTotal) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                float ratio = (float) levelScore / (float) levelScoreTotal;
                // The cast truncates, so 0.999 gives 99%, and the bar reads 100% only when
                // levelScore equals levelScoreTotal.
                percent = (int) (ratio * 100);
                int menuWidth = 0;
                if(percent > 0) {
                    percentRightImg.setVisibility(View.VISIBLE);
                    percentLeftImg.setVisibility(View.VISIBLE);
                    // Clamped at 0 so a small ratio on a narrow bar cannot produce a negative
                    // layout width.
                    menuWidth = Math.max(0, (int) ((percentRootLL.getWidth() * ratio) - percentRightImg.getWidth() - percentLeftImg.getWidth() - (2 * PistiApplication.getMetrics(GameMenuActivity.this).density)));
                } else {
                    percentRightImg.setVisibility(View.INVISIBLE);
                    // At 0% the end caps are hidden and menuWidth stays 0, so no bar is drawn.
                    percentLeftImg.setVisibility(View.INVISIBLE);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(menuWidth, percentRootLL.getHeight());
                percentMiddleImg.setLayoutParams(params);
                percentTV.setText(percent + "%");

                ProfileInfoSharedPreferences.setProfileLevelPercent(GameMenuActivity.this, percent);
                // status was set by calculateLevel before this task was posted, so the stored
                // level matches the percent written with it.
                ProfileInfoSharedPreferences.setProfileLevel(GameMenuActivity.this, status);
            }
        }, 400);
    }

    /**
     * Writes the percent field as it is now; it does not wait for the delayed update in
     * setLevelPercent.
     */
    private void setLevelToTextView() {
        percentTV.setText("%" + percent);
    }

    /**
     * Builds a step-by-step spotlight tour over the menu buttons. Guests get five steps, the first
     * pointing at the avatar; signed-in users get the other four. Each overlay's Next button
     * closes the current step, and only the last one marks the tour as shown, so a tour left
     * unfinished runs again on the next launch.
     */
    private void showTutorial() {

        View vtv1 = null, vtv2, vtv3, vtv4, vtv5;
        CustomTarget target1 = null;

        if(!ProfileInfoSharedPreferences.isLogin(GameMenuActivity.this)) {
            vtv1 = getLayoutInflater().inflate(R.layout.tutorial_layout, null);
            TextView tv1 = vtv1.findViewById(R.id.tvContent);
            tv1.setText(R.string.tutorialMessage1);
            // The avatar circle uses width / 1.4 as its radius, wider than the width / 1.8 of the
            // icon buttons, so it encloses the whole picture.
            target1 = new CustomTarget.Builder(this)
                    .setPoint(profileImg)
                    .setShape(new Circle((profileImg.getWidth() / 1.4f)))
                    .setOverlay(vtv1)
                    .build();
        }

        vtv2 = getLayoutInflater().inflate(R.layout.tutorial_layout, null);
        TextView tv2 = vtv2.findViewById(R.id.tvContent);
        tv2.setText(R.string.tutorialMessage2);
        CustomTarget target2 = new CustomTarget.Builder(this)
                .setPoint(settingsButton)
                .setShape(new Circle((settingsButton.getWidth() / 1.8f)))
                .setOverlay(vtv2)
                .build();

        vtv3 = getLayoutInflater().inflate(R.layout.tutorial_layout, null);
        TextView tv3 = vtv3.findViewById(R.id.tvContent);
        tv3.setText(R.string.tutorialMessage3);
        CustomTarget target3 = new CustomTarget.Builder(this)
                .setPoint(leaderboardsButton)
                .setShape(new Circle((leaderboardsButton.getWidth() / 1.8f)))
                .setOverlay(vtv3)
                .build();

        vtv4 = getLayoutInflater().inflate(R.layout.tutorial_layout, null);
        TextView tv4 = vtv4.findViewById(R.id.tvContent);
        tv4.setText(R.string.tutorialMessage4);
        CustomTarget target4 = new CustomTarget.Builder(this)
                .setPoint(achievementsButton)
                .setShape(new Circle((achievementsButton.getWidth() / 1.8f)))
                .setOverlay(vtv4)
                .build();

        vtv5 = getLayoutInflater().inflate(R.layout.tutorial_layout, null);
        TextView tv5 = vtv5.findViewById(R.id.tvContent);
        tv5.setText(R.string.tutorialMessage5);
        CustomTarget target5 = new CustomTarget.Builder(this)
                .setPoint(showRewardVideoButton)
                .setShape(new Circle((showRewardVideoButton.getWidth() / 2)))
                .setOverlay(vtv5)
                .build();

        Spotlight spotlight;

        // Spotlight takes its steps as fixed arguments, so the two cases are built separately
        // instead of passing a null first step.
        if(target1 == null) {
            spotlight = Spotlight.with(this)
                    .setOverlayColor(R.color.tutorial_overlay_background)     // background overlay color
                    .setClosedOnTouchedOutside(false)
                    .setAnimation(new DecelerateInterpolator(2f))
                    .setTargets(target2, target3, target4, target5);
        } else {
            spotlight = Spotlight.with(this)
                    .setOverlayColor(R.color.tutorial_overlay_background)     // background overlay color
                    .setClosedOnTouchedOutside(false)
                    .setAnimation(new DecelerateInterpolator(2f))
                    .setTargets(target1, target2, target3, target4, target5);
        }

        spotlight.start();

        View.OnClickListener next = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the current target moves Spotlight to the next one; after the last
                // target the tour ends.
                spotlight.closeCurrentTarget();

                // the last target's button marks the tutorial as shown
                if (v.getTag() != null && v.getTag().equals("last")) {
                    ProfileInfoSharedPreferences.setIsAvatarTipsShown(GameMenuActivity.this, true);
                }
            }
        };

        if(vtv1 != null) {
            vtv1.findViewById(R.id.btnNext).setOnClickListener(next);
        }
        vtv2.findViewById(R.id.btnNext).setOnClickListener(next);
        vtv3.findViewById(R.id.btnNext).setOnClickListener(next);
        vtv4.findViewById(R.id.btnNext).setOnClickListener(next);
        vtv5.findViewById(R.id.btnNext).setOnClickListener(next);

        // The tag is set after the listener but is read only when the button is tapped, so the
        // order of these two lines does not matter.
        vtv5.findViewById(R.id.btnNext).setTag("last");
    }

    /**
     * Opens the leaderboard dialog from the cached list in preferences, after adding the current
     * user to it when the list is non-empty. The dialog gets the local rank and the normalized
     * screen size. With no cached list at all, a toast is shown, and only when a connection is
     * present.
     */
    protected void showLeaderboards() {
        try {
            if(ProfileInfoSharedPreferences.getLeaderboardsData(GameMenuActivity.this) != null) {

                if(ProfileInfoSharedPreferences.getLeaderboardsData(GameMenuActivity.this).size() > 0) {
                    checkIsUserInLeaderboardData();
                }

                int width = rootLL.getWidth();
                int height = rootLL.getHeight();

                if(ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                    if(width < height) {
                        width = rootLL.getHeight();
                        height = rootLL.getWidth();
                    }
                } else {
                    if(width > height) {
                        width = rootLL.getHeight();
                        height = rootLL.getWidth();
                    }
                }

                Log.d("Rank", "leaderboards show");

                LeaderboardsDialog leaderboardsDialog = new LeaderboardsDialog(
                        GameMenuActivity.this,
                        ProfileInfoSharedPreferences.getProfileLocalRank(GameMenuActivity.this),
                        ProfileInfoSharedPreferences.getLeaderboardsData(GameMenuActivity.this),
                        onUserInfoListener,
                        width,
                        height);
                leaderboardsDialog.show();

            } else {
                if(Utils.checkConnection(GameMenuActivity.this, true)) {
                    BaseGameActivity.showToast(this, "Hata Oluştu", 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult under notificationPermissionRequestCode;
     * any exception from the request is ignored.
     */
    public void getNotificationPermission() {
        try {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationPermissionRequestCode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards results to the base class and to the Facebook callback manager first, then handles
     * this screen's request codes: Google sign-in, the sign-out flag, a finished game, and returns
     * from the Play Games achievements and leaderboards screens.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {

        try {
            super.onActivityResult(requestCode, responseCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(sCallbackManager != null) {
            sCallbackManager.onActivityResult(requestCode, responseCode, intent);
        }

        // A cancelled or failed sign-in marks the user as having rejected it and takes the
        // disconnected path.
        if (requestCode == RC_SIGN_IN) {
            if (responseCode == RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onConnected(account);
                } catch (ApiException apiException) {
                    onDisconnected();

                    ProfileInfoSharedPreferences.setRejectSignIn(GameMenuActivity.this, true);
                }
            } else {

                onDisconnected();

                ProfileInfoSharedPreferences.setRejectSignIn(GameMenuActivity.this, true);
            }
        } else if(requestCode == 9004) {
            if (responseCode == RESULT_OK) {
                if (intent != null) {
                    if(intent.getBooleanExtra("signOut", false)) {
                        logout();
                    }
                }
            }
        } else if(requestCode == 9005) {
            if(ProfileInfoSharedPreferences.isLogin(GameMenuActivity.this)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getScoreFromGamePlayServices();

                        getEventsFromGamePlayServices();
                    }
                }, 5000);
            } else {
                initializeFireBaseStore();
                setProfileInfo();
            }
        } else if(requestCode == 9003) {
            if (responseCode == 10001) {
                try {
                    logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(requestCode == 9002) {
            if (responseCode == 10001) {
                try {
                    logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs when the ad is closed. A toast shows the points only if onUserRewarded ran during this
     * showing, the next ad starts loading right away, and the profile is redrawn after 1 s so the
     * points added by addPlayerPoint appear.
     */
    @Override
    public void onAdHidden(MaxAd ad) {
        if(reward > 0) {
            BaseGameActivity.showToast(GameMenuActivity.this, "Tebrikler, " + reward + " puan kazandınız!", 0);
        }
        reward = 0;
        loadMaxRewardedVideoAd();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProfileInfo();
            }
        }, 1000);
    }

    /**
     * A stored value of 0 keeps the reward button hidden even when an ad is ready; any other value
     * shows the button and its badge.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        if(ProfileInfoSharedPreferences.getShowRewardedVideoButton(GameMenuActivity.this) == 0) {
            rewardedVideoBadgeImg.setVisibility(View.INVISIBLE);
            showRewardVideoButton.setVisibility(View.INVISIBLE);
        } else {
            rewardedVideoBadgeImg.setVisibility(View.VISIBLE);
            showRewardVideoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On API 28 and later, the top safe inset of the display cutout is handed to the application,
     * which then recomputes its display sizes; screens without a cutout leave them alone.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                DisplayCutout dc = getWindow().getDecorView().getRootWindowInsets().
                        getDisplayCutout();
                if (dc != null) {
                    ((PistiApplication) getApplication()).notchHeight = dc.getSafeInsetTop();
                    ((PistiApplication) getApplication()).setDisplaySizes();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after Play Games sign-in. It loads the player's display name and high-resolution image,
     * when present, into preferences and the header. It then sets the login flag, disables sign-in
     * and avatar editing, and loads the score and event counts.
     */
    @Override
    public void onConnected(GoogleSignInAccount account) {
        Log.d(TAG, "onConnected(): Connection successful");

        if(playersClient != null) {
            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(@NonNull Task<Player> task) {
                    if (task.isSuccessful()) {
                        if (task.getResult() != null) {
                            try {
                                String profileName = task.getResult().getDisplayName();
                                if (profileName != null && !profileName.equals("")) {
                                    ProfileInfoSharedPreferences.setProfileName(GameMenuActivity.this, profileName);
                                    profileNameTV.setText(profileName);
                                    profileNameTV.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                String profileUrl = task.getResult().getHiResImageUrl();
                                if (!profileUrl.equals("")) {
                                    ProfileInfoSharedPreferences.setProfileImageUrl(GameMenuActivity.this, profileUrl);
                                    // The photo is shown through RoundedTransform here, while
                                    // setProfileInfo later loads the same stored URL with
                                    // OvalTransform.
                                    Picasso.get().load(profileUrl)
                                            .transform(new RoundedTransform())
                                            .into(profileImg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        // The flag is set before the asynchronous player lookup finishes, so the score and event
        // loads below already see a logged-in user in preferences.
        ProfileInfoSharedPreferences.setIsLogin(GameMenuActivity.this, true);

        mSignInClicked = false;
        canAutoSignIn = false;

        googleSignButton.setEnabled(false);
        rankingTV.setVisibility(View.VISIBLE);
        profileImg.setVisibility(View.VISIBLE);
        editNameButton.setVisibility(View.GONE);
        // Signed-in users take their picture from Play Games, so tapping the avatar no longer
        // opens the avatar dialog.
        profileImg.setOnClickListener(null);

        getScoreFromGamePlayServices();

        getEventsFromGamePlayServices();
    }

    /**
     * The ad is destroyed before super.onDestroy so the SDK lets go of this activity as its
     * listener.
     */
    @Override
    protected void onDestroy() {

        if(rewardedAd != null) {
            rewardedAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * Resets the menu to guest state. logout returns at once when no one is signed in, and a
     * single automatic retry runs only while canAutoSignIn is set.
     */
    @Override
    public void onDisconnected() {
        logout();
        Log.d(TAG, "onDisconnected(): attempting to resolve");
        mSignInClicked = false;

        if (canAutoSignIn) {
            canAutoSignIn = false;
            startSignIn();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Both the granted and the denied result are accepted without further action.
            case notificationPermissionRequestCode:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    } else {

                    }
                }
            break;
        }
    }

    /**
     * Handles a notification that reopens the menu with action NOTIFICATION_ACTION, using the same
     * type rules as onCreate. The body and title extras are removed afterwards, so a later resume
     * with the same intent shows nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        rootLL.post(new Runnable() {
            @Override
            public void run() {
                if(getIntent() != null) {
                    String intentAction = getIntent().getAction();
                    if(intentAction != null) {
                        if(intentAction.equals("NOTIFICATION_ACTION")) {
                            Bundle extras  = getIntent().getExtras();
                            if(extras != null) {
                                // Both extras must be present; onCreate's runnable removes them,
                                // so a popup it already showed is not shown again here.
                                if(extras.getString("body") != null &&  extras.getString("title") != null) {
                                    if(!"0".equals(extras.getString("type"))) {
                                        String type = extras.getString("type");
                                        String title = extras.getString("title");
                                        String description = extras.getString("body");
                                        if("2".equals(type)) {
                                            String actionLink = extras.getString("actionLink");
                                            String positiveButtonText = extras.getString("positiveButtonText");
                                            if(actionLink != null && !actionLink.equals("") && positiveButtonText != null) {
                                                int width = rootLL.getWidth();
                                                int height = rootLL.getHeight();
                                                if(ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                                                    if(width < height) {
                                                        width = rootLL.getHeight();
                                                        height = rootLL.getWidth();
                                                    }
                                                } else {
                                                    if(width > height) {
                                                        width = rootLL.getHeight();
                                                        height = rootLL.getWidth();
                                                    }
                                                }
                                                BaseGameActivity.showActionPopup(GameMenuActivity.this, title, description, actionLink, positiveButtonText, width, height);
                                            }
                                        } else {
                                            int width = rootLL.getWidth();
                                            int height = rootLL.getHeight();
                                            if(ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                                                if(width < height) {
                                                    width = rootLL.getHeight();
                                                    height = rootLL.getWidth();
                                                }
                                            } else {
                                                if(width > height) {
                                                    width = rootLL.getHeight();
                                                    height = rootLL.getWidth();
                                                }
                                            }
                                            BaseGameActivity.showInfoPopup(GameMenuActivity.this, title, description, width, height);
                                        }
                                    }
                                }
                                try {
                                    getIntent().removeExtra("body");
                                    getIntent().removeExtra("title");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only onAdLoaded, onAdHidden and onUserRewarded act; these empty callbacks are required by
     * MaxRewardedAdListener.
     */
    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {

    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {

    }

    /**
     * Always grants 5 points and ignores the amount in MaxReward; the toast for them waits until
     * onAdHidden.
     */
    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        this.reward = 5;
        addPlayerPoint(5);
    }

    /**
     * Redraws the profile header from preferences and the application's Scores. When logged in, it
     * shows the Play Games photo and name and the stored global rank, and turns off avatar
     * editing. For guests it shows the local name or a prompt, the chosen avatar and the local
     * rank from the rank service, and turns avatar editing on. Both branches recompute the level.
     */
    public void setProfileInfo() {
        if (ProfileInfoSharedPreferences.isLogin(GameMenuActivity.this)) {

            googleSignButton.setEnabled(false);
            editNameButton.setVisibility(View.GONE);
            profileImg.setOnClickListener(null);

            try {
                String profileUrl = ProfileInfoSharedPreferences.getProfileImageUrl(GameMenuActivity.this);
                if(profileUrl != null && !profileUrl.equals("")) {
                    Picasso.get().load(profileUrl)
                            .transform(new OvalTransform())
                            .into(profileImg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                String profileName = ProfileInfoSharedPreferences.getProfileName(GameMenuActivity.this);
                if(profileName != null && !profileName.equals("")) {
                    profileNameTV.setText(profileName);
                    profileNameTV.setVisibility(View.VISIBLE);
                } else {
                    profileNameTV.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Scores scores = null;

            try {
                scores = ((PistiApplication)getApplication()).getScores();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Scores may be null or unreadable; the old values then stay in the fields and text
            // views.
            if(scores != null) {

                win = scores.win;
                wonCountTV.setText("" + win);

                lose = scores.lose;
                loseCountTV.setText("" + lose);

                score = scores.score;
                scoreTV.setText("" + score);
            }

            long rank = ProfileInfoSharedPreferences.getProfileRank(GameMenuActivity.this);
            rankingTV.setText("" + rank);

            calculateLevel();

            // These are the values held before calculateLevel's delayed task runs; reading them
            // back below makes the header show the stored level and percent at once.
            ProfileInfoSharedPreferences.setProfileLevelPercent(GameMenuActivity.this, percent);
            ProfileInfoSharedPreferences.setProfileLevel(GameMenuActivity.this, status);

            status = ProfileInfoSharedPreferences.getProfileLevel(GameMenuActivity.this);
            levelTV.setText(BaseGameActivity.setLevel(GameMenuActivity.this, status));

            percent = (int) ProfileInfoSharedPreferences.getProfileLevelPercent(GameMenuActivity.this);
            setLevelToTextView();

        } else {

            googleSignButton.setEnabled(true);
            editNameButton.setVisibility(View.VISIBLE);

            // An empty local name shows a prompt in its place.
            if(ProfileInfoSharedPreferences.getProfileLocalName(GameMenuActivity.this).equals("")) {
                profileNameTV.setText("İsim Giriniz");
            } else {
                profileNameTV.setText(ProfileInfoSharedPreferences.getProfileLocalName(GameMenuActivity.this));
            }

            rankingTV.setVisibility(View.VISIBLE);
            profileImg.setVisibility(View.VISIBLE);

            profileImg.setOnClickListener(GameMenuActivity.this);

            try {
                // avatarIds is indexed by the stored avatar index; an index outside the array
                // throws inside the try, and the old picture stays.
                Picasso.get().load(avatarIds[ProfileInfoSharedPreferences.getAvatarIndex(GameMenuActivity.this)])
                        .transform(new OvalTransform())
                        .into(profileImg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Scores scores = null;

            try {
                scores = ((PistiApplication)getApplication()).getScores();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(scores != null) {

                win = scores.win;
                wonCountTV.setText("" + win);

                lose = scores.lose;
                loseCountTV.setText("" + lose);

                score = scores.score;
                scoreTV.setText("" + score);
            }

            // Guests see the rank from the rank service, saved by the leaderboards request in
            // onClick.
            long rank = ProfileInfoSharedPreferences.getProfileLocalRank(GameMenuActivity.this);
            rankingTV.setText("" + rank);

            calculateLevel();

            levelTV.setText(BaseGameActivity.setLevel(GameMenuActivity.this, status));

            setLevelToTextView();
        }
    }

    /**
     * Opens the avatar and name picker. On confirm the header is redrawn from the new local
     * values, and when a uid exists the name, avatar index and update time are written under that
     * uid in usersReference. The writes run on a single-thread executor that shuts itself down
     * after the three writes.
     */
    private void showAvatarDialog() {
        try {

            int width = rootLL.getWidth();
            int height = rootLL.getHeight();

            if(ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                if(width < height) {
                    width = rootLL.getHeight();
                    height = rootLL.getWidth();
                }
            } else {
                if(width > height) {
                    width = rootLL.getHeight();
                    height = rootLL.getWidth();
                }
            }

            new AvatarSelectDialog(
                    GameMenuActivity.this,
                    new AvatarSelectDialog.OnPositiveButtonListener() {
                        @Override
                        public void click() {

                            setProfileInfo();

                            // Without a uid nothing is written to the remote store, so the change
                            // stays on the device.
                            if(((PistiApplication)getApplication()).getUid()== null) {
                                return;
                            }

                            // A new executor is made for each confirm; shutdown at the end of its
                            // one task lets its thread end.
                            ExecutorService executor = Executors.newSingleThreadExecutor();

                            executor.execute(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        usersReference.child(((PistiApplication)getApplication()).getUid()).child("name").setValue(ProfileInfoSharedPreferences.getProfileLocalName(GameMenuActivity.this));
                                    } catch (Exception e) {
                                    }

                                    try {
                                        usersReference.child(((PistiApplication)getApplication()).getUid()).child("avatarIndex").setValue(ProfileInfoSharedPreferences.getAvatarIndex(GameMenuActivity.this));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        usersReference.child(((PistiApplication)getApplication()).getUid()).child("lastUpdateTime").setValue(System.currentTimeMillis());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    executor.shutdown();
                                }
                            });

                        }
                    },
                    width,
                    height).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created once and reused. Each call sets its title and attaches the cancel
     * listener passed, so cancelling acts on the current request.
     */
    private void showProgress(String progressText, DialogInterface.OnCancelListener onCancelListener) {
        try {

            if(progressDialog == null) {
                progressDialog = new ProgressDialog(GameMenuActivity.this, 0);
                progressDialog.setMessage("");
                // The user can cancel with back or a tap outside, which calls the listener passed
                // for the current request.
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setCancelable(true);
                progressDialog.setIndeterminate(true);
            }

            progressDialog.setOnCancelListener(onCancelListener);
            progressDialog.setTitle(progressText);

            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the action by comparing the clicked view with each stored button, so the views must
     * come from setViews.
     */
    @Override
    public void onClick(View v) {

        if(v == editNameButton) {

            showAvatarDialog();

        }
        else if(v == googleSignButton) {
            // Sign-in starts only when Utils.checkConnection reports a connection; mSignInClicked
            // records that the user started it.
            if(Utils.checkConnection(GameMenuActivity.this, true)) {
                mSignInClicked = true;
                startSignIn();
            }
        }
        else if(v == playButton) {

            try {

                int width = rootLL.getWidth();
                int height = rootLL.getHeight();

                if (ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                    if (width < height) {
                        width = rootLL.getHeight();
                        height = rootLL.getWidth();
                    }
                } else {
                    if (width > height) {
                        width = rootLL.getHeight();
                        height = rootLL.getWidth();
                    }
                }

                SelectGameDialog selectGameDialog = new SelectGameDialog(
                        GameMenuActivity.this,
                        onGameSelectDialogButtonClickListener,
                        width,
                        height);
                selectGameDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(v == leaderboardsButton) {

            // Signed-in users get the Play Games leaderboards screen, result code 9002, and the
            // return skips the rank service. Everyone else uses the rank service below, which
            // needs a uid.
            if(isSignedIn()) {
                if(leaderboardsClient != null) {
                    leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            try {
                                startActivityForResult(intent, 9002);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
            }

            if(((PistiApplication)getApplication()).getUid() == null) {
                BaseGameActivity.showToast(GameMenuActivity.this, "Hata", 1);
                return;
            }

            // The stored rank update hour is the earliest time for the next request. Example: at
            // time T it becomes T + 3,600,000 ms, so taps within the next hour reuse the cache
            // unless the cached list is null or empty.
            long now = System.currentTimeMillis();
            if(ProfileInfoSharedPreferences.getRankUpdateHour(GameMenuActivity.this) < now || ProfileInfoSharedPreferences.getLeaderboardsData(GameMenuActivity.this) == null || ProfileInfoSharedPreferences.getLeaderboardsData(GameMenuActivity.this).size() == 0) {

                // The next allowed time is stored before the request, so a failed request also
                // waits the full hour, unless the cache is still empty.
                ProfileInfoSharedPreferences.setRankUpdateHour(GameMenuActivity.this, now + 60 * 60 * 1000);

                if(retrofit != null) {

                    RankService rankService = retrofit.create(RankService.class);

                    Call<GetUsersRankListResponse> call = rankService.getUsersRankList(((PistiApplication)getApplication()).getUid());

                    // Cancelling the progress dialog also cancels the network call.
                    showProgress("Sıralamalar Yükleniyor...", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissProgress();
                            call.cancel();
                        }
                    });

                    call.enqueue(new Callback<GetUsersRankListResponse>() {
                        @Override
                        public void onFailure(Call<GetUsersRankListResponse> call, Throwable t) {

                            Log.d("Rank", "leaderboards failed");
                            if(t != null) {
                                if(t.getMessage() != null) {
                                    Log.d("Rank", t.getMessage());
                                }
                            }

                            // A failed request still opens the dialog, using whatever list is
                            // cached.
                            dismissProgress();
                            showLeaderboards();
                        }

                        @Override
                        public void onResponse(Call<GetUsersRankListResponse> call, Response<GetUsersRankListResponse> response) {
                            try {

                                dismissProgress();

                                if(response != null) {
                                    if(response.body() != null) {

                                        GetUsersRankListResponse getUsersRankListResponse = response.body();

                                        // Only a positive index counts as a rank; 0 or below keeps
                                        // the stored local rank.
                                        if(getUsersRankListResponse.index > 0) {
                                            Log.d("Rank", "rank calculated");
                                            localRank = getUsersRankListResponse.index;
                                            ProfileInfoSharedPreferences.setProfileLocalRank(GameMenuActivity.this, localRank);
                                            setProfileInfo();
                                        }
                                        // Every path ends in showLeaderboards; a new list is
                                        // stored only when it is non-empty, otherwise the older
                                        // cache is shown.
                                        if(getUsersRankListResponse.userList != null) {
                                            if(getUsersRankListResponse.userList.size() > 0) {
                                                ProfileInfoSharedPreferences.setLeaderboardsData(GameMenuActivity.this, getUsersRankListResponse.userList);
                                                showLeaderboards();
                                            } else {
                                                showLeaderboards();
                                            }
                                        } else {
                                            showLeaderboards();
                                        }
                                    } else {
                                        showLeaderboards();
                                    }
                                } else {
                                    showLeaderboards();
                                }
                            } catch (Exception e) {
                                showLeaderboards();
                            }
                        }
                    });
                }
            } else {
                showLeaderboards();
            }
        }
        else if(v == achievementsButton) {

            // Signed-in users open the Play Games achievements screen; guests start a sign-in
            // instead, which needs a connection.
            if(isSignedIn()) {
                if(achievementsClient != null) {
                    achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            try {
                                startActivityForResult(intent, 9003);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
            }

            if(Utils.checkConnection(GameMenuActivity.this, true)) {
                mSignInClicked = true;
                startSignIn();
            }
        }
        else if(v == settingsButton) {
            try {

                int width = rootLL.getWidth();
                int height = rootLL.getHeight();

                if(ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                    if(width < height) {
                        width = rootLL.getHeight();
                        height = rootLL.getWidth();
                    }
                } else {
                    if(width > height) {
                        width = rootLL.getHeight();
                        height = rootLL.getWidth();
                    }
                }

                // The settings dialog's sign-out button calls logout, which redraws the menu for a
                // guest.
                SettingsDialog settingsDialog = new SettingsDialog(GameMenuActivity.this, new SettingsDialog.OnGoogleSignOutButtonListener() {
                    @Override
                    public void signOut() {
                        logout();
                    }
                },
                width,
                height);
                settingsDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(v == profileImg) {
            showAvatarDialog();
        }
        else if(v == showRewardVideoButton) {
            // The offer dialog opens only when the ad has finished loading; otherwise a toast with
            // the load error text is shown.
            if(rewardedAd == null || !rewardedAd.isReady()) {
                showToast(GameMenuActivity.this, getString(R.string.video_ad_load_error), 2);
                return;
            }

            int width = rootLL.getWidth();
            int height = rootLL.getHeight();

            if(ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                if(width < height) {
                    width = rootLL.getHeight();
                    height = rootLL.getWidth();
                }
            } else {
                if(width > height) {
                    width = rootLL.getHeight();
                    height = rootLL.getWidth();
                }
            }

            // Confirming shows the ad; the negative button only closes the dialog.
            Dialog diag = new PistiAlertDialog(
                    GameMenuActivity.this,
                    "Ekstra Puan Kazan",
                    "Ödüllü video seyret, 5 ekstra puan kazan!",
                    new PistiAlertDialog.OnPositiveButtonListener() {
                        @Override
                        public void click() {
                            showMaxRewardedVideo();
                        }
                    },
                    "Video Seyret",
                    new PistiAlertDialog.OnNegativeButtonListener() {
                        @Override
                        public void click() {

                        }
                    },
                    "Kapat",
                    width,
                    height);
            try {
                diag.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(v == facebookButton) {
            // A fresh callback manager per tap means onActivityResult forwards only the share
            // result of this tap; success and error set it back to null, while a cancel keeps it.
            sCallbackManager = CallbackManager.Factory.create();

            if (shareDialog == null) {
                shareDialog = new ShareDialog(this);
            }

            shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("Invitation", "Invitation Sent Successfully");
                    BaseGameActivity.showToast(GameMenuActivity.this, "Davet İsteğiniz başarıyla gönderilmiştir.", 0);
                    sCallbackManager = null;
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(@NotNull FacebookException error) {
                    sCallbackManager = null;
                    BaseGameActivity.showToast(GameMenuActivity.this, "Davet gönderilirken sorun oluştu", 1);
                    Log.d("Invitation", "Error Occured");
                }
            });

            // The share dialog opens only when the platform can show link content; an exception
            // while showing it is ignored.
            if (ShareDialog.canShow(ShareLinkContent.class)) {

                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.pisti"))
                        .build();

                try {
                    shareDialog.show(linkContent);
                } catch (Exception e) {
                }
            }
        }
        else if(v == infoButton) {
            try {

                int width = rootLL.getWidth();
                int height = rootLL.getHeight();

                if(ScreenUtils.isLandscapeScreen(GameMenuActivity.this)) {
                    if(width < height) {
                        width = rootLL.getHeight();
                        height = rootLL.getWidth();
                    }
                } else {
                    if(width > height) {
                        width = rootLL.getHeight();
                        height = rootLL.getWidth();
                    }
                }

                RulesDialog rulesDialog = new RulesDialog(GameMenuActivity.this,
                        width,
                        height);
                rulesDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks readiness again because time passes between the check in onClick and the tap on the
     * dialog's confirm button.
     */
    private void showMaxRewardedVideo() {
        if(rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        }
    }
}
