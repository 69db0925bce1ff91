/*
 * Draws one playing card and moves it around the table: the human player's hand, the opponents'
 * face-down hands and the pile of played cards. The constructor picks the image and builds
 * FrameLayout margins that place the card off-screen. It then slides the card in, with a delay
 * that grows with its hand index, so a hand is dealt one card after another. A hand card is played
 * either by dragging and releasing it over the central area or by tapping it, as a stored
 * preference chooses. A played card is registered with the shared game object, which is then
 * handed the view through dropTheCard.
 */
package com.game.pisti.components;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.game.pisti.Animations;
import com.game.pisti.BaseGameActivity;
import com.game.pisti.PistiActivity;
import com.game.pisti.PistiApplication;
import com.game.pisti.R;
import com.game.pisti.base.BasePistiGame;
import com.game.pisti.model.IskambilModel;
import com.game.pisti.pisti.PistiGame;
import com.game.pisti.utils.PreferencesUtils;
import com.game.pisti.utils.ScreenUtils;
import com.game.pisti.utils.Utils;

/**
 * Custom image view representing a single playing card.
 * It handles drawing the card face or back, placing and animating the card
 * on the table and the drag or tap gestures used to drop it.
 * */
public class IskambilView extends AppCompatImageView implements View.OnTouchListener, View.OnClickListener {
    /**
     * getRandomInt returns rotation values that cycle between -36 and 36 degrees in steps of 18,
     * which is half of 36.
     */
    private static final int RANDOM_ROTATE_HIGH = 36;
    private static final int RANDOM_MIN_DIFF = RANDOM_ROTATE_HIGH / 2;
    private static final int RANDOM_ROTATE_LOW = -RANDOM_ROTATE_HIGH;
    private static final int ROTATE_STEP = 6;
    /**
     * These are static, so every newly built card overwrites them for all cards. They are 20, 5
     * and plus or minus 10 density-independent pixels, doubled. The layout setters later replace
     * X_TRANSITION_STEP with a fraction of the card width.
     */
    private static int RANDOM_TRANSITION_HIGH;
    private static int RANDOM_TRANSITION_LOW;
    private static int X_TRANSITION_STEP;
    private static int Y_TRANSITION_STEP;

    private IskambilModel iskambilModel;
    /**
     * One of MY_CARD, AGANIST_PLAYER_CARD or DISABLE_CARD. It selects the image, the layout and
     * whether gesture listeners are attached.
     */
    private int cardType = 0;
    /**
     * Read only in init. For a DISABLE_CARD, the value 3 shows the face and any other value shows
     * the back.
     */
    private int indexOfChilds;
    /**
     * Seat of the player owning the card. It picks the side of the table for opponent cards, and
     * it is compared with the game's current turn before a play is accepted.
     */
    private int turn = -1;
    private Context context;
    private BasePistiGame basePistiGame;
    private int gameWidth;
    private int gameHeight;

    /**
     * startX and startY are the home margins that a rejected drag animates back to. _xDelta and
     * _yDelta hold the finger's offset from the card's margins, so the card does not jump under
     * the finger.
     */
    private int startX, startY, _xDelta, _yDelta;
    private FrameLayout.LayoutParams lParams;
    private int cardWidth, cardHeight;
    /**
     * Home rotation, restored when a dragged card is sent back.
     */
    private int rotateAngle;
    /**
     * Position of the card among the layout's children before a drag, so the stacking order can be
     * restored if the drop is rejected.
     */
    private int childIndex;
    /**
     * Lifts the play spot above the vertical centre of the table.
     */
    private int bottomMargin = 0;

    /**
     * Multiples of Y_TRANSITION_STEP subtracted from the hand's height. The inner cards (5.2) rise
     * higher than the outer ones (4.4), giving an arc. At density 2 the step is 20 px, so outer
     * cards rise 88 px and inner cards 104 px.
     */
    private float[] yTransitionMultiplexArray = {
            5f - .6f,                  //for 1 card
            5.2f,                      //for 2 card
            5.2f,                      //for 3 card
            5f - .6f                   //for 4 card
    };

    /**
     * Multiplied by the density, this gives how many pixels of a top opponent card stay visible
     * below the top edge. The middle cards show more than the outer ones.
     */
    private int[] transitionMultiplexArrayForTopAgainst = {
            21,                     //for 1 card
            25,                     //for 2 card
            26,                     //for 3 card
            23                      //for 4 card
    };

    /**
     * The same idea for the left and right seats: the pixels, times the density, that stay inside
     * the side edge.
     */
    private int[] transitionMultiplexArrayForLeftRightAgainst = {
            4,                     //for 1 card
            8,                     //for 2 card
            9,                     //for 3 card
            5                      //for 4 card
    };

    /**
     * Multiplied by X_TRANSITION_STEP, this gives each card's offset from the leftmost card of the
     * hand.
     */
    private float[] xTransitionMultiplexArray = {
            0,                        //for 1 card
            1,                        //for 2 card
            2,                        //for 3 card
            3                         //for 4 card
    };

    /**
     * Multiplied by ROTATE_STEP and truncated to int, this gives fan angles of -9, -3, 3 and 9
     * degrees for hand indexes 0 to 3.
     */
    private float[] rotateTransitionMultiplexArray = {
            -1.5f,                     //for 1 card
            -0.5f,                     //for 2 card
            0.5f,                      //for 3 card
            1.5f                       //for 4 card
    };

    public static final int MY_CARD = 0;
    public static final int AGANIST_PLAYER_CARD = 1;
    public static final int DISABLE_CARD = 2;

    /**
     * Position 0 to 3 within the hand. It indexes every transition array, so other values throw
     * ArrayIndexOutOfBoundsException for hand and opponent cards. It also sets the deal delay of
     * 150 ms per index.
     */
    private int myCardsIndex = -1;

    public static final int ROTATE_DURATION = 250;
    public static final float CARD_SCALE = 0.7f;

    public IskambilView(final Context context, BasePistiGame basePistiGame, IskambilModel iskambilModel, int indexOfChilds,
                        int cardsIndex, int cardType, int turn) {
        super(context);
        this.context = context;
        this.basePistiGame = basePistiGame;
        this.cardType = cardType;
        this.turn = turn;
        this.iskambilModel = iskambilModel;
        this.indexOfChilds = indexOfChilds;

        // The context must be a PistiActivity, otherwise this cast throws ClassCastException.
        gameWidth = ((PistiActivity) context).gameWidth;
        gameHeight = ((PistiActivity) context).gameHeight;

        X_TRANSITION_STEP = (int) (20 * PistiApplication.getMetrics(context).density * 2);
        Y_TRANSITION_STEP = (int) (5 * PistiApplication.getMetrics(context).density * 2);
        RANDOM_TRANSITION_HIGH = (int) (10 * PistiApplication.getMetrics(context).density * 2);
        RANDOM_TRANSITION_LOW = (int) (-10 * PistiApplication.getMetrics(context).density * 2);

        // Large tablets and the default case both get 30 dp doubled; only extra-large tablets get
        // 55 dp doubled.
        if (ScreenUtils.isLargeScreenTablet(context))
            bottomMargin = (int) (30 * PistiApplication.getMetrics(context).density * 2);
        else if (ScreenUtils.isLargeXScreenTablet(context))
            bottomMargin = (int) (55 * PistiApplication.getMetrics(context).density * 2);
        else
            bottomMargin = (int) (30 * PistiApplication.getMetrics(context).density * 2);

        cardWidth = basePistiGame.cardWidth;
        cardHeight = basePistiGame.cardHeight;

        // init reads only cardType, the theme, the tile set and indexOfChilds, so it can run
        // before myCardsIndex is assigned.
        init();

        this.myCardsIndex = cardsIndex;
        // Only hand cards get gestures. Preference 0 means drag and any other value means tap. The
        // other listener is cleared so that only one path can play the card.
        if (cardType == MY_CARD) {
            if (PreferencesUtils.getPreferredCardMoving(context) == 0) {
                this.setOnTouchListener(this);
                this.setOnClickListener(null);
            } else {
                this.setOnClickListener(this);
                this.setOnTouchListener(null);
            }
        }

        // This has to come before the intro animations, which read lParams and, for opponent
        // cards, the card size already scaled down here.
        initializeLayoutParams();

        if (cardType == MY_CARD)
            animateInitializeTranslation();
        else if (cardType == AGANIST_PLAYER_CARD) {
            if (basePistiGame instanceof PistiGame)
                animateInitializeTranslationForAgainstCard();
            else
                animateInitializeTranslationForAgainstCards();
        }
    }

    private void animateInitializeTranslation() {
        // With gameHeight 1920, cardHeight 300, density 2 and index 0, Y is 1920 - 255 - 88 =
        // 1577.
        int Y = (int) (gameHeight - (int) (cardHeight * 0.85f) - yTransitionMultiplexArray[myCardsIndex] * Y_TRANSITION_STEP);
        startX = lParams.leftMargin;
        startY = Y;
        // The top margin moves from below the screen to Y over 250 ms, starting 150 ms times the
        // index later. Index 2, for example, starts after 300 ms.
        Animations.animateTopMarginTranslation(IskambilView.this,
                lParams, Y, 250, 150 * myCardsIndex);
    }

    private void animateInitializeTranslationForAgainstCard() {
        startX = lParams.leftMargin;
        // cardHeight is already scaled by CARD_SCALE here, so subtracting it leaves only the table
        // value times the density visible. At density 2 with index 1 and a height of 210, Y is 50
        // - 210 = -160.
        int Y = (int) (transitionMultiplexArrayForTopAgainst[myCardsIndex] * PistiApplication.getMetrics(context).density - cardHeight);
        startY = Y;
        Animations.animateTopMarginTranslation(IskambilView.this,
                lParams, Y, 250, 150 * myCardsIndex);
    }

    private void animateInitializeTranslationForAgainstCards() {
        // turn is the seat of the player owning the card
        switch (turn) {
            case 2:
                startX = lParams.leftMargin;
                int Y = (int) (transitionMultiplexArrayForTopAgainst[myCardsIndex] * PistiApplication.getMetrics(context).density - cardHeight);
                startY = Y;
                Animations.animateTopMarginTranslation(IskambilView.this,
                        lParams, Y, 250, 150 * myCardsIndex);
                break;

            // Left seat: a negative left margin leaves only the table value times the density
            // visible at the left edge.
            case 3:
                int X = (int) (transitionMultiplexArrayForLeftRightAgainst[myCardsIndex] * PistiApplication.getMetrics(context).density - cardWidth);
                startX = X;
                startY = lParams.topMargin;
                Animations.animateLeftMarginTranslation(IskambilView.this,
                        lParams, X, 250, 150 * myCardsIndex);
                break;

            // Right seat: the card's left edge sits that many pixels inside the right edge, so the
            // rest of the card is off-screen.
            case 1:
                int X1 = (int) (gameWidth - transitionMultiplexArrayForLeftRightAgainst[myCardsIndex] * PistiApplication.getMetrics(context).density);
                startX = X1;
                startY = lParams.topMargin;
                Animations.animateLeftMarginTranslation(IskambilView.this,
                        lParams, X1, 250, 150 * myCardsIndex);
                break;

            // Any other seat value leaves the card where the layout setter placed it.
            default:
                break;
        }
    }



    private int getRandomInt(int low, int high, int diff) {
        // cycles the shared value through the rotate range in fixed steps
        if (basePistiGame.getPreviousRandomInt() == RANDOM_ROTATE_HIGH) {
            basePistiGame.setPreviousRandomInt(RANDOM_ROTATE_LOW);
        } else {
            basePistiGame.setPreviousRandomInt(basePistiGame.getPreviousRandomInt() + RANDOM_MIN_DIFF);
        }
        return basePistiGame.getPreviousRandomInt();
    }

    private void init() {
        setScaleType(ImageView.ScaleType.FIT_XY);
        switch (cardType) {
            case MY_CARD:
                // Faces are ordered four per rank starting at rank 2, so the index is (number - 2)
                // * 4 + type. Number 10 with type 3 gives 35. A tile setting of 1 picks the second
                // drawable set.
                setImageResource(basePistiGame.cardTiles == 1 ?
                        BasePistiGame.cardDrawables2[((iskambilModel.number - 2) * 4) + iskambilModel.type] :
                        BasePistiGame.cardDrawables[((iskambilModel.number - 2) * 4) + iskambilModel.type]);
                break;
            case AGANIST_PLAYER_CARD:
                if (basePistiGame.theme == 1) {
                    setImageResource(R.drawable.game_card_back_blue);
                } else {
                    setImageResource(R.drawable.game_card_back_red);
                }
                break;
            case DISABLE_CARD:
                // A card on the table shows its face only when indexOfChilds is 3. Otherwise it
                // shows the back in the theme colour.
                if (indexOfChilds == 3)
                    setImageResource(basePistiGame.cardTiles == 1 ?
                            BasePistiGame.cardDrawables2[((iskambilModel.number - 2) * 4) + iskambilModel.type] :
                            BasePistiGame.cardDrawables[((iskambilModel.number - 2) * 4) + iskambilModel.type]);
                else
                if (basePistiGame.theme == 1) {
                    setImageResource(R.drawable.game_card_back_blue);
                } else {
                    setImageResource(R.drawable.game_card_back_red);
                }
                break;
            default:
                setImageResource(basePistiGame.cardTiles == 1 ?
                        BasePistiGame.cardDrawables2[((iskambilModel.number - 2) * 4) + iskambilModel.type] :
                        BasePistiGame.cardDrawables[((iskambilModel.number - 2) * 4) + iskambilModel.type]);
                break;
        }
    }

    private void initializeLayoutParams() {
        if (cardType == MY_CARD)
            setMyCardLayoutParams();
        else if (cardType == AGANIST_PLAYER_CARD) {
            if (basePistiGame instanceof PistiGame)
                setAgainstPlayerCardLayoutParams();
            else
                setAgainstPlayerCardsLayoutParams();
        } else
            setDisableCardLayoutParams();
    }



    private void setMyCardLayoutParams() {

        // Four cards spaced 0.52 card widths apart are centred. With gameWidth 1080 and cardWidth
        // 200, the step is 104 and centre is (1080 - 312 - 200) / 2 = 284. Index 3 then ends at
        // 796, leaving 284 px on each side.
        X_TRANSITION_STEP = (int) (cardWidth * 0.52f);

        int centre = (gameWidth - (X_TRANSITION_STEP * 3) - cardWidth) / 2;

        lParams = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        int x = centre + (int) (xTransitionMultiplexArray[myCardsIndex] * X_TRANSITION_STEP);
        lParams.leftMargin = x;
        // The card starts 100 px below the bottom edge; animateInitializeTranslation then raises
        // it.
        lParams.topMargin = gameHeight + 100;
        setLayoutParams(lParams);

        int transitionAngle = (int) (rotateTransitionMultiplexArray[myCardsIndex] * ROTATE_STEP);
        rotateAngle = transitionAngle;
        setRotation(transitionAngle);
        startX = lParams.leftMargin;
        startY = lParams.topMargin;
    }

    private void setAgainstPlayerCardLayoutParams() {
        // Opponent cards shrink the cardWidth and cardHeight fields themselves, so all later code
        // in this view uses the scaled size.
        cardWidth = (int) (cardWidth * CARD_SCALE);
        cardHeight = (int) (cardHeight * CARD_SCALE);

        X_TRANSITION_STEP = (int) (cardWidth * 0.5f);

        int centre = (gameWidth - (X_TRANSITION_STEP * 3) - cardWidth) / 2;

        lParams = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        int x = centre + (int) (xTransitionMultiplexArray[myCardsIndex] * X_TRANSITION_STEP);
        lParams.leftMargin = x;
        // Starts 100 px above the top edge; the intro animation lowers it until part of it shows.
        lParams.topMargin = -cardHeight - 100;
        setLayoutParams(lParams);

        int transitionAngle = (int) (rotateTransitionMultiplexArray[myCardsIndex] * ROTATE_STEP);
        rotateAngle = transitionAngle;
        // The fan is mirrored for the player opposite, while rotateAngle keeps the unmirrored
        // value.
        setRotation(-transitionAngle);
        startX = lParams.leftMargin;
        startY = lParams.topMargin;
    }

    private void setAgainstPlayerCardsLayoutParams() {
        cardWidth = (int) (cardWidth * CARD_SCALE);
        cardHeight = (int) (cardHeight * CARD_SCALE);

        X_TRANSITION_STEP = (int) (cardWidth * 0.5f);

        lParams = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        int transitionAngle = (int) (rotateTransitionMultiplexArray[myCardsIndex] * ROTATE_STEP);
        rotateAngle = transitionAngle;
        // Seat 2 sits at the top, 1 on the right and 3 on the left. The side seats turn the card
        // by plus or minus 90 degrees and spread it down the screen height. Other seat values keep
        // zero margins and no rotation.
        switch (turn) {
            case 2:
                int centre = (gameWidth - (X_TRANSITION_STEP * 3) - cardWidth) / 2;

                int x = centre + (int) (xTransitionMultiplexArray[myCardsIndex] * X_TRANSITION_STEP);
                lParams.leftMargin = x;
                lParams.topMargin = -cardHeight - 100;

                setRotation(-transitionAngle);
                break;
            case 1:
                transitionAngle = -90 - transitionAngle;
                setRotation(transitionAngle);

                // The hand is centred along the game height, then shifted up by 90 dp.
                centre = (int) (((gameHeight - (X_TRANSITION_STEP * 3) - cardWidth)) / 2 - 90 * PistiApplication.getMetrics(context).density);

                lParams.leftMargin = gameWidth + 100;
                lParams.topMargin = centre + (int) (xTransitionMultiplexArray[myCardsIndex] * X_TRANSITION_STEP);
                break;
            case 3:
                transitionAngle = 90 + transitionAngle;
                setRotation(transitionAngle);

                centre = (int) (((gameHeight - (X_TRANSITION_STEP * 3) - cardWidth)) / 2 - 90 * PistiApplication.getMetrics(context).density);

                lParams.leftMargin = -cardHeight - 100;
                lParams.topMargin = centre + (int) (xTransitionMultiplexArray[myCardsIndex] * X_TRANSITION_STEP);
                break;
        }
        setLayoutParams(lParams);
        startX = lParams.leftMargin;
        startY = lParams.topMargin;
    }

    private void setDisableCardLayoutParams() {
        // The table card is drawn at 0.7 of the full size without changing the cardWidth and
        // cardHeight fields.
        lParams = new FrameLayout.LayoutParams((int) (cardWidth * CARD_SCALE), (int) (cardHeight * CARD_SCALE));
        lParams.gravity = Gravity.CENTER;
        // The three getRandomInt calls advance the shared cycle three times. Starting from 0, the
        // bottom offset gets 18, the left offset 36 and the rotation -36.
        lParams.bottomMargin = bottomMargin + getRandomInt(RANDOM_TRANSITION_LOW, RANDOM_TRANSITION_HIGH, 0);
        lParams.leftMargin = getRandomInt(RANDOM_TRANSITION_LOW, RANDOM_TRANSITION_HIGH, 0);
        setLayoutParams(lParams);
        rotateAngle = getRandomInt(RANDOM_ROTATE_LOW, RANDOM_ROTATE_HIGH, RANDOM_MIN_DIFF);
        setRotation(rotateAngle);

        // A card built directly on the table is recorded in both dropped-card lists as soon as it
        // is constructed.
        basePistiGame.addDroppedCard(getIskambilModel());
        basePistiGame.addAllDroppedCard(getIskambilModel());
    }

    /**
     * returns the type of the card (my card, disable card or card of another player)
     * */
    public int getCardType() {
        return cardType;
    }

    /**
     * sets the card type
     * */
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * Returns the iskambilModel which contains the info about the card
     * (number, type)
     * */
    public IskambilModel getIskambilModel() {
        return iskambilModel;
    }

    /**
     * Sets the iskambilModel which contains the info about the card
     * (number, type)
     * */
    public void setIskambilModel(IskambilModel iskambilModel) {
        this.iskambilModel = iskambilModel;
    }

    @Override
    public void onClick(View v) {
        // A tap outside the owner's turn only warns, with a toast and a vibration.
        if (turn != basePistiGame.getTurn()) {
            BaseGameActivity.showToast(context, context.getString(R.string.notYourTurn), 1);
            Utils.vibrate(context);
        } else {
            basePistiGame.getActivity().playDealSound();
            // The target is horizontally centred and lifted by bottomMargin above the vertical
            // centre, with the card scaled to CARD_SCALE and given the next rotation in the cycle.
            Animations.animateTransition(
                    this,
                    lParams,
                    gameWidth / 2 - getWidth() / 2,
                    gameHeight / 2 - getHeight() / 2 - bottomMargin,
                    BasePistiGame.TRANSITION_DURATION,
                    0,
                    getRandomInt(RANDOM_ROTATE_LOW, RANDOM_ROTATE_HIGH, RANDOM_MIN_DIFF),
                    CARD_SCALE);
            // Both listeners are removed so that the same card cannot be played twice.
            setOnTouchListener(null);
            setOnClickListener(null);
            // Removing and re-adding the view makes it the last child, so it is drawn on top of
            // the pile.
            basePistiGame.getCardsLayout().removeView(IskambilView.this);
            basePistiGame.getCardsLayout().addView(IskambilView.this);
            // The card is registered in both lists before dropTheCard, so the game already sees it
            // among the dropped cards.
            basePistiGame.addDroppedCard(getIskambilModel());
            basePistiGame.addAllDroppedCard(getIskambilModel());
            basePistiGame.dropTheCard(IskambilView.this, turn);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used. The deltas stored on ACTION_DOWN turn them back into
        // margins.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;
                // The held card is straightened to 0 degrees while it is dragged.
                Animations.animateRotation(IskambilView.this, 0, ROTATE_DURATION);

                // The current stacking position is saved before the card is moved to the front.
                childIndex = basePistiGame.getCardsLayout().indexOfChild(IskambilView.this);
                basePistiGame.getCardsLayout().removeView(IskambilView.this);
                basePistiGame.getCardsLayout().addView(IskambilView.this);
                break;
            // A cancelled gesture puts the card back, as a drop outside the area does.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only ACTION_UP can play the card. isCardInDropArea also returns false outside
                // the owner's turn, and it warns when the card was over the area.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && isCardInDropArea()) {
                    basePistiGame.getActivity().playDealSound();
                    Animations.animateTransition(
                            IskambilView.this,
                            lParams,
                            gameWidth / 2 - getWidth() / 2,
                            gameHeight / 2 - getHeight() / 2 - bottomMargin,
                            BasePistiGame.TRANSITION_DURATION,
                            0,
                            getRandomInt(RANDOM_ROTATE_LOW, RANDOM_ROTATE_HIGH, RANDOM_MIN_DIFF),
                            CARD_SCALE);

                    basePistiGame.getCardsLayout().removeView(IskambilView.this);
                    basePistiGame.getCardsLayout().addView(IskambilView.this);
                    setOnTouchListener(null);
                    setOnClickListener(null);
                    basePistiGame.addDroppedCard(getIskambilModel());
                    basePistiGame.addAllDroppedCard(getIskambilModel());
                    basePistiGame.dropTheCard(IskambilView.this, turn);
                } else {
                    basePistiGame.getCardsLayout().removeView(IskambilView.this);
                    // The saved index may be past the end if the layout lost children during the
                    // drag; in that case the card is appended.
                    if (basePistiGame.getCardsLayout().getChildCount() > childIndex)
                        basePistiGame.getCardsLayout().addView(IskambilView.this, childIndex);
                    else
                        basePistiGame.getCardsLayout().addView(IskambilView.this);
                    // The card goes back to its home margins with its original fan rotation, at
                    // full scale.
                    Animations.animateTransition(
                            IskambilView.this,
                            lParams,
                            startX,
                            startY,
                            BasePistiGame.TRANSITION_DURATION,
                            0,
                            rotateAngle, 1);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // During a move the margins follow the finger, keeping the offset captured on
                // ACTION_DOWN.
                lParams.leftMargin = X - _xDelta;
                lParams.topMargin = Y - _yDelta;
                v.setLayoutParams(lParams);
                break;
        }
        basePistiGame.invalidate();
        // Returning true consumes every event, so this view keeps receiving the rest of the
        // gesture.
        return true;
    }

    private boolean isCardInDropArea() {
        float x = getX();
        float endX = x + getWidth();
        float y = getY();
        float endY = y + getHeight();

        int startDropX;
        int endDropX;
        int startDropY;
        int endDropY;

        boolean dX = false;
        boolean dY = false;

        // In portrait the area runs across the middle three fifths of the width. Vertically it
        // runs from a quarter of the game width down to 2.5 card heights above the bottom. With
        // gameWidth 1080, x must fall in 216 to 864.
        if (!ScreenUtils.isLandscapeScreen(context)) {
            startDropX = gameWidth / 5;
            endDropX = gameWidth - gameWidth / 5;
            startDropY = gameWidth / 4;
            endDropY = gameHeight - (int) (cardHeight * 2.5f);
        } else {
            startDropX = gameWidth / 3;
            endDropX = gameWidth - gameWidth / 3;
            startDropY = gameHeight / 4;
            endDropY = gameHeight - (int) (cardHeight * 2.5f);
        }

        // dX is set when either the left or the right edge of the card lies inside the horizontal
        // range. dY is set in the same way for the top and bottom edges.
        if ((endX >= startDropX && endX <= endDropX))
            dX = true;

        if ((x >= startDropX && x <= endDropX))
            dX = true;

        if ((endY >= startDropY && endY <= endDropY))
            dY = true;

        if ((y >= startDropY && y <= endDropY))
            dY = true;

        // Outside the owner's turn the result is always false, and the warning appears only when
        // the card was over the area.
        if (this.turn != basePistiGame.getTurn()) {
            if (dX && dY) {
                Utils.vibrate(context);
                BaseGameActivity.showToast(context, context.getString(R.string.notYourTurn), 1);
            }
            return false;
        }
        return dX && dY;
    }

    public int getTurn() {
        return turn;
    }

    public void animateAgainstPlayerCard() {
        basePistiGame.getCardsLayout().removeView(IskambilView.this);
        basePistiGame.getCardsLayout().addView(IskambilView.this);
        // The card becomes a table card and flips to show its face before it flies to the centre.
        setCardType(DISABLE_CARD);
        setImageResource(basePistiGame.cardTiles == 1 ?
                BasePistiGame.cardDrawables2[((iskambilModel.number - 2) * 4) + iskambilModel.type] :
                BasePistiGame.cardDrawables[((iskambilModel.number - 2) * 4) + iskambilModel.type]);
        // Scale 1.0 is used because the layout size of an opponent card was already reduced by
        // CARD_SCALE.
        Animations.animateTransition(
                IskambilView.this,
                lParams,
                gameWidth / 2 - getWidth() / 2,
                gameHeight / 2 - getHeight() / 2 - bottomMargin,
                BasePistiGame.TRANSITION_DURATION,
                0,
                getRandomInt(RANDOM_ROTATE_LOW, RANDOM_ROTATE_HIGH, RANDOM_MIN_DIFF),
                1.0f);
        basePistiGame.getActivity().playDealSound();
        // Registration and dropTheCard wait one TRANSITION_DURATION so that they follow the
        // flight. The Handler posts to the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                basePistiGame.addDroppedCard(getIskambilModel());
                basePistiGame.addAllDroppedCard(getIskambilModel());
                basePistiGame.dropTheCard(IskambilView.this, turn);
            }
        }, BasePistiGame.TRANSITION_DURATION);
    }
}
