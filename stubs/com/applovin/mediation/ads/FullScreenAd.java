// Stand-in for AppLovin MAX SDK (not served): what MaxInterstitialAd and MaxRewardedAd share. An ad loads
// locally; showing it puts a plain full-screen "Reklam" dialog on the activity for SHOW_MILLIS on the main
// looper clock, then closes it. Back closes it early. All callbacks run on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullScreenAd {
    static final long SHOW_MILLIS = 5000;
    /** Revenue of one impression in USD. */
    static final double REVENUE = 0.01;

    final MaxAd ad;
    final Handler handler = new Handler(Looper.getMainLooper());
    Activity activity;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile boolean ready;
    private boolean destroyed;
    private Dialog dialog;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            close(true);
        }
    };

    FullScreenAd(MaxAdFormat format, Activity activity) {
        this.ad = new LocalAd(format);
        this.activity = activity;
    }

    /** Called when the ad starts playing. */
    void onStarted() {
    }

    /** Called when the ad has played to its end, before it closes. */
    void onCompleted() {
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Never calls onAdLoadFailed: each load succeeds on the next main-looper turn, whereas MAX
     * requests an ad over the network and can fail.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        final boolean wasReady = ready;
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (!wasReady || activity.isFinishing()) {
                    if (listener != null) {
                        listener.onAdDisplayFailed(ad, new LocalError(-24, wasReady ? "Activity is finishing" : "Ad is not ready"));
                    }
                    return;
                }
                TextView label = new TextView(activity);
                label.setText("Reklam");
                label.setTextSize(32);
                label.setTextColor(Color.WHITE);
                label.setBackgroundColor(Color.DKGRAY);
                label.setGravity(Gravity.CENTER);
                dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(label);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        close(false);
                    }
                });
                dialog.show();
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                }
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                onStarted();
                handler.postDelayed(end, SHOW_MILLIS);
            }
        });
    }

    private void close(boolean completed) {
        if (dialog == null) {
            return;
        }
        Dialog shown = dialog;
        dialog = null;
        handler.removeCallbacks(end);
        if (completed) {
            onCompleted();
        }
        shown.dismiss();
        if (listener != null) {
            listener.onAdHidden(ad);
        }
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        listener = null;
        revenueListener = null;
    }

    static final class LocalAd implements MaxAd {
        private final MaxAdFormat format;

        LocalAd(MaxAdFormat format) {
            this.format = format;
        }

        @Override
        public String getNetworkName() {
            // Always "AppLovin" here, whereas MAX names the network that actually served the
            // mediated ad.
            return "AppLovin";
        }

        @Override
        public MaxAdFormat getFormat() {
            return format;
        }

        @Override
        public double getRevenue() {
            // A fixed amount for every impression, whereas MAX reports each impression's own
            // estimated revenue.
            return REVENUE;
        }
    }

    static final class LocalError implements MaxError {
        private final int code;
        private final String message;

        LocalError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
