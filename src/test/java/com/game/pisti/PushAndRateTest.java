/*
 * Robolectric tests that drive the app through AppHost and check its popups, permission requests
 * and review requests. Before a start, startedBefore adds earlier starts to the two counters in
 * ProfileInfoSharedPreferences, so the next AppHost.startApp runs as a later start. openPush hands
 * a built RemoteMessage to PistiMessagingService and launches the posted notification's content
 * intent, which opens a GameMenuActivity. alertDialogs counts the PistiAlertDialog popups that
 * were shown, and reviewRequests counts the review library's log lines. playFirstHand plays one
 * İkili hand so the rewarded rate popup can appear after it.
 */
package com.game.pisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.game.pisti.components.PistiAlertDialog;
import com.game.pisti.utils.PreferencesUtils;
import com.game.pisti.utils.ProfileInfoSharedPreferences;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** App-start counters, the rate popups, the notification permission and push-notification popups. */
@RunWith(RobolectricTestRunner.class)
public class PushAndRateTest {

    @Test
    public void pushNotificationOpensTheMenuWithAnInfoPopupOnce() {
        AppHost.startApp();
        // Type "1" with no link and no button text is the info case: the popup's title and message
        // are the bundle's title and body.
        GameMenuActivity menu = openPush("Duyuru", "Yeni kartlar geldi", "1", null, null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Duyuru", text(popup, R.id.tvTitle));
        assertEquals("Yeni kartlar geldi", text(popup, R.id.tvMessage));
        View rootLL = menu.findViewById(R.id.rootLL);
        // Checking for a non-zero width first keeps the two size checks below from passing as 0
        // equals 0 before layout.
        assertTrue(rootLL.getWidth() > 0);
        assertEquals(rootLL.getWidth(), popup.findViewById(R.id.customDialogMain).getWidth());
        assertEquals(rootLL.getHeight(), popup.findViewById(R.id.customDialogMain).getHeight());
        // Leaving the menu and coming back does not show it again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        // The idle lets work posted by onResume run before the count, so a popup shown again would
        // be counted here.
        AppHost.idle(100);
        assertEquals(1, alertDialogs());
    }

    @Test
    public void actionPushPopupButtonOpensTheLink() {
        AppHost.startApp();
        // Type "2" with a link and button text gives an action popup whose positive button starts
        // an ACTION_VIEW intent for the link.
        GameMenuActivity menu = openPush("Turnuva", "Katılın", "2", "https://example.com/turnuva", "Katıl");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Turnuva", text(popup, R.id.tvTitle));
        popup.findViewById(R.id.btnPositive).performClick();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/turnuva", opened.getDataString());
    }

    @Test
    public void pushWithoutATypeShowsAnInfoPopup() {
        AppHost.startApp();
        openPush("Duyuru", "Tipsiz", null, null, null);
        assertEquals("Tipsiz", text(ShadowDialog.getLatestDialog(), R.id.tvMessage));
    }

    @Test
    public void pushOfTypeZeroOrAnActionWithoutLinkShowsNothing() {
        AppHost.startApp();
        openPush("Sessiz", "Sadece bildirim", "0", null, null);
        // Both pushes go into one test, so the single count below covers both of them.
        openPush("Eksik", "Bağlantı yok", "2", null, "Aç");
        assertEquals(0, alertDialogs());
    }

    @Test
    public void secondStartIsCountedAndAsksNothing() {
        // Before startApp both counters already read 1, so the running start is counted by then.
        // startedBefore(1) makes it the second start, and startApp leaves the count at 1 + 1 = 2.
        assertEquals(1, ProfileInfoSharedPreferences.getAppStartCount(AppHost.app()));
        assertEquals(1, ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(AppHost.app()));
        startedBefore(1);
        GameMenuActivity menu = AppHost.startApp();
        // 2500 ms is longer than the 2100 ms the fifth-start test needs for its review request, so
        // a delayed request would be counted here.
        AppHost.idle(2500);
        assertEquals(2, ProfileInfoSharedPreferences.getAppStartCount(AppHost.app()));
        assertNull(shadowOf(menu).getLastRequestedPermission());
        assertEquals(0, reviewRequests());
    }

    @Test
    public void fourthStartAsksForNotificationPermissionButNoReview() {
        // Three earlier starts plus the current one make 4.
        startedBefore(3);
        GameMenuActivity menu = AppHost.startApp();
        // The permission request comes during startApp, before any idle.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        AppHost.idle(2500);
        assertEquals(0, reviewRequests());
    }

    @Test
    public void fifthStartAsksForAReviewOnce() {
        startedBefore(4);
        AppHost.startApp();
        // The review request is delayed, and 2100 ms lets it run.
        AppHost.idle(2100);
        assertTrue(ProfileInfoSharedPreferences.getIsRatePopupShown(AppHost.app()));
        assertEquals(1, reviewRequests());
        AppHost.startApp();
        AppHost.idle(2500);
        // Once the rate-popup flag is set, a later start adds no further request.
        assertEquals(1, reviewRequests());
    }

    @Test
    public void rewardedRatePopupAfterTheFirstHandAddsFiveHundredPoints() {
        // Six earlier starts put both counters at 7 before this start.
        startedBefore(6);
        PistiActivity game = playFirstHand(AppHost.startApp());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("500 PUAN KAZAN", text(popup, R.id.tvTitle));
        // The score is read before the click so the +500 can be checked against it.
        long score = ((PistiApplication) AppHost.app()).getScores().score;
        popup.findViewById(R.id.btnPositive).performClick();
        assertEquals(score + 500, ((PistiApplication) AppHost.app()).getScores().score);
        ShadowActivity.IntentForResult store = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(PistiActivity.FROM_APP_RATE, store.requestCode);
        assertEquals("market://details?id=com.example.pisti", store.intent.getDataString());
        // The store's answer, the host's part: any result gives the toast.
        shadowOf(game).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Tebrikler, 500 puan kazandınız!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thirdRefusalStopsTheRewardedRatePopup() {
        startedBefore(6);
        // Two refusals are stored first, so the negative click below is the third one.
        ProfileInfoSharedPreferences.setRewardedRatePopupNegativeButtonClickCount(AppHost.app(), 2);
        GameMenuActivity menu = AppHost.startApp();
        playFirstHand(menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        // Not even after seven more starts.
        startedBefore(7);
        playFirstHand(menu);
        // The one popup counted is the one refused above.
        assertEquals(1, alertDialogs());
    }

    /** Counts the starts before this one, which the app has counted already. */
    private static void startedBefore(int starts) {
        // Each counter is read and then raised, so repeated calls add up: startedBefore(6) then
        // startedBefore(7) adds 13.
        ProfileInfoSharedPreferences.setAppStartCount(AppHost.app(), ProfileInfoSharedPreferences.getAppStartCount(AppHost.app()) + starts);
        ProfileInfoSharedPreferences.setAppStartCountForRewardedRateApp(AppHost.app(), ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(AppHost.app()) + starts);
    }

    /** Delivers a push message to the service and opens its notification as the system would. */
    private static GameMenuActivity openPush(String title, String body, String type, String link, String button) {
        // POST_NOTIFICATIONS is granted so the service can post the notification read below.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("body", body);
        // A null type, link or button text is stored under its key as null, as a push without that
        // field would carry.
        data.putString("type", type);
        data.putString("actionLink", link);
        data.putString("positiveButtonText", button);
        // The service is created and its onMessageReceived is called directly, without a real
        // messaging connection.
        Robolectric.buildService(PistiMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Notifications need an existing channel, so the channel the service used must be
        // registered.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The PendingIntent's saved intent is launched, as a tap on the notification would do.
        return (GameMenuActivity) AppHost.launch(shadowOf(notification.contentIntent).getSavedIntent());
    }

    /** Starts İkili from the menu and plays its first hand by taps, up to the continue button. */
    private static PistiActivity playFirstHand(GameMenuActivity menu) {
        PreferencesUtils.setPreferredCardMoving(AppHost.app(), 1);
        menu.findViewById(R.id.playButton).performClick();
        AppHost.idle(100);
        // playPistiBtn picks İkili in the mode dialog that playButton opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.playPistiBtn).performClick();
        PistiActivity game = (PistiActivity) AppHost.launchStarted();
        AppHost.playHand(game);
        AppHost.idle(800);
        // Continue on the hand-end dialog leads on to where the rewarded rate popup is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.continueBtn).performClick();
        AppHost.idle(200);
        return game;
    }

    private static int alertDialogs() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only PistiAlertDialog instances count, so the mode, ranking and other dialogs shown
            // along the way do not.
            shown += dialog instanceof PistiAlertDialog ? 1 : 0;
        }
        return shown;
    }

    /** The review library logs each request it gets. */
    private static int reviewRequests() {
        int requests = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) {
            // Each PlayCore log line whose text contains "requestInAppReview" counts as one
            // request.
            requests += item.msg.contains("requestInAppReview") ? 1 : 0;
        }
        return requests;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
