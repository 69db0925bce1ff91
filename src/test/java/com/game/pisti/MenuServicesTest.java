/*
 * Checks the menu's Google Play Games sign-in, reconnect and sign-out, rewarded video, Facebook
 * sharing and first-run tutorial under Robolectric. Each test starts the app through AppHost and
 * stands in for the outside screens: it reads the request the menu started for a result, then
 * answers it with receiveResult. Play Games scores and events are seeded through the Games clients
 * before sign-in, so the profile has known values to show. Helpers pick out the started-for-result
 * request, build an account, walk the tutorial overlay and play a single card in a game.
 */
package com.game.pisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.game.pisti.base.BasePistiGame;
import com.game.pisti.components.IskambilView;
import com.game.pisti.components.ReverseCardDialog;
import com.game.pisti.utils.ProfileInfoSharedPreferences;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuServicesTest {

    @Test
    public void signInShowsThePlayGamesProfileAndScreensUntilReconnectSignsOut() throws Exception {
        GameMenuActivity menu = AppHost.startApp();
        // The Play Games server knows this player (350 points, 7 wins, 3 losses) and a better one.
        GoogleSignInAccount account = account("g-menu");
        // A second account with 900 points is submitted first, so the signed-in player at 350
        // cannot be first on the board.
        Games.getLeaderboardsClient(menu, account("g-best")).submitScore(menu.getString(R.string.score_leaderboard), 900);
        record(menu, account, 350, 7, 3);

        signIn(menu, account);
        // Other tests' players may rank on the same board: the rank is the board's, below g-best's.
        long rank = Games.getLeaderboardsClient(menu, account).loadCurrentPlayerLeaderboardScore(
                menu.getString(R.string.score_leaderboard), 2, 0).getResult().get().getRank();
        assertTrue(rank > 1);
        assertEquals(Arrays.asList("Ali Veli", "350", "" + rank, "7", "3"), Arrays.asList(text(menu, R.id.profileNameTV),
                text(menu, R.id.scoreTV), text(menu, R.id.rankingTV), text(menu, R.id.winTV), text(menu, R.id.loseTV)));
        assertFalse(menu.findViewById(R.id.googleSignButton).isEnabled());
        // Signed in, the tutorial skips the avatar.
        AppHost.idle(1500);
        assertEquals(messages(menu, 2, 3, 4, 5), walkTutorial(menu));

        menu.findViewById(R.id.achievementsButton).performClick();
        // When signed in, the achievements button opens the achievements screen with code 9003;
        // when signed out, the same button starts sign-in with 9001, as
        // rejectedSignInFromAchievementsIsRecorded shows.
        assertEquals(9003, startedForResult(menu).requestCode);
        menu.findViewById(R.id.leaderboardsButton).performClick();
        ShadowActivity.IntentForResult leaderboards = startedForResult(menu);
        assertEquals(9002, leaderboards.requestCode);

        // The leaderboards screen answers that the player must reconnect: signed out, data cleared.
        shadowOf(menu).receiveResult(leaderboards.intent, 10001, null);
        // The reconnect answer clears everything at once: the in-memory state, the stored login
        // flag and the account Google keeps, and the menu falls back to the name prompt and rank
        // 0.
        assertFalse(menu.isSignedIn());
        assertFalse(ProfileInfoSharedPreferences.isLogin(menu));
        assertNull(GoogleSignIn.getLastSignedInAccount(menu));
        assertTrue(menu.findViewById(R.id.googleSignButton).isEnabled());
        assertEquals("İsim Giriniz", text(menu, R.id.profileNameTV));
        assertEquals("0", text(menu, R.id.rankingTV));
    }

    @Test
    public void rejectedSignInFromAchievementsIsRecorded() {
        GameMenuActivity menu = AppHost.startApp();

        menu.findViewById(R.id.achievementsButton).performClick();
        ShadowActivity.IntentForResult signIn = startedForResult(menu);
        assertEquals(9001, signIn.requestCode);
        // A cancelled result with no data is what declining the sign-in screen returns; the menu
        // stores the refusal and stays signed out.
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);

        assertTrue(ProfileInfoSharedPreferences.getRejectSignIn(menu));
        assertFalse(menu.isSignedIn());
        assertTrue(menu.findViewById(R.id.googleSignButton).isEnabled());
    }

    @Test
    public void aGameWhileSignedInReachesPlayGamesAndSettingsSignOut() throws Exception {
        GameMenuActivity menu = AppHost.startApp();
        GoogleSignInAccount account = account("g-game");
        // Seeded with 2 wins and 3 losses, so the counts read after the game show exactly what the
        // game added.
        record(menu, account, 120, 2, 3);
        signIn(menu, account);

        menu.findViewById(R.id.playButton).performClick();
        AppHost.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.playPistiBtn).performClick();
        AppHost.idle(300);
        PistiActivity game = (PistiActivity) AppHost.launchStarted();
        // The game screen signs in silently and shows the Play Games name.
        assertTrue(game.isSignedIn());
        assertEquals("Ali Veli", text(game, R.id.ownNameTV));

        // One card played, then back and "Evet": a lost game.
        playOneCard(game);
        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(game.isFinishing());
        // Robolectric hands no result from one activity to another by itself, so the game's result
        // code and data are passed to the menu here, keyed by the intent that started the game.
        shadowOf(menu).receiveResult(game.getIntent(), shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        // After the wait, wins stay at 2 and losses go from 3 to 4: leaving by back and "Evet"
        // counts as one lost game.
        AppHost.idle(5100);
        assertEquals("2", text(menu, R.id.winTV));
        assertEquals("4", text(menu, R.id.loseTV));

        menu.findViewById(R.id.settingsButton).performClick();
        AppHost.idle(300);
        // The sign-out button is enabled here because a login is stored; without one it is
        // disabled, as MenuTest's settings test checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.googleSignOutBtn).performClick();
        assertFalse(menu.isSignedIn());
        assertFalse(ProfileInfoSharedPreferences.isLogin(menu));
    }

    @Test
    public void rewardedVideoWatchedToItsEndAddsFivePoints() {
        // The setting is stored before the menu starts; with the default, the button and its badge
        // end up INVISIBLE, as the next test shows.
        ProfileInfoSharedPreferences.setShowRewardedVideoButton(AppHost.app(), 1);
        GameMenuActivity menu = AppHost.startApp();
        // Visibility is checked only after 3 s of idling, since the earlier rewarded-video test
        // reads the button right after start.
        AppHost.idle(3000);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.showRewardVideoButton).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rewardedVideoBadgeImg).getVisibility());

        menu.findViewById(R.id.showRewardVideoButton).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Ekstra Puan Kazan", ((TextView) question.findViewById(R.id.tvTitle)).getText().toString());
        question.findViewById(R.id.btnPositive).performClick();
        // 5200 ms of idle lets the video play to its end before the reward toast is read; the
        // score then goes from 0 to 5 once another second has passed.
        AppHost.idle(5200);
        assertEquals("Tebrikler, 5 puan kazandınız!", ShadowToast.getTextOfLatestToast());
        AppHost.idle(1000);
        assertEquals("5", text(menu, R.id.scoreTV));
    }

    @Test
    public void rewardedVideoNotLoadedShowsAnErrorAndTheDefaultSettingHidesTheButton() {
        GameMenuActivity menu = AppHost.startApp();
        // Clicked right after start, before any video has loaded, the button shows only the
        // load-error toast.
        menu.findViewById(R.id.showRewardVideoButton).performClick();
        assertEquals(menu.getString(R.string.video_ad_load_error), ShadowToast.getTextOfLatestToast());

        AppHost.idle(3000);
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.showRewardVideoButton).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.rewardedVideoBadgeImg).getVisibility());
    }

    @Test
    public void facebookShareShowsTheResultToasts() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.INTERNET);
        GameMenuActivity menu = AppHost.startApp();

        // Facebook's share screen answers as its dialog fragment does: the post, or an error.
        menu.findViewById(R.id.facebookBtn).performClick();
        ShadowActivity.IntentForResult share = startedForResult(menu);
        // The share request carries the "feed" protocol action; a result bundle with a post_id is
        // what a finished post returns.
        assertEquals("feed", share.intent.getStringExtra(NativeProtocol.EXTRA_PROTOCOL_ACTION));
        Bundle posted = new Bundle();
        posted.putString("post_id", "1_2");
        shadowOf(menu).receiveResult(share.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(share.intent, posted, null));
        assertEquals("Davet İsteğiniz başarıyla gönderilmiştir.", ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.facebookBtn).performClick();
        share = startedForResult(menu);
        // A cancelled result whose intent carries a FacebookException leads to the failure toast,
        // not the success one.
        shadowOf(menu).receiveResult(share.intent, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(share.intent, null, new FacebookException("Bağlantı yok")));
        assertEquals("Davet gönderilirken sorun oluştu", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorialWalksFiveTargetsOnce() {
        GameMenuActivity menu = AppHost.startApp();
        // After 1000 ms the tutorial is not up yet; after 500 ms more all five steps show in
        // order, and the avatar-tip flag is then stored.
        AppHost.idle(1000);
        assertEquals(new ArrayList<String>(), walkTutorial(menu));
        AppHost.idle(500);
        assertEquals(messages(menu, 1, 2, 3, 4, 5), walkTutorial(menu));
        assertTrue(ProfileInfoSharedPreferences.isAvatarTipsShown(menu));

        // A second start with the flag already stored shows no tutorial, even after 2000 ms.
        GameMenuActivity next = AppHost.startApp();
        AppHost.idle(2000);
        assertEquals(new ArrayList<String>(), walkTutorial(next));
    }

    /** The account as Google's sign-in screen hands it over. */
    private static GoogleSignInAccount account(String id) throws Exception {
        // The account is given every scope of the default games sign-in options, so it holds what
        // the app asks for at sign-in.
        JSONArray scopes = new JSONArray();
        for (Scope scope : GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopes()) {
            scopes.put(scope.getScopeUri());
        }
        // expirationTime is in epoch seconds, hence the division by 1000, and lies one hour ahead.
        return GoogleSignInAccount.zab(new JSONObject().put("id", id).put("email", id + "@example.com")
                .put("displayName", "Ali Veli").put("obfuscatedIdentifier", id).put("grantedScopes", scopes)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600)).toString());
    }

    /** The player's record on the Play Games server. */
    private static void record(Activity activity, GoogleSignInAccount account, long score, int won, int lost) {
        // The score goes to the leaderboard, and the win and loss counts go to their events, each
        // raised by the given number in one call.
        Games.getLeaderboardsClient(activity, account).submitScore(activity.getString(R.string.score_leaderboard), score);
        Games.getEventsClient(activity, account).increment(activity.getString(R.string.won_event), won);
        Games.getEventsClient(activity, account).increment(activity.getString(R.string.lost_event), lost);
    }

    /** Clicks the sign-in button and answers as Google's sign-in screen does: it keeps the account and returns it. */
    private static void signIn(GameMenuActivity menu, GoogleSignInAccount account) {
        menu.findViewById(R.id.googleSignButton).performClick();
        ShadowActivity.IntentForResult signIn = startedForResult(menu);
        assertEquals(9001, signIn.requestCode);
        zbn.zbc(menu).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, account);
        // The account goes back to the menu under the "googleSignInAccount" extra of an OK result.
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        AppHost.idle(100);
    }

    /** The next screen the activity started for a result, once the click's work has run. */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        // The idle lets work the click posted run, so the request has been made before it is read.
        AppHost.idle(100);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Activity.startActivity goes through startActivityForResult with code -1, so entries with
        // negative codes are plain starts and are skipped; null comes back when no request for a
        // result remains.
        while (started != null && started.requestCode < 0) {
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    private static void playOneCard(PistiActivity game) {
        BasePistiGame table = (BasePistiGame) ((android.view.ViewGroup) game.findViewById(R.id.gameContainerLL)).getChildAt(0);
        // Up to 100 rounds of 100 ms wait for the player's turn, turn 0, with a card that takes
        // taps.
        for (int step = 0; step < 100; step++) {
            AppHost.idle(100);
            // Only the player's own cards with a click listener are playable by tap; in drag mode
            // none would be found and the method fails.
            for (int i = 0; table.getTurn() == 0 && i < table.getCardsLayout().getChildCount(); i++) {
                View card = table.getCardsLayout().getChildAt(i);
                if (card instanceof IskambilView && ((IskambilView) card).getCardType() == IskambilView.MY_CARD && card.hasOnClickListeners()) {
                    card.performClick();
                    // Back asks only once the move is over; a first capture waits for the opening cards.
                    for (int wait = 0; !table.isGameResume() && wait < 50; wait++) {
                        // Up to 50 rounds of 100 ms; on the first capture the opening cards'
                        // dialog has to be confirmed before the game resumes.
                        AppHost.idle(100);
                        Dialog reverse = ShadowDialog.getLatestDialog();
                        if (reverse instanceof ReverseCardDialog && reverse.isShowing()) {
                            reverse.findViewById(R.id.continueBtn).performClick();
                        }
                    }
                    assertTrue(table.isGameResume());
                    return;
                }
            }
        }
        throw new AssertionError("no card to play");
    }

    /** Reads each tutorial step and presses its "İleri". */
    private static List<String> walkTutorial(Activity menu) {
        List<String> shown = new ArrayList<String>();
        TextView content;
        // The loop stops once the decor view holds no tvContent, that is, when the tutorial
        // overlay is gone; each step's text is read before its button is pressed.
        while ((content = menu.getWindow().getDecorView().findViewById(R.id.tvContent)) != null) {
            shown.add(content.getText().toString());
            menu.getWindow().getDecorView().findViewById(R.id.btnNext).performClick();
            AppHost.idle(100);
        }
        return shown;
    }

    private static List<String> messages(Activity activity, int... numbers) {
        // The numbers are 1-based: messages(menu, 2, 3) gives tutorialMessage2 and
        // tutorialMessage3.
        int[] ids = {R.string.tutorialMessage1, R.string.tutorialMessage2, R.string.tutorialMessage3, R.string.tutorialMessage4, R.string.tutorialMessage5};
        List<String> texts = new ArrayList<String>();
        for (int number : numbers) {
            texts.add(activity.getString(ids[number - 1]));
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
