/*
 * Offers two delayed prompts for rating the app. show waits one second, records that the prompt
 * was shown, then asks the Play in-app review API for a review flow and launches it on the
 * activity. showRewarded waits 100 ms and, if the activity is still alive, opens a
 * PistiAlertDialog offering 500 points for opening the store listing. Stored preference counters
 * track that dialog's answers. Both methods must run on a thread with a Looper, since new
 * Handler() binds to the calling thread's looper.
 */
package com.game.pisti.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.game.pisti.BaseGameActivity;
import com.game.pisti.PistiActivity;
import com.game.pisti.utils.ProfileInfoSharedPreferences;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class RateMePopup {
    /**
     * The context must be an Activity because it is cast for launchReviewFlow. The shown flag is
     * written before the request, so a failed request still counts as shown.
     */
    public static void show(final Context context) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ProfileInfoSharedPreferences.setIsRatePopupShown(context, true);
                    final ReviewManager manager = ReviewManagerFactory.create(context);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        try {
                            // When the request fails, nothing is shown. The completion listener of
                            // the flow is empty because the review API does not report whether a
                            // review was left.
                            if (task.isSuccessful()) {
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = manager.launchReviewFlow(((Activity) context), reviewInfo);
                                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    public static void showRewarded(BaseGameActivity gameActivity, int width, int height) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have closed during the delay, so isFinishing is checked before
                // building the dialog on it.
                if (gameActivity != null && !gameActivity.isFinishing()) {
                    try {
                        PistiAlertDialog pistiAlertDialog = new PistiAlertDialog(gameActivity, "500 PUAN KAZAN", "Oyunumuza oy verin, 500 puan toplayın!", new PistiAlertDialog.OnPositiveButtonListener() {
                            @Override
                            public void click() {
                                ProfileInfoSharedPreferences.setIsRewardedRatePopupPositiveButtonClicked(gameActivity, true);
                                try {
                                    // If no app handles the market URI, the exception is printed
                                    // and the method carries on. The points below are added
                                    // whether or not the store opened. A result comes back to the
                                    // activity's onActivityResult under FROM_APP_RATE.
                                    gameActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pisti")), PistiActivity.FROM_APP_RATE);
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        return;
                                    }
                                }
                                try {
                                    gameActivity.addPlayerPoint(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, "Şimdi Oyla", new PistiAlertDialog.OnNegativeButtonListener() {
                            @Override
                            public void click() {
                                // The decline count is kept in preferences and read back after it
                                // is saved. On the first and second decline (count 1 or 2) the app
                                // start counter is reset to 0. From the third decline on (count 3)
                                // the same flag the positive button sets is set instead.
                                int clickCount = ProfileInfoSharedPreferences.getRewardedRatePopupNegativeButtonClickCount(gameActivity) + 1;
                                ProfileInfoSharedPreferences.setRewardedRatePopupNegativeButtonClickCount(gameActivity, clickCount);
                                if (ProfileInfoSharedPreferences.getRewardedRatePopupNegativeButtonClickCount(gameActivity) >= 3) {
                                    ProfileInfoSharedPreferences.setIsRewardedRatePopupPositiveButtonClicked(gameActivity, true);
                                } else {
                                    ProfileInfoSharedPreferences.setAppStartCountForRewardedRateApp(gameActivity, 0);
                                }
                            }
                        }, "Hayır", width, height);
                        pistiAlertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 100);
    }
}
