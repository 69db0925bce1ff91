/*
 * Drives the app from its launcher, through the menu's play dialog, into a Pişti game, then plays
 * two whole hands to check where each ad appears. All timing runs on Robolectric's main looper,
 * which AppHost moves forward in small steps; the only wait on real time is for the interstitial
 * to report that it is ready. At the end, the FirebaseAnalytics log lines show that the ad events
 * were logged.
 */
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

import com.game.pisti.components.RankingDialog;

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
        // The banner container's only visible text is "Reklam", so the banner is in place before
        // any hand is played.
        assertEquals("[Reklam]", texts(game.findViewById(R.id.bannerAdContainer)).toString());

        // Hand 1: the MREC, loaded after the 10th card, sits in the ranking dialog; no interstitial follows.
        RankingDialog ranking = AppHost.playHand(game);
        assertSame(game.getMaxMRECAd(), ((ViewGroup) ranking.findViewById(R.id.adViewContainer)).getChildAt(0));
        goOn(ranking);
        AppHost.idle(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A remaining-card count other than "0" means the next hand was dealt with no interstitial
        // between the hands.
        assertNotEquals("0", text(game, R.id.totalRemainingCardTV));

        // Hand 2 (adHandCount 2): the interstitial loads 4 s into the hand and shows after the ranking dialog.
        ranking = AppHost.playHand(game);
        // Each round sleeps in real time so that loading work off the main looper can finish, then
        // idles so that its callbacks run; after 10 s the loop gives up and goOn runs anyway.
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

        // The trailing space in "ad_show " keeps the check from being met by
        // "ad_show_after_dialog" alone.
        String analytics = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(analytics.contains("ad_show_after_dialog") && analytics.contains("ad_show ") && analytics.contains("paid_ad_impression"));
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
