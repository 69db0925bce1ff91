/*
 * Shows whose turn it is with four arrow images that start hidden. The layout inflates them into
 * itself and computes its margins once at construction. show adds it to basePistiGame with those
 * margins and lights the current player's arrow. nextArrow is called again on each turn change,
 * and dismiss removes the layout from basePistiGame.
 */
package com.game.pisti.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.pisti.PistiApplication;
import com.game.pisti.R;
import com.game.pisti.base.BasePistiGame;

public class ArrowsLayout extends LinearLayout {

    private BasePistiGame basePistiGame;

    private ImageView topArrowImg;
    private ImageView leftArrowImg;
    private ImageView rightArrowImg;
    private ImageView bottomArrowImg;

    private int totalPlayerCount;

    private Context context;

    private FrameLayout.LayoutParams layoutParams;

    public ArrowsLayout(Context context, BasePistiGame basePistiGame, int totalPlayerCount) {
        super(context);
        this.context = context;
        this.basePistiGame = basePistiGame;
        this.totalPlayerCount = totalPlayerCount;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.arrow_layout, this);

        topArrowImg = (ImageView) view.findViewById(R.id.topArrowImg);
        leftArrowImg = (ImageView) view.findViewById(R.id.leftArrowImg);
        rightArrowImg = (ImageView) view.findViewById(R.id.rightArrowImg);
        bottomArrowImg = (ImageView) view.findViewById(R.id.bottomArrowImg);

        topArrowImg.setVisibility(INVISIBLE);
        bottomArrowImg.setVisibility(INVISIBLE);
        rightArrowImg.setVisibility(INVISIBLE);
        leftArrowImg.setVisibility(INVISIBLE);

        // Built once here and reused by every show call, so each later show gets the same margins.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.otherPlayersArrowMargin);
        // Keeps the arrows clear of the own player's area except for its top 10 dp. With
        // ownPlayerHeight 300 px and density 2 this gives 300 - 20 = 280 px.
        layoutParams.bottomMargin = basePistiGame.ownPlayerHeight - (int) (10 * PistiApplication.getMetrics(context).density);
        layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.otherPlayersArrowMargin);
        layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.otherPlayersArrowMargin);

    }

    public void dismiss() {
        basePistiGame.removeView(this);
    }

    /**
     * Hides all four arrows before lighting one, so at most one is ever visible. With four
     * players, indexes 0..3 map to bottom, right, top and left. With any other count only 0
     * (bottom) and 1 (top) have an arrow. Any index outside the matching cases leaves all four
     * hidden.
     */
    public void nextArrow(int currentPlayer) {
        if (totalPlayerCount == 4) {
            rightArrowImg.setVisibility(INVISIBLE);
            leftArrowImg.setVisibility(INVISIBLE);
            topArrowImg.setVisibility(INVISIBLE);
            bottomArrowImg.setVisibility(INVISIBLE);
            switch (currentPlayer) {
                case 0:
                    bottomArrowImg.setVisibility(VISIBLE);
                    break;
                case 1:
                    rightArrowImg.setVisibility(VISIBLE);
                    break;
                case 2:
                    topArrowImg.setVisibility(VISIBLE);
                    break;
                case 3:
                    leftArrowImg.setVisibility(VISIBLE);
                    break;
            }
        } else {
            rightArrowImg.setVisibility(INVISIBLE);
            leftArrowImg.setVisibility(INVISIBLE);
            topArrowImg.setVisibility(INVISIBLE);
            bottomArrowImg.setVisibility(INVISIBLE);
            switch (currentPlayer) {
                case 0:
                    bottomArrowImg.setVisibility(VISIBLE);
                    break;
                case 1:
                    topArrowImg.setVisibility(VISIBLE);
                    break;
            }
        }

    }

    public void show(int currentPlayer) {
        // Index 0 makes this the first child, so the arrows draw beneath the parent's other
        // children. A view can have only one parent, so show must not run again before dismiss.
        basePistiGame.addView(this, 0, layoutParams);
        nextArrow(currentPlayer);
    }

}
