package com.game.pisti.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.pisti.AppData;
import com.game.pisti.AppHost;
import com.game.pisti.GameMenuActivity;
import com.game.pisti.PistiActivity;
import com.game.pisti.PistiApplication;
import com.game.pisti.R;
import com.game.pisti.components.IskambilView;
import com.game.pisti.components.PistiAlertDialog;
import com.game.pisti.components.RankingDialog;
import com.game.pisti.components.ReverseCardDialog;
import com.game.pisti.model.IskambilModel;
import com.game.pisti.model.Player;
import com.game.pisti.utils.PreferencesUtils;
import com.game.pisti.utils.ProfileInfoSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The three Pişti modes, started from the menu and played by tapping the player's own cards; then
 * the scoring rules on a running İkili game, with the table set up through the game's own state.
 */
@RunWith(RobolectricTestRunner.class)
public class PistiGameTest {

    private GameMenuActivity menu;

    @Test
    public void ikiliPlaysAHandAndDealsTheNext() {
        playHandFromTheMenu(R.id.playPistiBtn, 40);
    }

    @Test
    public void dortluPlaysAHandAndDealsTheNext() {
        playHandFromTheMenu(R.id.playDortluPistiBtn, 32);
    }

    @Test
    public void esliPlaysAHandAndDealsTheNext() {
        playHandFromTheMenu(R.id.playEsliPistiBtn, 32);
    }

    @Test
    public void capturesCountCardPointsAndPistisScoreTenOrTwenty() {
        // Nine of the ten point cards were made pişti with before: all but the jack of type 3.
        PistiApplication.appData = new AppData();
        for (int[] card : new int[][]{{14, 0}, {14, 1}, {14, 2}, {14, 3}, {11, 0}, {11, 1}, {11, 2}, {2, 0}, {10, 1}}) {
            PistiApplication.appData.allPointsPistiArray = AppData.addCardToAllPointsPisti(card(card[0], card[1]), PistiApplication.appData.allPointsPistiArray);
        }
        AppData.saveAppData(AppHost.app());
        BasePistiGame game = startGame(R.id.playPistiBtn);

        // Aces and jacks 1, the two of clubs 2, the ten of diamonds 3: a jack takes 7.
        awaitOwnTurn(game);
        play(game, card(11, 0), card(14, 3), card(10, 1), card(2, 0), card(5, 2));
        assertEquals("7", text(game.getActivity(), R.id.ownPointTV));
        // The player's first capture shows the four opening cards.
        AppHost.idle(1000);
        Dialog reverse = ShadowDialog.getLatestDialog();
        assertTrue(reverse instanceof ReverseCardDialog && reverse.isShowing());
        reverse.findViewById(R.id.continueBtn).performClick();
        assertEquals(0, score().score);

        // A pişti is 10 and brings the profile 2.
        awaitOwnTurn(game);
        play(game, card(7, 0), card(7, 2));
        assertEquals("17", text(game.getActivity(), R.id.ownPointTV));
        assertEquals(2, score().score);

        // A jack pişti is 20 plus its two jacks; the second pişti in a row adds 6, the jack 8, and
        // the tenth point card completes the collection (100) once.
        awaitOwnTurn(game);
        play(game, card(11, 3), card(11, 1));
        assertEquals("39", text(game.getActivity(), R.id.ownPointTV));
        assertEquals(2 + 2 + 6 + 8 + 100, score().score);
        AppData.loadAppData(AppHost.app());
        assertTrue(AppData.checkAllPointsPisti(PistiApplication.appData.allPointsPistiArray));
        ArrayList<Integer> next = AppData.addCardToAllPointsPisti(card(14, 0), PistiApplication.appData.allPointsPistiArray);
        assertEquals(1, next.size());
        assertFalse(AppData.checkAllPointsPisti(next));
    }

    @Test
    public void reachingTheFinishScoreEndsTheGameWithTheWinStreakAndLevelBonus() {
        PreferencesUtils.setPreferredFinishPoint(AppHost.app(), 0);
        ProfileInfoSharedPreferences.setStrikeCount(AppHost.app(), 2);
        // The last game was won yesterday.
        int today = (int) LocalDate.now().toEpochDay();
        PistiApplication.appData = new AppData();
        PistiApplication.appData.wonDates.add(today - 1);
        AppData.saveAppData(AppHost.app());
        BasePistiGame game = startGame(R.id.playPistiBtn);
        awaitOwnTurn(game);

        // The last card of the hand is the player's; the player collected more cards.
        IskambilView last = ownCards(game).get(0);
        for (int i = game.getCardsLayout().getChildCount() - 1; i >= 0; i--) {
            if (game.getCardsLayout().getChildAt(i) != last)
                game.getCardsLayout().removeViewAt(i);
        }
        for (Player player : game.players) {
            player.getCards().clear();
            player.getLastFourCards().clear();
        }
        game.droppedCards.clear();
        last.setIskambilModel(card(7, 2));
        game.players.get(0).setCompPoint(5);
        game.players.get(0).setCollectedCardCount(30);
        game.players.get(1).setCompPoint(4);
        game.players.get(1).setCollectedCardCount(21);
        game.playerIndex = 1;
        game.ownTotalPoint = 33;
        game.firstAgainstTotalPoint = 30;
        last.performClick();
        AppHost.idle(1500);

        // +3 for the most cards gives 8 and a total of 41, the chosen finish score.
        assertEquals("8", text(game.getActivity(), R.id.ownPointTV));
        RankingDialog ranking = (RankingDialog) ShadowDialog.getLatestDialog();
        assertTrue(ranking.isShowing());
        assertEquals("Oyun Bitti", ((TextView) ranking.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.repeatGameBtn).getVisibility());
        assertEquals("41", ((TextView) ranking.findViewById(R.id.firstPlayerScoreTV)).getText().toString());
        // The third win in a row brings 15, the normal level 10.
        assertEquals(1, score().win);
        assertEquals(25, score().score);
        assertEquals(3, ProfileInfoSharedPreferences.getStrikeCount(AppHost.app()));
        AppData.loadAppData(AppHost.app());
        // Today's win continues the run of winning days.
        assertEquals(Arrays.asList(today - 1, today), PistiApplication.appData.wonDates);

        ranking.findViewById(R.id.mainMenuBtn).performClick();
        backToMenu(game.getActivity());
        assertEquals("1", text(menu, R.id.winTV));
        assertEquals("0", text(menu, R.id.loseTV));
    }

    @Test
    public void outOfTurnTapWarnsAndBackAsksThenEvetCountsALoss() {
        ProfileInfoSharedPreferences.setStrikeCount(AppHost.app(), 2);
        BasePistiGame game = startGame(R.id.playPistiBtn);
        awaitOwnTurn(game);
        play(game, card(7, 2), card(5, 0));
        // Out of turn a tap only warns.
        ownCards(game).get(0).performClick();
        assertEquals(game.getActivity().getString(R.string.notYourTurn), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ownCards(game).size());

        game.getActivity().onBackPressed();
        PistiAlertDialog dialog = (PistiAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getActivity().getString(R.string.quitMessage), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        dialog.findViewById(R.id.btnNegative).performClick();
        assertFalse(game.getActivity().isFinishing());

        game.getActivity().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals(1, score().lose);
        assertEquals(0, ProfileInfoSharedPreferences.getStrikeCount(AppHost.app()));
        backToMenu(game.getActivity());
        assertEquals("1", text(menu, R.id.loseTV));
    }

    /**
     * Plays by tapping the player's cards until the hand-end ranking shows the seats' points, then
     * continues to the next hand.
     */
    private void playHandFromTheMenu(int modeButton, int remainingAfterDeal) {
        BasePistiGame game = startGame(modeButton);
        RankingDialog ranking = AppHost.playHand(game.getActivity());
        List<String> texts = new ArrayList<>();
        AppHost.visibleTexts(ranking.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("El Bitti") && texts.contains("Siz") && texts.contains("" + game.getOwnTotalPoint()));
        assertEquals("" + game.getOwnTotalPoint(), text(game.getActivity(), R.id.ownTotalPointTV));
        // All 13 card points of the deck were shared out, and the captured cards left the table.
        int shared = game.getOwnTotalPoint() + game.getFirstAganistTotalPoint()
                + (game instanceof com.game.pisti.dortlupisti.DortluPistiGame ? game.getSecondAganistTotalPoint() + game.getThirdAganistTotalPoint() : 0);
        assertTrue("points " + shared, shared >= 13);
        assertEquals(0, game.getCardsLayout().getChildCount());

        ranking.findViewById(R.id.continueBtn).performClick();
        AppHost.idle(1000);
        assertEquals(2, game.getHandCount());
        assertEquals("" + remainingAfterDeal, text(game.getActivity(), R.id.totalRemainingCardTV));
        assertEquals(4, ownCards(game).size());
    }

    private BasePistiGame startGame(int modeButton) {
        menu = AppHost.startApp();
        menu.findViewById(R.id.playButton).performClick();
        AppHost.idle(300);
        ShadowDialog.getLatestDialog().findViewById(modeButton).performClick();
        PistiActivity activity = (PistiActivity) AppHost.launchStarted();
        return (BasePistiGame) ((ViewGroup) activity.findViewById(R.id.gameContainerLL)).getChildAt(0);
    }

    /** The host's part: hands the finished game's result back to the menu that started it. */
    private void backToMenu(PistiActivity activity) {
        assertTrue(activity.isFinishing());
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent,
                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        AppHost.idle(500);
    }

    private static void awaitOwnTurn(BasePistiGame game) {
        for (int step = 0; step < 100 && (game.getTurn() != 0 || ownCards(game).isEmpty()); step++) {
            AppHost.idle(100);
        }
        assertEquals(0, game.getTurn());
    }

    /** Lays the given cards on the table in place of the pile, and plays the first as the player's. */
    private static void play(BasePistiGame game, IskambilModel own, IskambilModel... table) {
        for (int i = game.getCardsLayout().getChildCount() - 1; i >= 0; i--) {
            if (((IskambilView) game.getCardsLayout().getChildAt(i)).getCardType() == IskambilView.DISABLE_CARD)
                game.getCardsLayout().removeViewAt(i);
        }
        game.droppedCards.clear();
        for (IskambilModel card : table) {
            game.getCardsLayout().addView(new IskambilView(game.getActivity(), game, card, game.getCardsLayout().getChildCount(), -1, IskambilView.DISABLE_CARD, -1));
        }
        IskambilView view = ownCards(game).get(0);
        view.setIskambilModel(own);
        view.performClick();
        AppHost.idle(100);
    }

    private static List<IskambilView> ownCards(BasePistiGame game) {
        List<IskambilView> cards = new ArrayList<>();
        for (int i = 0; i < game.getCardsLayout().getChildCount(); i++) {
            IskambilView card = (IskambilView) game.getCardsLayout().getChildAt(i);
            if (card.getCardType() == IskambilView.MY_CARD && card.getTurn() == 0)
                cards.add(card);
        }
        return cards;
    }

    private static IskambilModel card(int number, int type) {
        IskambilModel card = new IskambilModel();
        card.number = number;
        card.type = type;
        return card;
    }

    private static com.game.pisti.model.Scores score() {
        return ((PistiApplication) AppHost.app()).getScores();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
