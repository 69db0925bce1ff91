package com.game.pisti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.game.pisti.base.BasePistiGame;
import com.game.pisti.components.IskambilView;
import com.game.pisti.components.RankingDialog;
import com.game.pisti.components.ReverseCardDialog;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Does the host's part, as Android would: installs the manifest's content providers, starts the
 * launcher activity, launches the activities the app starts, and lets time pass.
 */
public final class AppHost {

    private AppHost() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from its launcher and returns the menu that the splash screen opens. */
    public static GameMenuActivity startApp() {
        Robolectric.setupContentProvider(PicassoProvider.class, app().getPackageName() + ".com.squareup.picasso");
        Robolectric.setupContentProvider(FacebookInitProvider.class, app().getPackageName() + ".FacebookInitProvider");
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        launch(launch);
        idle(SplashActivity.SPLASH_DURATION + 100);
        return (GameMenuActivity) launchStarted();
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(100);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the activity the app asked for last. */
    public static Activity launchStarted() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the app started no activity");
        }
        return launch(next);
    }

    /** Lets the given time pass on the main looper, in small steps so that posted work runs in order. */
    public static void idle(long millis) {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Plays a hand as the user does: on the player's turn a tap on the first own card that takes taps,
     * and "Devam" on the opening cards after the first capture, until the hand's ranking dialog shows.
     */
    public static RankingDialog playHand(PistiActivity game) {
        BasePistiGame table = (BasePistiGame) ((ViewGroup) game.findViewById(R.id.gameContainerLL)).getChildAt(0);
        for (int step = 0; step < 3000; step++) {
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
            idle(100);
        }
        throw new AssertionError("the hand did not end");
    }

    /** Collects the texts of the visible TextViews under the view. */
    public static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
