package com.game.pisti;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.game.pisti.base.BasePistiGame;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Card animations. Margins are animated on the layout params the caller passes, and those params
 * hold the target margins once the animation ends. Rotation and scale are the view's own.
 */
public class Animations {

    /**
     * The running margin animation of each card. A new one cancels the old, so a card played
     * while it still slides in is not pulled back to its hand row.
     */
    private static final WeakHashMap<View, ValueAnimator> marginAnimators = new WeakHashMap<>();

    public static void animateTopMarginTranslation(View view, FrameLayout.LayoutParams lParams, int toTopMargin, int duration, int startDelay) {
        animateMargins(view, lParams, lParams.leftMargin, toTopMargin, duration, startDelay);
    }

    public static void animateLeftMarginTranslation(View view, FrameLayout.LayoutParams lParams, int toLeftMargin, int duration, int startDelay) {
        animateMargins(view, lParams, toLeftMargin, lParams.topMargin, duration, startDelay);
    }

    /**
     * Moves the card to the margins while it turns to toRotation and scales to toScale around its
     * centre.
     */
    public static void animateTransition(View view, FrameLayout.LayoutParams lParams, int toLeftMargin, int toTopMargin, int duration, int startDelay, int toRotation, float toScale) {
        animateMargins(view, lParams, toLeftMargin, toTopMargin, duration, startDelay);
        view.animate().rotation(toRotation).scaleX(toScale).scaleY(toScale)
                .setDuration(duration).setStartDelay(startDelay).start();
    }

    public static void animateRotation(View view, int toRotation, int duration) {
        view.animate().rotation(toRotation).setDuration(duration).setStartDelay(0).start();
    }

    public static void animateRemoveTransitionX(Context context, BasePistiGame game, ArrayList<View> views, int deltaX, FrameLayout cardsLayout, int duration, int delay) {
        animateRemoveTransition(new ArrayList<>(views), true, deltaX, cardsLayout, duration, delay);
    }

    public static void animateRemoveTransitionY(Context context, BasePistiGame game, ArrayList<View> views, int deltaY, FrameLayout cardsLayout, int duration, int delay) {
        animateRemoveTransition(new ArrayList<>(views), false, deltaY, cardsLayout, duration, delay);
    }

    private static void animateMargins(final View view, final FrameLayout.LayoutParams lParams, final int toLeftMargin, final int toTopMargin, int duration, int startDelay) {
        ValueAnimator previous = marginAnimators.get(view);
        if (previous != null)
            previous.cancel();
        final int fromLeftMargin = lParams.leftMargin;
        final int fromTopMargin = lParams.topMargin;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                lParams.leftMargin = fromLeftMargin + Math.round((toLeftMargin - fromLeftMargin) * fraction);
                lParams.topMargin = fromTopMargin + Math.round((toTopMargin - fromTopMargin) * fraction);
                view.setLayoutParams(lParams);
            }
        });
        marginAnimators.put(view, animator);
        animator.start();
    }

    /**
     * Slides the cards off by delta after the delay and then removes them from cardsLayout. A card
     * still moving to the pile lands first, so the capturing card is seen before the pile leaves.
     */
    private static void animateRemoveTransition(final ArrayList<View> views, final boolean horizontal, final int delta, final FrameLayout cardsLayout, final int duration, final int delay) {
        for (View view : views) {
            ValueAnimator moving = marginAnimators.get(view);
            if (moving != null && moving.isStarted()) {
                moving.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateRemoveTransition(views, horizontal, delta, cardsLayout, duration, delay);
                    }
                });
                return;
            }
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, delta);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translation = (float) animation.getAnimatedValue();
                for (View view : views) {
                    if (horizontal)
                        view.setTranslationX(translation);
                    else
                        view.setTranslationY(translation);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (View view : views) {
                    cardsLayout.removeView(view);
                }
            }
        });
        animator.start();
    }
}
