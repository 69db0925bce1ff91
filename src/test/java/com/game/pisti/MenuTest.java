/*
 * Covers the menu's profile panel, the name and avatar dialog, the rank-server leaderboards, the
 * settings dialog and its effect on a game, and the level and percent bar at the edges of its
 * ranges. State put in place before AppHost.startApp, such as scores on the application or values
 * in ProfileInfoSharedPreferences, decides what the menu shows first. Dialogs are checked as the
 * latest one shown, after the main looper has run for a while. The leaderboard tests run a local
 * RankServer on the port of the app's rank_server_url string, serving a users.json file that a
 * test can rewrite while it runs.
 */
package com.game.pisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.game.pisti.base.BasePistiGame;
import com.game.pisti.components.AvatarSelectDialog;
import com.game.pisti.components.IskambilView;
import com.game.pisti.components.LeaderboardsDialog;
import com.game.pisti.components.RulesDialog;
import com.game.pisti.components.SelectGameDialog;
import com.game.pisti.components.SettingsDialog;
import com.game.pisti.components.UserProfileDialog;
import com.game.pisti.model.Scores;
import com.game.pisti.model.User;
import com.game.pisti.utils.ProfileInfoSharedPreferences;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rankserver.RankServer;

/** The menu's jobs for a user who is not signed in, then the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Holds users.json for the rank server; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void profileShowsTheLocalRankNamePromptAndLevelBar() {
        // The score and the stored local rank are set before the menu starts, so its first profile
        // fill uses them.
        Scores scores = new Scores();
        scores.score = 120;
        ((PistiApplication) AppHost.app()).setScores(scores);
        ProfileInfoSharedPreferences.setProfileLocalRank(AppHost.app(), 7);

        GameMenuActivity menu = AppHost.startApp();
        AppHost.idle(500);

        assertEquals("7", text(menu.findViewById(R.id.rankingTV)));
        assertEquals("İsim Giriniz", text(menu.findViewById(R.id.profileNameTV)));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.editNameImg).getVisibility());
        assertTrue(menu.findViewById(R.id.googleSignButton).isEnabled());
        // 120 is half way through 70-169: the bar shows both caps and a middle part.
        assertEquals("50%", text(menu.findViewById(R.id.percentTV)));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.percentLeftImg).getVisibility());
        assertTrue(menu.findViewById(R.id.percentMiddleImg).getLayoutParams().width > 0);
    }

    @Test
    public void nameAndAvatarAreSavedShownAndWrittenUnderAStableUid() throws Exception {
        GameMenuActivity menu = AppHost.startApp();
        // Read right after start and compared after a second start, to show that the uid survives
        // a restart.
        String uid = ((PistiApplication) AppHost.app()).getUid();

        menu.findViewById(R.id.editNameImg).performClick();
        Dialog avatarDialog = latestDialog(AvatarSelectDialog.class);
        ((EditText) avatarDialog.findViewById(R.id.profileNameET)).setText("Deniz");
        // avatar5Img is the fifth avatar and is stored as index 4, since the index is 0-based.
        avatarDialog.findViewById(R.id.avatar5Img).performClick();
        avatarDialog.findViewById(R.id.btnPositive).performClick();
        AppHost.idle(100);

        assertFalse(avatarDialog.isShowing());
        assertEquals("Deniz", ProfileInfoSharedPreferences.getProfileLocalName(menu));
        assertEquals(4, ProfileInfoSharedPreferences.getAvatarIndex(menu));
        assertEquals("Deniz", text(menu.findViewById(R.id.profileNameTV)));
        Map<?, ?> stored = null;
        // The database write is asynchronous, so the test polls every 10 ms, for about 10 s at
        // most, until the record carries lastUpdateTime; name and avatarIndex are checked only
        // then.
        for (int i = 0; i < 1000 && (stored == null || !stored.containsKey("lastUpdateTime")); i++) {
            Thread.sleep(10);
            stored = (Map<?, ?>) FirebaseDatabase.getInstance().getReference("users").child(uid).get().getResult().getValue();
        }
        assertEquals("Deniz", stored.get("name"));
        assertEquals(4, stored.get("avatarIndex"));
        assertTrue((Long) stored.get("lastUpdateTime") > 0);

        // The next start keeps the uid, and the avatar opens the dialog with what was saved.
        GameMenuActivity again = AppHost.startApp();
        // The same uid after the second start means it was stored, not made again on each start.
        assertEquals(uid, ((PistiApplication) AppHost.app()).getUid());
        again.findViewById(R.id.profileImg).performClick();
        avatarDialog = latestDialog(AvatarSelectDialog.class);
        assertEquals("Deniz", text(avatarDialog.findViewById(R.id.profileNameET)));
        assertTrue(avatarDialog.findViewById(R.id.avatar5Img).isSelected());
    }

    @Test
    public void aStoredAvatarIndexPastTheListOpensTheDialogOnTheFirstAvatar() {
        // Index 12 lies past the avatars on offer; the dialog selects avatar1Img instead of
        // failing.
        ProfileInfoSharedPreferences.setAvatarIndex(AppHost.app(), 12);
        GameMenuActivity menu = AppHost.startApp();
        menu.findViewById(R.id.editNameImg).performClick();
        assertTrue(latestDialog(AvatarSelectDialog.class).findViewById(R.id.avatar1Img).isSelected());
    }

    @Test
    public void leaderboardsComeFromTheRankServerAndOpenAUsersProfile() throws Exception {
        GameMenuActivity menu = AppHost.startApp();
        String uid = ((PistiApplication) AppHost.app()).getUid();
        // The server lists the user at 100 before another user at 500, out of score order, so the
        // test can show that the menu sorts them.
        HttpServer server = startRankServer(menu, "[{\"userId\":\"" + uid + "\",\"name\":\"Ben\",\"score\":100},"
                + "{\"userId\":\"other1234\",\"name\":\"Ali\",\"score\":500,\"win\":3,\"lose\":1,\"avatarIndex\":2}]");
        try {
            menu.findViewById(R.id.leaderboardsButton).performClick();
            assertEquals("Sıralamalar Yükleniyor...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle());
            ListView list = awaitLeaderboards();

            // Ali, at 500, is first with rank 1 and the user second with rank 2; only the user's
            // own row gets the yellow background, and the menu's rank field takes that position,
            // 2.
            assertEquals(Arrays.asList("1", "Ali", "500", "2", "Ben", "100"), texts(list));
            assertNull(list.getChildAt(0).getBackground());
            assertEquals(R.drawable.game_skorlar_row_bg_yellow, shadowOf(list.getChildAt(1).getBackground()).getCreatedFromResId());
            assertEquals("2", text(menu.findViewById(R.id.rankingTV)));

            list.getChildAt(0).performClick();
            // 130 / 399 is 0.326, which shows as 32%, so the percent is cut down to a whole
            // number.
            Dialog profile = latestDialog(UserProfileDialog.class);
            // 500 lies in 370-769, the fourth level: 130 of 399 points.
            assertEquals(Arrays.asList("Ali", menu.getString(R.string.yuzbasi), "32%", "1", "500", "3", "1"),
                    Arrays.asList(text(profile, R.id.profileNameTV), text(profile, R.id.levelTV), text(profile, R.id.percentTV),
                            text(profile, R.id.rankingTV), text(profile, R.id.scoreTV), text(profile, R.id.winTV), text(profile, R.id.loseTV)));
            profile.findViewById(R.id.closeImg).performClick();
            assertFalse(profile.isShowing());
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void settingsAreStoredAndChangeTheNextGame() throws Exception {
        GameMenuActivity menu = AppHost.startApp();
        menu.findViewById(R.id.settingsButton).performClick();
        Dialog settings = latestDialog(SettingsDialog.class);
        // Sign-out is disabled while no login is stored.
        assertFalse(settings.findViewById(R.id.googleSignOutBtn).isEnabled());
        // Each id is one option in its group; clicking selects it, and the same ids are checked as
        // selected when the dialog opens again.
        int[] choices = {R.id.selectTheme3Img, R.id.finishScore41TV, R.id.difficultyHardTV, R.id.gameSpeedFastTV,
                R.id.cardDropDragTV, R.id.cardTilesOldTV};
        for (int id : choices) {
            settings.findViewById(id).performClick();
        }
        // Both toggles start on; one click turns each off, as the later isChecked checks show.
        settings.findViewById(R.id.soundEffectToggleBtn).performClick();
        settings.findViewById(R.id.vibrationToggleBtn).performClick();
        settings.findViewById(R.id.rateAppBtn).performClick();
        // Rating opens an ACTION_VIEW intent with a market: URI carrying the app's id.
        Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.pisti", store.getDataString());
        settings.findViewById(R.id.closeImg).performClick();

        // Opened again, the dialog shows what was stored; sign-out is enabled once a login is stored.
        ProfileInfoSharedPreferences.setIsLogin(menu, true);
        menu.findViewById(R.id.settingsButton).performClick();
        settings = latestDialog(SettingsDialog.class);
        for (int id : choices) {
            assertTrue(settings.findViewById(id).isSelected());
        }
        assertFalse(((ToggleButton) settings.findViewById(R.id.soundEffectToggleBtn)).isChecked());
        assertFalse(((ToggleButton) settings.findViewById(R.id.vibrationToggleBtn)).isChecked());
        assertTrue(settings.findViewById(R.id.googleSignOutBtn).isEnabled());
        settings.findViewById(R.id.closeImg).performClick();
        // The login flag is cleared again so the game starts as for a user who is not signed in.
        ProfileInfoSharedPreferences.setIsLogin(menu, false);

        menu.findViewById(R.id.playButton).performClick();
        latestDialog(SelectGameDialog.class).findViewById(R.id.playPistiBtn).performClick();
        PistiActivity game = (PistiActivity) AppHost.launchStarted();
        // 5000 ms lets the deal finish, so the own cards are on the table when they are counted.
        AppHost.idle(5000);

        // Each stored choice shows up in the game: theme 3 gives the bg3 background, 41 the finish
        // score, hard sets level 1, and fast sets a 350 ms handler delay; sound and vibration are
        // off.
        assertEquals(R.drawable.bg3, shadowOf(game.findViewById(R.id.rootFL).getBackground()).getCreatedFromResId());
        BasePistiGame pisti = (BasePistiGame) ((ViewGroup) game.findViewById(R.id.gameContainerLL)).getChildAt(0);
        // totalFinishPoint is private, so it is read through reflection.
        Field finishPoint = BasePistiGame.class.getDeclaredField("totalFinishPoint");
        finishPoint.setAccessible(true);
        assertEquals(41, finishPoint.get(pisti));
        assertEquals(1, pisti.level);
        assertEquals(350, BasePistiGame.HANDLER_DELAY);
        assertFalse(game.soundPref);
        assertFalse(PistiActivity.vibratePref);
        // The own cards are dragged, not tapped, and show the old card set.
        List<Integer> oldCards = new ArrayList<>();
        // cardDrawables is copied into a list so contains can compare each own card's drawable id
        // against it.
        for (int card : BasePistiGame.cardDrawables) {
            oldCards.add(card);
        }
        int ownCards = 0;
        for (View view : views(pisti, new ArrayList<View>())) {
            if (view instanceof IskambilView && ((IskambilView) view).getCardType() == IskambilView.MY_CARD) {
                ownCards++;
                // In drag mode the own cards have no click listener, unlike the tap mode that
                // AppHost.playHand relies on.
                assertFalse(view.hasOnClickListeners());
                assertTrue(oldCards.contains(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
            }
        }
        // A deal gives the player four cards.
        assertEquals(4, ownCards);
    }

    @Test
    public void rulesShowTheirTextAndClose() {
        GameMenuActivity menu = AppHost.startApp();
        menu.findViewById(R.id.infoBtn).performClick();
        Dialog rules = latestDialog(RulesDialog.class);
        // The texts are joined so the check finds the opening sentence wherever the rules text is
        // split across views.
        assertTrue(String.join(" ", texts(rules.getWindow().getDecorView())).contains("Pişti 52 kartlık desteyle oynanır."));
        rules.findViewById(R.id.closeImg).performClick();
        assertFalse(rules.isShowing());
    }

    @Test
    public void levelAndPercentAtTheRangeEdgesOnTheMenuAndInTheProfileDialog() {
        GameMenuActivity menu = AppHost.startApp();
        // -1 and 0 both give "Er" at 0%, so a negative score counts as 0; 69 is the first range's
        // last point at 100% and 70 opens "Astsubay" at 0%; 1000069 and 1000070 both give
        // "Mareşal" at 100%, so the top level stays at 100%.
        long[] edges = {-1, 0, 69, 70, 1000069, 1000070};
        String[] expected = {"Er 0%", "Er 0%", "Er 100%", "Astsubay 0%", "Mareşal 100%", "Mareşal 100%"};
        for (int i = 0; i < edges.length; i++) {
            Scores scores = new Scores();
            scores.score = edges[i];
            ((PistiApplication) AppHost.app()).setScores(scores);
            // setProfileInfo refills the menu from the scores just set, without a restart.
            menu.setProfileInfo();
            AppHost.idle(500);
            assertEquals("menu " + edges[i], expected[i], text(menu.findViewById(R.id.levelTV)) + " " + text(menu.findViewById(R.id.percentTV)));

            User user = new User();
            user.score = edges[i];
            // The profile dialog is built from a User with the same score, so the menu and the
            // dialog are checked against the same expected text.
            Dialog profile = new UserProfileDialog(menu, user, 1080, 1920);
            profile.show();
            AppHost.idle(100);
            assertEquals("dialog " + edges[i], expected[i], text(profile, R.id.levelTV) + " " + text(profile, R.id.percentTV));
            profile.dismiss();
        }
    }

    @Test
    public void rankListIsFetchedAtMostHourlyAndFallsBackToTheCache() throws Exception {
        GameMenuActivity menu = AppHost.startApp();
        String uid = ((PistiApplication) AppHost.app()).getUid();
        String me = "{\"userId\":\"" + uid + "\",\"name\":\"Ben\",\"score\":100}";

        // Server down and nothing cached: an empty list shows, and the empty cache allows the next fetch at once.
        assertEquals(0, clickLeaderboards(menu, true).getCount());
        // The first click fetched nothing but left the cache empty, so this click fetches again at
        // once.
        HttpServer server = startRankServer(menu, "[" + me + ",{\"userId\":\"a1234567\",\"name\":\"Ali\",\"score\":500}]");
        try {
            long before = System.currentTimeMillis();
            assertEquals(Arrays.asList("Ali", "Ben"), names(clickLeaderboards(menu, true)));
            // The next fetch time is stored in epoch milliseconds, one hour (3600000 ms) after the
            // fetch.
            long next = ProfileInfoSharedPreferences.getRankUpdateHour(menu);
            // The fetch falls between before and now, so the stored time must lie between those
            // two plus an hour.
            assertTrue(next >= before + 3600000 && next <= System.currentTimeMillis() + 3600000);

            // Within the hour the server is not asked again: the cached list shows.
            Files.write(new File(folder.getRoot(), "users.json").toPath(),
                    ("[" + me + ",{\"userId\":\"v1234567\",\"name\":\"Veli\",\"score\":900}]").getBytes(StandardCharsets.UTF_8));
            // The server would now answer with Veli, so the unchanged Ali and Ben show that it was
            // not asked.
            assertEquals(Arrays.asList("Ali", "Ben"), names(clickLeaderboards(menu, false)));

            // Once the hour is moved back, the next click fetches, and Veli at 900 takes Ali's
            // place.
            anHourPasses(menu);
            assertEquals(Arrays.asList("Veli", "Ben"), names(clickLeaderboards(menu, true)));
        } finally {
            server.stop(0);
        }

        // An hour later the server is down: the cached list shows.
        anHourPasses(menu);
        // With the server stopped, a fetch is still tried, so the progress dialog shows, but the
        // list cached from the last fetch fills the dialog.
        assertEquals(Arrays.asList("Veli", "Ben"), names(clickLeaderboards(menu, true)));
    }

    /** The app reads the wall clock, which the test cannot move: the stored next fetch time moves back instead. */
    private static void anHourPasses(GameMenuActivity menu) {
        // Moving the stored time back by 3600000 ms puts it at or before now, so the next click
        // fetches.
        ProfileInfoSharedPreferences.setRankUpdateHour(menu, ProfileInfoSharedPreferences.getRankUpdateHour(menu) - 3600000);
    }

    /** Serves the users on the port of the app's rank_server_url setting. */
    private HttpServer startRankServer(GameMenuActivity menu, String usersJson) throws Exception {
        File users = new File(folder.getRoot(), "users.json");
        Files.write(users.toPath(), usersJson.getBytes(StandardCharsets.UTF_8));
        // The URL is looked up by name at run time; only its port is used, and the server listens
        // there.
        String url = menu.getString(menu.getResources().getIdentifier("rank_server_url", "string", menu.getPackageName()));
        return RankServer.start(users, Uri.parse(url).getPort());
    }

    /** Clicks the leaderboards button and returns the list shown, after the progress dialog when a fetch is expected. */
    private static ListView clickLeaderboards(GameMenuActivity menu, boolean fetches) {
        menu.findViewById(R.id.leaderboardsButton).performClick();
        // The progress dialog shows only when a fetch starts, so its presence tells whether the
        // server was asked.
        assertEquals(fetches, ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ListView list = awaitLeaderboards();
        // The dialog is closed so that the next click's latest dialog is a new one.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeImg).performClick();
        AppHost.idle(100);
        return list;
    }

    /** Runs the main looper until the leaderboards dialog shows, for at most about ten seconds of real time. */
    private static ListView awaitLeaderboards() {
        // idle() runs only the work that is due without moving the clock, and the real-time sleep
        // lets the HTTP reply arrive from the server's thread.
        for (int i = 0; i < 1000 && !(ShadowDialog.getLatestDialog() instanceof LeaderboardsDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // 300 ms more lets the list lay out its rows; a ListView has child views only for rows it
        // has laid out.
        AppHost.idle(300);
        return (ListView) latestDialog(LeaderboardsDialog.class).findViewById(R.id.leaderboardsLV);
    }

    private static <T extends Dialog> T latestDialog(Class<T> type) {
        // The idle lets a click's posted work show the dialog; the message names the dialog
        // actually found when the type or the showing state is wrong.
        AppHost.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(type.getSimpleName() + " expected, got " + dialog, type.isInstance(dialog) && dialog.isShowing());
        return type.cast(dialog);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Only the rows the ListView has laid out are its children, so every name shown is read
        // and no others.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i).findViewById(R.id.profileNameTV)));
        }
        return names;
    }

    private static List<View> views(View view, List<View> out) {
        out.add(view);
        // Depth-first, with the root first; views that are not groups add only themselves.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        AppHost.visibleTexts(view, texts);
        return texts;
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
