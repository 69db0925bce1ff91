/*
 * Hosts a Pisti card game screen. onCreate reads the table size, stats and mode from the intent
 * extras, binds and sizes the views, and creates banner, MREC and interstitial ads. It then seats
 * random computer opponents and inserts one of three game views chosen by the mode, while sound
 * loads on a worker thread. Public setters indexed by seat (0 is the own player) update the
 * points, totals, turn indicators and card counter around the game view. Ad listeners and load
 * methods share the retry count and the MREC flag, and paid impressions of each ad format go to
 * Firebase Analytics. Leaving a running game records a loss.
 */
package com.game.pisti;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.game.pisti.base.BasePistiGame;
import com.game.pisti.components.PistiAlertDialog;
import com.game.pisti.dortlupisti.DortluPistiGame;
import com.game.pisti.esli.EsliPistiGame;
import com.game.pisti.pisti.PistiGame;
import com.game.pisti.utils.OvalTransform;
import com.game.pisti.utils.PreferencesUtils;
import com.game.pisti.utils.ProfileInfoSharedPreferences;
import com.game.pisti.utils.ScreenUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PistiActivity extends BaseGameActivity implements View.OnClickListener{

    public static final String TAG = "OfflinePistiActivity";
    /**
     * Request code checked in onActivityResult; a result for it shows a toast.
     */
    public static final int FROM_APP_RATE = 1;
    protected MaxInterstitialAd interstitialAd;
    private LinearLayout gameContainerLL;
    /**
     * Size of the game area, read from the "width" and "height" extras. Both are zero when the
     * activity starts without extras, which makes every size derived in setCardSizes zero.
     */
    public int gameWidth, gameHeight;

    /**
     * The active game view created by setGame. finish, onBackPressed and the interstitial listener
     * all call into it, so it must exist before any of them run.
     */
    private BasePistiGame basePistiGame;
    private ImageView ownImageIV, secondCompetitorImageIV, thirdCompetitorImageIV, firstCompetitorImageIV;

    private ImageView secondCompetitorIndicatorIV, thirdCompetitorIndicatorIV, firstCompetitorIndicatorIV, ownIndicatorIV;
    private TextView firstCompetitorTotalPointTV, secondCompetitorTotalPointTV, thirdCompetitorTotalPointTV, ownTotalPointTV;

    private SoundPool soundPool;
    /**
     * Sound ids returned by SoundPool.load on the worker thread; they stay 0 until
     * initializeSoundPool has loaded them.
     */
    private int dealId, pistiId;
    /**
     * Mode from the "mode" extra, compared with BasePistiGame constants in setGame, setPoint,
     * setTotalPoint and setTurnIndicators. Changing it after setGame would make the setters map
     * seats differently from the seats setGame hid.
     */
    private int gameMode = 0;
    private long win, lose, score;
    /**
     * Playback gain in the range 0 to 1: the current music stream volume divided by its maximum.
     */
    private float volume;
    private ImageView volumeImg, vibrateImg;

    /**
     * Card size in pixels, derived by setCardSizes; the height is always 1.5 times the width.
     */
    public int cardWidth, cardHeight;
    /**
     * Static, so the vibration setting can be read without an activity reference and is shared by
     * every instance; it is refreshed by setTheme and by the vibration toggle.
     */
    public static boolean vibratePref;
    public boolean soundPref;
    /**
     * Set by the MREC listener on load and cleared on hide or on a load or display failure;
     * setMRECAdLoaded lets other code override it.
     */
    public boolean isMRECAdLoaded = false;
    private LinearLayout.LayoutParams params;
    private FrameLayout bannerAdContainer;

    private String ownPlayerName;

    /**
     * Opponent seats that setGame hides in two-player mode.
     */
    private FrameLayout firstCompetitorFL, thirdCompetitorFL;
    private FrameLayout rootFL;
    private TextView firstCompetitorNameTV, secondCompetitorNameTV,
            thirdCompetitorNameTV, ownNameTV, firstCompetitorPointTV, secondCompetitorPointTV,
            thirdCompetitorPointTV, ownPointTV, totalRemaingCardTV;

    /**
     * Count of consecutive interstitial load failures. It sets the backoff delay and is reset on a
     * successful load or by loadInterstitialAd.
     */
    private int retryAttempt;

    private MaxAdView maxBannerAdView, maxMRECAd;
    private FrameLayout ownPlayerFL;
    /**
     * Height of the own player's strip: card height plus 55 dp, computed in setCardSizes.
     */
    public int ownPlayerHeight;
    private ImageView ownPlayerDentImg;

    /**
     * Builds the banner view, attaches it to bannerAdContainer and starts loading.
     * bannerAdContainer must already be bound by setViews, or addView is called on a null
     * container.
     */
    private void createBannerAd()
    {
        maxBannerAdView = new MaxAdView(getString(R.string.applovin_banner_ad_id), this);
        // Each paid impression is logged twice to Firebase, as the standard ad impression event
        // and as paid_ad_impression, with the revenue in USD and the AppLovin country code. The
        // try keeps an analytics failure from escaping the SDK callback.
        maxBannerAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull MaxAd ad) {
                if (ad != null) {
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PistiActivity.this);
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "MAX");
                        params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
                        params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getLabel());
                        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, "Pisti_Banner_Ad");
                        params.putDouble(FirebaseAnalytics.Param.VALUE, ad.getRevenue());
                        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                        params.putString(FirebaseAnalytics.Param.LOCATION_ID, AppLovinSdk.getInstance(PistiActivity.this).getConfiguration().getCountryCode());

                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
                        firebaseAnalytics.logEvent("paid_ad_impression", params);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Full width plus the adaptive banner height for this device, converted from dp to pixels
        // because FrameLayout.LayoutParams takes pixel values.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Get the adaptive banner height.
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize( this ).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx( this, heightDp );

        maxBannerAdView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));

        // Asks the SDK for an adaptive banner, with a local reference width of 400.
        maxBannerAdView.setExtraParameter("adaptive_banner", "true");
        maxBannerAdView.setLocalExtraParameter("adaptive_banner_width", 400);
        int adaptiveHeightPx = maxBannerAdView.getAdFormat().getAdaptiveSize(400, this).getHeight();

        bannerAdContainer.addView(maxBannerAdView);

        // loadAd is wrapped on its own, so an SDK exception here still lets setAds go on to create
        // the MREC and interstitial.
        try {
            maxBannerAdView.loadAd();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the interstitial and its listeners without loading it. Loading starts only through
     * loadInterstitialAd or the retry handler below.
     */
    private void createInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getString(R.string.applovin_fullscreen_ad_id), this);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad)
            {
                // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
                Log.d("MAX ADS", "onAdLoaded");

                // Reset retry attempt
                retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error)
            {
                if(error != null) {
                    Log.d("MAX ADS", "onAdLoadFailed " + error.getCode());
                }

                // Interstitial ad failed to load
                // Retry with exponentially higher delays, giving up after five attempts

                retryAttempt++;
                // Worked example: failures 1 to 4 schedule a reload after 2, 4, 8 and 16 seconds
                // (2 to the power of the attempt count). The fifth failure returns without
                // rescheduling, so one load request gets at most five tries.
                if(retryAttempt >= 5) {
                    return;
                }

                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, retryAttempt ) );

                // new Handler() binds to the looper of the thread that delivered this callback, so
                // the retry runs on that thread.
                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run()
                    {
                        interstitialAd.loadAd();
                    }
                }, delayMillis );
            }

            // Tells the game an ad is covering it; onAdHidden clears the flag again.
            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d("MAX ADS", "onAdDisplayed");

                if(basePistiGame != null) {
                    basePistiGame.setAdShowing(true);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            // When the ad closes, the game is told it is no longer covered. If its
            // needInitializeGame flag is set, the flag is cleared first so the restart happens
            // only once, and a new game with the same player count starts one second later.
            @Override
            public void onAdHidden(MaxAd ad) {
                if(basePistiGame != null) {
                    basePistiGame.setAdShowing(false);

                    if(basePistiGame.isNeedInitializeGame()) {
                        basePistiGame.setNeedInitializeGame(false);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the field is read when the delayed run
                                // happens, one second later.
                                if(basePistiGame != null)
                                    basePistiGame.initalizeGame(basePistiGame.getTotalPlayerCount());
                            }
                        }, 1000);
                    }
                }
            }
        });

        // Same Firebase logging as the banner, labelled with the full-screen unit name.
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (ad != null) {
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PistiActivity.this);
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "MAX");
                        params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
                        params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getLabel());
                        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, "Pisti_FullScreen_Ad");
                        params.putDouble(FirebaseAnalytics.Param.VALUE, ad.getRevenue());
                        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                        params.putString(FirebaseAnalytics.Param.LOCATION_ID, AppLovinSdk.getInstance(PistiActivity.this).getConfiguration().getCountryCode());

                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
                        firebaseAnalytics.logEvent("paid_ad_impression", params);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the 300x250 dp MREC view and its listeners. Unlike the banner, it is neither added to
     * a layout nor loaded here; getMaxMRECAd hands it out and loadMRECAd loads it.
     */
    private void createMRECAd()
    {
        maxMRECAd = new MaxAdView(getString(R.string.applovin_mrec_ad_id), MaxAdFormat.MREC, this);
        maxMRECAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                // isMRECAdLoaded follows this listener: true after a load, false after a hide, a
                // load failure or a display failure.
                isMRECAdLoaded = true;
                PistiApplication.infoLog("PİSTİ", "LOADED MREC");
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                PistiApplication.infoLog("PİSTİ", "DISPLAY MREC");
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {}

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                isMRECAdLoaded = false;
                PistiApplication.infoLog("PİSTİ", "HIDDEN MREC");
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                isMRECAdLoaded = false;
                PistiApplication.infoLog("PİSTİ", "LOAD FAILED MREC" + maxError.getMessage());
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
                isMRECAdLoaded = false;
                PistiApplication.infoLog("PİSTİ", "DISPLAY FAILED MREC" + maxError.getMessage());
            }

            @Override
            public void onAdExpanded(@NonNull MaxAd ad) {}

            @Override
            public void onAdCollapsed(@NonNull MaxAd ad) {}
        });

        // Same Firebase logging as the banner, labelled with the MREC unit name.
        maxMRECAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull MaxAd ad) {
                if (ad != null) {
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PistiActivity.this);
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "MAX");
                        params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
                        params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getLabel());
                        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, "Pisti_MREC_Ad");
                        params.putDouble(FirebaseAnalytics.Param.VALUE, ad.getRevenue());
                        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                        params.putString(FirebaseAnalytics.Param.LOCATION_ID, AppLovinSdk.getInstance(PistiActivity.this).getConfiguration().getCountryCode());

                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
                        firebaseAnalytics.logEvent("paid_ad_impression", params);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Fixed 300x250 dp MREC size
        int widthPx = AppLovinSdkUtils.dpToPx( this, 300 );
        // dpToPx turns the fixed dp size into pixels for the layout params, which centre the view
        // horizontally in whatever parent holds it.
        int heightPx = AppLovinSdkUtils.dpToPx( this, 250 );
        maxMRECAd.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx, Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Runs on the worker thread started in onCreate. It builds a two-stream SoundPool for game
     * audio, loads the deal and pisti clips, and takes a snapshot of the volume.
     */
    private void initializeSoundPool() {
        // Routes the hardware volume keys to the music stream, the same stream whose level sets
        // the volume below.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage( AudioAttributes.USAGE_GAME )
                .build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes( audioAttributes )
                .build();

        // Load failures are only printed, leaving the id that failed, and any after it, at 0.
        try {
            dealId = soundPool.load(this, R.raw.deal, 1);
            pistiId = soundPool.load(this, R.raw.pisti, 1);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Worked example: a music stream at 7 of a maximum of 15 gives a volume of 7/15 ≈ 0.47,
        // used for both channels in every play call. Later changes to the system volume are not
        // read again.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = actualVolume / maxVolume;
    }

    /**
     * Creates the three ad types in order. They share one try, so an exception in one skips the
     * ones after it.
     */
    private void setAds() {
        try
        {
            createBannerAd();
            createMRECAd();
            createInterstitialAd();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives the card size from the game area. In landscape the width is a sixth of the height;
     * in portrait the width is divided by a factor picked by PistiApplication.heightType: 3.7,
     * 3.4, 3.1, or 2.9 for any other value. Worked example, portrait with gameWidth 1080 and
     * heightType 0: 1080 / 2.9 = 372.4, truncated to 372, so cardHeight = 558.
     */
    private void setCardSizes()
    {
        if (ScreenUtils.isLandscapeScreen(this))
            cardWidth = (int) (gameHeight / 6.0F);
        else {
            if(PistiApplication.heightType == 3) {
                cardWidth = (int) (gameWidth / 3.7F);
            } else {
                if(PistiApplication.heightType == 2) {
                    cardWidth = (int) (gameWidth / 3.4F);
                } else {
                    if(PistiApplication.heightType == 1) {
                        cardWidth = (int) (gameWidth / 3.1F);
                    } else {
                        cardWidth = (int) (gameWidth / 2.9F);
                    }
                }
            }
        }

        cardHeight = (int) (cardWidth * 1.5F);

        // The own-player strip is one card tall plus 55 dp, pinned to the bottom. At density 2.75
        // the extra is 151 px (55 × 2.75 = 151.25, truncated), giving 709 px for the example
        // above.
        ownPlayerHeight = cardHeight + (int) (55 * PistiApplication.getMetrics(this).density);
        FrameLayout.LayoutParams ownPlayerLayoutParams = new FrameLayout.LayoutParams(gameWidth, ownPlayerHeight);
        ownPlayerLayoutParams.gravity = Gravity.BOTTOM;
        ownPlayerFL.setLayoutParams(ownPlayerLayoutParams);

        // The dent image is sized from the width alone (1080 / 3.5 gives 308 px) and is offset
        // down by the same 55 dp added to the strip height.
        int dentHeight = (int) (gameWidth / 3.5f);
        FrameLayout.LayoutParams ownPlayerDentImgLayoutParams = new FrameLayout.LayoutParams(gameWidth, dentHeight);
        ownPlayerDentImgLayoutParams.topMargin = (int) (55 * PistiApplication.getMetrics(this).density);
        ownPlayerDentImg.setLayoutParams(ownPlayerDentImgLayoutParams);
    }

    /**
     * Seats three opponents with distinct random avatars, none equal to the player's own. It shows
     * their names and stores each avatar index and name in preferences.
     */
    private void setPlayerAvatarsAndNames() {
        int avatarIndex;

        ArrayList<Integer> indexList = new ArrayList<>();
        for(int i = 0; i< BaseGameActivity.avatarIds.length; i++) {
            indexList.add(i);
        }

        // The list holds i at position i, so this drops the player's avatar whether the index is
        // taken as a position or as a value. Each draw then removes its pick, so the avatar table
        // needs at least four entries, or the last nextInt gets a bound of zero.
        indexList.remove(ProfileInfoSharedPreferences.getAvatarIndex(this));
        Random random = new Random();
        int listIndex = random.nextInt(indexList.size());
        avatarIndex = indexList.get(listIndex);
        indexList.remove(listIndex);
        // Image load errors are swallowed, so a failed avatar leaves the image view unchanged
        // while the name is still set.
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[avatarIndex]).transform(new OvalTransform()).into(firstCompetitorImageIV);
        } catch(Exception e) {}

        firstCompetitorNameTV.setText(BaseGameActivity.avatarNames[avatarIndex]);

        PreferencesUtils.setPreferredFirstCompAvatar(this, avatarIndex);
        PreferencesUtils.setPreferredFirstCompName(this, BaseGameActivity.avatarNames[avatarIndex]);

        listIndex = random.nextInt(indexList.size());
        avatarIndex = indexList.get(listIndex);
        indexList.remove(listIndex);
        try
        {
            Picasso.get().load(BaseGameActivity.avatarIds[avatarIndex]).transform(new OvalTransform()).into(secondCompetitorImageIV);
        } catch(Exception e) {}
        secondCompetitorNameTV.setText(BaseGameActivity.avatarNames[avatarIndex]);
        PreferencesUtils.setPreferredSecondCompAvatar(this, avatarIndex);
        PreferencesUtils.setPreferredSecondCompName(this, BaseGameActivity.avatarNames[avatarIndex]);

        listIndex = random.nextInt(indexList.size());
        avatarIndex = indexList.get(listIndex);
        indexList.remove(listIndex);
        try
        {
            Picasso.get().load(BaseGameActivity.avatarIds[avatarIndex]).transform(new OvalTransform()).into(thirdCompetitorImageIV);
        } catch(Exception e) {}
        thirdCompetitorNameTV.setText(BaseGameActivity.avatarNames[avatarIndex]);
        PreferencesUtils.setPreferredThirdCompAvatar(this, avatarIndex);
        PreferencesUtils.setPreferredThirdCompName(this, BaseGameActivity.avatarNames[avatarIndex]);
    }

    /**
     * Applies the stored theme background, then sets the sound and vibration icons and the cached
     * flags from preferences. The stored theme index must be within themeImageResArray.
     */
    private void setTheme() {
        rootFL.setBackgroundResource(PreferencesUtils.themeImageResArray[PreferencesUtils.getPreferredTheme(this)]);

        if (PreferencesUtils.getPreferredSoundEffect(this)) {
            volumeImg.setImageResource(R.drawable.game_icon_sound_on);
        } else {
            volumeImg.setImageResource(R.drawable.game_icon_sound_off);
        }

        if (PreferencesUtils.getPreferredVibration(this)) {
            vibrateImg.setImageResource(R.drawable.game_icon_vibration_on);
        } else {
            vibrateImg.setImageResource(R.drawable.game_icon_vibration_off);
        }

        soundPref = PreferencesUtils.getPreferredSoundEffect(this);
        vibratePref = PreferencesUtils.getPreferredVibration(this);
    }

    /**
     * Binds every header view and loads the own avatar. It ends with setCardSizes and setTheme
     * because both use views bound here.
     */
    private void setViews() {
        ownImageIV = findViewById(R.id.ownImageIV);

        String photoUrl = ProfileInfoSharedPreferences.getProfileImageUrl(this);

        try {
            // A signed-in player with a non-empty photo URL gets the remote photo; anyone else
            // gets the bundled avatar at the stored index. Both go through OvalTransform.
            if (ProfileInfoSharedPreferences.isLogin(this) && photoUrl != null && !photoUrl.equals("")) {
                Picasso.get().load(photoUrl).transform(new OvalTransform()).into(ownImageIV);
            } else {
                Picasso.get().load(BaseGameActivity.avatarIds[ProfileInfoSharedPreferences.getAvatarIndex(this)]).transform(new OvalTransform()).into(ownImageIV);
            }
        }catch (Exception e) {}

        bannerAdContainer = findViewById(R.id.bannerAdContainer);

        secondCompetitorImageIV = findViewById(R.id.secondCompetitorImageIV);
        thirdCompetitorImageIV = findViewById(R.id.thirdCompetitorImageIV);
        firstCompetitorImageIV = findViewById(R.id.firstCompetitorImageIV);
        ownPlayerFL = findViewById(R.id.ownPlayerFL);
        ownPlayerDentImg = findViewById(R.id.ownPlayerDentImg);

        firstCompetitorIndicatorIV = findViewById(R.id.firstCompetitorIndicatorIV);
        secondCompetitorIndicatorIV = findViewById(R.id.secondCompetitorIndicatorIV);
        thirdCompetitorIndicatorIV = findViewById(R.id.thirdCompetitorIndicatorIV);
        ownIndicatorIV = findViewById(R.id.ownIndicatorIV);

        firstCompetitorTotalPointTV = findViewById(R.id.firstCompetitorTotalPointTV);
        secondCompetitorTotalPointTV = findViewById(R.id.secondCompetitorTotalPointTV);
        thirdCompetitorTotalPointTV = findViewById(R.id.thirdCompetitorTotalPointTV);
        ownTotalPointTV = findViewById(R.id.ownTotalPointTV);

        firstCompetitorFL = findViewById(R.id.firstCompetitorFL);
        thirdCompetitorFL = findViewById(R.id.thirdCompetitorFL);

        rootFL = findViewById(R.id.rootFL);

        firstCompetitorPointTV = findViewById(R.id.firstCompetitorPointTV);
        secondCompetitorPointTV = findViewById(R.id.secondCompetitorPointTV);
        thirdCompetitorPointTV = findViewById(R.id.thirdCompetitorPointTV);
        ownPointTV = findViewById(R.id.ownPointTV);



        ownNameTV = findViewById(R.id.ownNameTV);
        firstCompetitorNameTV = findViewById(R.id.firstCompetitorNameTV);
        secondCompetitorNameTV = findViewById(R.id.secondCompetitorNameTV);
        thirdCompetitorNameTV = findViewById(R.id.thirdCompetitorNameTV);

        totalRemaingCardTV = findViewById(R.id.totalRemainingCardTV);
        gameContainerLL = findViewById(R.id.gameContainerLL);

        // Match-parent params that setGame reuses when adding the game view to gameContainerLL.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        volumeImg = findViewById(R.id.volumeImg);
        volumeImg.setOnClickListener(this);

        vibrateImg = findViewById(R.id.vibrateImg);
        vibrateImg.setOnClickListener(this);

        setCardSizes();

        setTheme();
    }

    /**
     * Sets RESULT_OK for the caller. If the game is still running (isGameResume), it then records
     * a loss: the lost event is incremented, the strike count is reset to 0 and bonus achievements
     * are revealed. basePistiGame must be set before this runs.
     */
    public void finish() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);

        super.finish();

        if(basePistiGame.isGameResume()) {
            incrementPlayerEvent(getString(R.string.lost_event));

            // Reset strike count
            ProfileInfoSharedPreferences.setStrikeCount(this, 0);

            // Reveal bonus achivements
            revealBonusAchievements();
        }
    }

    public MaxAdView getMaxMRECAd() {
        return maxMRECAd;
    }

    /**
     * Set by onConnected or onDisconnected; null until one of them has run.
     */
    public String getOwnPlayerName() {
        return ownPlayerName;
    }

    /**
     * Posts to the UI thread. If an interstitial exists, it is loaded with retryAttempt reset to
     * 0, so the new load gets the full five-try budget; otherwise one is created first.
     */
    public void loadInterstitialAd()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PistiApplication.infoLog("ADS", "LOADING NEW ADS");

                try {
                    if(interstitialAd != null) {
                        retryAttempt = 0;
                        interstitialAd.loadAd();
                    } else {
                        createInterstitialAd();
                        interstitialAd.loadAd();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops the MREC's auto-refresh and issues a single load; the listener then sets
     * isMRECAdLoaded. Errors, including a null maxMRECAd, are swallowed.
     */
    public void loadMRECAd()
    {
        try {
            maxMRECAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            // pause auto-refresh
            maxMRECAd.stopAutoRefresh();
            maxMRECAd.loadAd();

            PistiApplication.infoLog("PİSTİ", "LOAD MREC");
        } catch (Exception e) {
        }
    }

    /**
     * Only the FROM_APP_RATE request code is handled. The result code is not checked, so any
     * return from that request shows the toast.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == PistiActivity.FROM_APP_RATE) {
            showToast(this, "Tebrikler, 500 puan kazandınız!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * While the game is running, back asks for confirmation. "Evet" calls finish, which records
     * the loss, and the "Hayır" listener does nothing. Otherwise the default back handling
     * applies.
     */
    public void onBackPressed() {
        if(basePistiGame.isGameResume()) {
            try {
                new PistiAlertDialog(this, getString(R.string.warning), getString(R.string.quitMessage), new PistiAlertDialog.OnPositiveButtonListener() {
                    public void click() {
                        finish();
                    }
                }, "Evet", new PistiAlertDialog.OnNegativeButtonListener() {
                    public void click() {
                    }
                }, "Hayır", gameWidth, gameHeight).show();
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Flips the stored preference for the tapped icon, then reads it back to pick the icon and
     * refresh soundPref or vibratePref, so the cached flag matches the stored value.
     */
    public void onClick(View v)
    {
        if (v == volumeImg)
        {
            PreferencesUtils.setPreferredSoundEffect(this, !PreferencesUtils.getPreferredSoundEffect(this));
            if (PreferencesUtils.getPreferredSoundEffect(this)) {
                volumeImg.setImageResource(R.drawable.game_icon_sound_on);
            } else {
                volumeImg.setImageResource(R.drawable.game_icon_sound_off);
            }

            soundPref = PreferencesUtils.getPreferredSoundEffect(this);
        } else {
            if (v == vibrateImg) {
                PreferencesUtils.setPreferredVibration(this, !PreferencesUtils.getPreferredVibration(this));
                if (PreferencesUtils.getPreferredVibration(this)) {
                    vibrateImg.setImageResource(R.drawable.game_icon_vibration_on);
                } else {
                    vibrateImg.setImageResource(R.drawable.game_icon_vibration_off);
                }

                vibratePref = PreferencesUtils.getPreferredVibration(this);
            }
        }
    }
    /**
     * After Google sign-in, asks the players client for the current player and shows its display
     * name, or "Siz" when the name is null or empty. Nothing happens if playersClient is null or
     * the task fails.
     */
    public void onConnected(GoogleSignInAccount googleSignInAccount)
    {
        if(playersClient != null)
        {
            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(@NonNull Task<Player> task)
                {
                    if(task.isSuccessful() && task.getResult() != null)
                    {
                        try {
                            Player player = task.getResult();
                            String displayName = player.getDisplayName();

                            if(displayName == null || displayName.equals(""))
                            {
                                ownPlayerName = "Siz";
                                ownNameTV.setText("Siz");
                            }
                            else
                            {
                                ownNameTV.setText(displayName);
                                ownPlayerName = displayName;
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * The extras must be read first, because setViews calls setCardSizes, which uses gameWidth and
     * gameHeight. setViews must come before setAds, setPlayerAvatarsAndNames and setGame, which
     * need bannerAdContainer, the name views and params.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pisti_activity);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // "level" goes into the inherited status field.
            status = extras.getInt("level");

            win = extras.getLong("win");
            lose = extras.getLong("lose");
            score = extras.getLong("score");
            gameMode = extras.getInt("mode");

            gameWidth = extras.getInt("width");
            gameHeight = extras.getInt("height");
        }

        AppData.loadAppData(this);

        setViews();
        setAds();
        setPlayerAvatarsAndNames();
        setGame();

        // Keeps the screen on for the whole game; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Sound setup runs on a single-thread executor that shuts itself down after its one task,
        // so onCreate does not wait for the clips. Until the task finishes, soundPool is null and
        // the play calls fall into their catch.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                initializeSoundPool();
                executor.shutdown();
            }
        });
    }

    /**
     * Destroys the three ad objects before the superclass teardown, then clears keep-screen-on and
     * releases the sound pool, ignoring failures in that last step.
     */
    @Override
    protected void onDestroy() {
        if (maxMRECAd != null) {
            maxMRECAd.destroy();
        }

        if (maxBannerAdView != null) {
            maxBannerAdView.destroy();
        }

        if(interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onDestroy();

        try{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if(soundPool != null) {
                soundPool.release();
            }
        } catch (Exception e) {

        }

        // If the activity is being destroyed without finishing, for example on a configuration
        // change, finish is called so its result and loss handling still run.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Without Google sign-in, the own name comes from the stored local profile name, or "Siz" when
     * that is empty.
     */
    public void onDisconnected() {
        if(!ProfileInfoSharedPreferences.getProfileLocalName(this).equals("")) {
            ownNameTV.setText(ProfileInfoSharedPreferences.getProfileLocalName(this));
            ownPlayerName = ProfileInfoSharedPreferences.getProfileLocalName(this);
        } else {
            ownNameTV.setText("Siz");
            ownPlayerName = "Siz";
        }
    }

    /**
     * Plays only if sound is on and the activity is resumed (isResumed comes from the base
     * activity). The volume applies to both channels, with priority 1, no loop and normal rate.
     */
    public void playDealSound()
    {
        if(!soundPref)
            return;

        if(!isResumed)
        {
            return;
        }

        try {
            soundPool.play(dealId, volume, volume, 1, 0, 1.0f);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same checks as playDealSound, for the pisti clip.
     */
    public void playPistiSound()
    {
        if(!soundPref)
            return;

        if(!isResumed)
        {
            return;
        }

        try {
            soundPool.play(pistiId, volume, volume, 1, 0, 1.0f);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing game view with a new one for gameMode. IKILI_MODE hides the first and
     * third opponent seats and uses PistiGame, DORTLU_MODE uses DortluPistiGame, and every other
     * value gets EsliPistiGame.
     */
    public void setGame() {
        gameContainerLL.removeAllViews();
        if (gameMode == BasePistiGame.IKILI_MODE) {
            firstCompetitorNameTV.setVisibility(View.INVISIBLE);
            firstCompetitorPointTV.setVisibility(View.INVISIBLE);
            thirdCompetitorNameTV.setVisibility(View.INVISIBLE);
            thirdCompetitorPointTV.setVisibility(View.INVISIBLE);
            firstCompetitorFL.setVisibility(View.INVISIBLE);
            thirdCompetitorFL.setVisibility(View.INVISIBLE);

            basePistiGame = new PistiGame(this);
            gameContainerLL.addView(basePistiGame, params);
        } else if(gameMode == BasePistiGame.DORTLU_MODE) {
            basePistiGame = new DortluPistiGame(this);
            gameContainerLL.addView(basePistiGame, params);
        } else {
            basePistiGame = new EsliPistiGame(this);
            gameContainerLL.addView(basePistiGame, params);
        }
    }

    public void setMRECAdLoaded(boolean value) {
        isMRECAdLoaded = value;
    }

    /**
     * Index 0 is the own seat. With four seats, 1 to 3 map to the first, second and third
     * opponent. In two-player mode only 0 and 1 are used, and 1 goes to the second opponent, the
     * seat setGame leaves visible. Any other index is ignored.
     */
    public void setPoint(int index, int point)
    {
        if (gameMode != BasePistiGame.IKILI_MODE) {
            switch (index) {
                case 0:
                    ownPointTV.setText("" + point);
                    break;
                case 1:
                    firstCompetitorPointTV.setText("" + point);
                    break;
                case 2:
                    secondCompetitorPointTV.setText("" + point);
                    break;
                case 3:
                    thirdCompetitorPointTV.setText("" + point);
                    break;
            }
        } else {
            switch (index) {
                case 0:
                    ownPointTV.setText("" + point);
                    break;
                case 1:
                    secondCompetitorPointTV.setText("" + point);
                    break;
            }
        }
    }

    /**
     * Shows the remaining card count; the null check covers calls made before setViews has bound
     * the view.
     */
    public void setRemaningCardCount(int count)
    {
        if(totalRemaingCardTV != null) {
            totalRemaingCardTV.setText("" + count);
        }
    }

    /**
     * Same seat mapping as setPoint, applied to the running totals.
     */
    public void setTotalPoint(int index, int totalPoint)
    {
        if (gameMode != BasePistiGame.IKILI_MODE) {
            switch (index) {
                case 0:
                    ownTotalPointTV.setText("" + totalPoint);
                    break;
                case 1:
                    firstCompetitorTotalPointTV.setText("" + totalPoint);
                    break;
                case 2:
                    secondCompetitorTotalPointTV.setText("" + totalPoint);
                    break;
                case 3:
                    thirdCompetitorTotalPointTV.setText("" + totalPoint);
                    break;
            }
        } else {
            switch (index) {
                case 0:
                    ownTotalPointTV.setText("" + totalPoint);
                    break;
                case 1:
                    secondCompetitorTotalPointTV.setText("" + totalPoint);
                    break;
            }
        }
    }

    /**
     * Hides all four indicators, then shows only the one for index, using setPoint's mapping; an
     * unmapped index leaves none visible.
     */
    public void setTurnIndicators(int index)
    {
        ownIndicatorIV.setVisibility(View.INVISIBLE);
        firstCompetitorIndicatorIV.setVisibility(View.INVISIBLE);
        secondCompetitorIndicatorIV.setVisibility(View.INVISIBLE);
        thirdCompetitorIndicatorIV.setVisibility(View.INVISIBLE);

        if (gameMode != BasePistiGame.IKILI_MODE) {
            switch (index) {
                case 0:
                    ownIndicatorIV.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    firstCompetitorIndicatorIV.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    secondCompetitorIndicatorIV.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    thirdCompetitorIndicatorIV.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            switch (index) {
                case 0:
                    ownIndicatorIV.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    secondCompetitorIndicatorIV.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Shows the interstitial only if it exists and is ready, and logs ad_show only when it is
     * shown. If the ad is not ready, nothing is shown and no load is started. The inner catch
     * handles Error and the outer one Exception, so neither reaches the caller.
     */
    public void showMaxAd() {
        try {
            try {
                if(interstitialAd != null) {
                    if(interstitialAd.isReady()) {
                        interstitialAd.showAd();

                        Bundle params = new Bundle();
                        params.putString("ads", "ads");
                        FirebaseAnalytics.getInstance(this).logEvent("ad_show", params);
                    }
                }
            }catch (Error e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
