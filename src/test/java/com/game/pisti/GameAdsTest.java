package com.game.pisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.pisti.base.BasePistiGame;
import com.game.pisti.components.IskambilView;
import com.game.pisti.components.RankingDialog;
import com.game.pisti.components.ReverseCardDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameAdsTest {

    @Test
    public void bannerMrecInTheRankingDialogAndAnInterstitialEverySecondHand() throws Exception {
        GameMenuActivity menu = AppHost.startApp();
        menu.findViewById(R.id.playButton).performClick();
        AppHost.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.playPistiBtn).performClick();
        AppHost.idle(300);
        PistiActivity game = (PistiActivity) AppHost.launchStarted();
        assertEquals("[Reklam]", texts(game.findViewById(R.id.bannerAdContainer)).toString());

        // Hand 1: the MREC, loaded after the 10th card, sits in the ranking dialog; no interstitial follows.
        RankingDialog ranking = playHand(game);
        assertSame(game.getMaxMRECAd(), ((ViewGroup) ranking.findViewById(R.id.adViewContainer)).getChildAt(0));
        goOn(ranking);
        AppHost.idle(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals("0", text(game, R.id.totalRemainingCardTV));

        // Hand 2 (adHandCount 2): the interstitial loads 4 s into the hand and shows after the ranking dialog.
        ranking = playHand(game);
        for (long end = System.currentTimeMillis() + 10000; !game.interstitialAd.isReady() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            AppHost.idle(50);
        }
        goOn(ranking);
        AppHost.idle(1500);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("[Reklam]", texts(ad.getWindow().getDecorView()).toString());
        // The next hand waits while the ad is on screen, and starts a second after it closes.
        assertEquals("0", text(game, R.id.totalRemainingCardTV));
        AppHost.idle(3600);
        assertFalse(ad.isShowing());
        assertEquals("0", text(game, R.id.totalRemainingCardTV));
        AppHost.idle(1100);
        assertNotEquals("0", text(game, R.id.totalRemainingCardTV));

        String analytics = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(analytics.contains("ad_show_after_dialog") && analytics.contains("ad_show ") && analytics.contains("paid_ad_impression"));
    }

    /** Plays the player's cards (the first playable one each turn) until the ranking dialog shows. */
    private static RankingDialog playHand(PistiActivity game) {
        BasePistiGame table = (BasePistiGame) ((ViewGroup) game.findViewById(R.id.gameContainerLL)).getChildAt(0);
        for (int step = 0; step < 3000; step++) {
            AppHost.idle(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof RankingDialog && dialog.isShowing()) {
                return (RankingDialog) dialog;
            } else if (dialog instanceof ReverseCardDialog && dialog.isShowing()) {
                dialog.findViewById(R.id.continueBtn).performClick();
            }
            for (int i = 0; table.getTurn() == 0 && i < table.getCardsLayout().getChildCount(); i++) {
                View card = table.getCardsLayout().getChildAt(i);
                if (card instanceof IskambilView && ((IskambilView) card).getCardType() == IskambilView.MY_CARD && card.hasOnClickListeners()) {
                    card.performClick();
                    break;
                }
            }
        }
        throw new AssertionError("the hand did not end");
    }

    /** "Devam", or "Tekrar" when the hand ended the game. */
    private static void goOn(RankingDialog ranking) {
        View next = ranking.findViewById(R.id.continueBtn);
        (next.getVisibility() == View.VISIBLE ? next : ranking.findViewById(R.id.repeatGameBtn)).performClick();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        AppHost.visibleTexts(view, texts);
        return texts;
    }

    private static String text(PistiActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }
}
