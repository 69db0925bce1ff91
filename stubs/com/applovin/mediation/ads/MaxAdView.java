// Stand-in for AppLovin MAX SDK (not served): a banner or MREC view. It shows a plain grey block with the word
// "Reklam" once loaded; loadAd calls onAdLoaded on the main looper, and the first time a loaded ad is on screen
// its impression is paid (revenue listener, once per load). It never refreshes on its own.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final MaxAdFormat format;
    private final MaxAd ad;
    private final TextView label;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;
    private boolean impressionDue;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.format = format;
        this.ad = new FullScreenAd.LocalAd(format);
        label = new TextView(context);
        label.setText("Reklam");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setBackgroundColor(Color.LTGRAY);
        label.setVisibility(INVISIBLE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** The placeholder has no server-side options: the parameter is accepted and has no effect. */
    public void setExtraParameter(String key, String value) {
    }

    /** The placeholder has no local options: the parameter is accepted and has no effect. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public MaxAdFormat getAdFormat() {
        return format;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                label.setVisibility(VISIBLE);
                impressionDue = true;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
                if (isAttachedToWindow()) {
                    payImpression();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (impressionDue && !destroyed) {
            payImpression();
        }
    }

    private void payImpression() {
        impressionDue = false;
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    /** The stand-in never refreshes by itself, so there is nothing to pause. */
    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        listener = null;
        revenueListener = null;
    }
}
