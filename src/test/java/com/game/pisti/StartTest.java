/*
 * Checks that the menu opened from the launcher shows the score, wins, losses, level and progress
 * stored in the app's Scores. The scores are set before startApp so the menu reads them when it
 * opens.
 */
package com.game.pisti;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.game.pisti.model.Scores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMenuWithTheStoredProfile() {
        Scores scores = new Scores();
        scores.score = 200;
        scores.win = 4;
        scores.lose = 2;
        ((PistiApplication) AppHost.app()).setScores(scores);

        GameMenuActivity menu = AppHost.startApp();
        // The idle lets any text the menu sets after creation appear before it is read.
        AppHost.idle(500);

        assertEquals("200", text(menu, R.id.scoreTV));
        assertEquals("4", text(menu, R.id.winTV));
        assertEquals("2", text(menu, R.id.loseTV));
        // 200 lies in the third level, 170-369: 30 of 199 points, 15%.
        assertEquals(menu.getString(R.string.subay), text(menu, R.id.levelTV));
        assertEquals("15%", text(menu, R.id.percentTV));
    }

    private static String text(GameMenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }
}
