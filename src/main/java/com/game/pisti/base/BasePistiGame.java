/*
 * Abstract board view holding the state one card game hand shares with its subclasses: the card
 * lists, the seat whose turn it is, the running totals and timing and look settings read from
 * preferences when it is built. initalizeGame starts each hand: it logs analytics, may schedule an
 * interstitial ad, redraws the turn arrows, prepares cardsLayout, and then calls the abstract
 * hooks in a fixed order for the subclass to fill in players and cards. During play, helpers score
 * the cards in droppedCards, find a card's view in cardsLayout, animate taken cards toward a seat
 * and move the turn around four seats. The delay and duration fields are static, so every instance
 * shares the values set by the most recent constructor.
 */
package com.game.pisti.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.game.pisti.Animations;
import com.game.pisti.PistiActivity;
import com.game.pisti.PistiApplication;
import com.game.pisti.R;
import com.game.pisti.components.ArrowsLayout;
import com.game.pisti.components.IskambilView;
import com.game.pisti.model.IskambilModel;
import com.game.pisti.model.OrderModel;
import com.game.pisti.model.Player;
import com.game.pisti.utils.PreferencesUtils;
import com.game.pisti.utils.ProfileInfoSharedPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BasePistiGame extends FrameLayout {

    /**
     * Seat and turn indices 0 to 3. animateCardsRemoval uses them to pick a slide direction, and
     * the per-seat card counters compare them with each card view's turn.
     */
    public static final int OWN_TURN = 0;
    public static final int FIRST_COMP_TURN = 1;
    public static final int SECOND_COMP_TURN = 2;
    public static final int THIRD_COMP_TURN = 3;
    public static final int HARD = 1;
    public static final int EASY = 5;
    public static final int NORMAL_LEVEL = 3;
    public static final int DORTLU_MODE = 1;
    public static final int ESLI_MODE = 2;
    public static final int IKILI_MODE = 0;
    public static final int TOTAL_PLAYER_COUNT = 4;
    public static final int TOTAL_CARD_COUNT = 52;
    public static final int TOTAL_CARD_PER_HAND = 4;
    public static final float CARD_BIG_SIZE_MULTIPLEXER = 1.14f;
    /**
     * Face images in the order of their resource names: four per rank from two up to ace, with the
     * suits in the same order inside each rank group. This gives 52 entries, matching
     * TOTAL_CARD_COUNT.
     */
    public static final int cardDrawables[] =
            {
                    R.drawable.two_of_clubs,
                    R.drawable.two_of_diamonds,
                    R.drawable.two_of_spades,
                    R.drawable.two_of_hearts,

                    R.drawable.three_of_clubs,
                    R.drawable.three_of_diamonds,
                    R.drawable.three_of_spades,
                    R.drawable.three_of_hearts,

                    R.drawable.four_of_clubs,
                    R.drawable.four_of_diamonds,
                    R.drawable.four_of_spades,
                    R.drawable.four_of_hearts,

                    R.drawable.five_of_clubs,
                    R.drawable.five_of_diamonds,
                    R.drawable.five_of_spades,
                    R.drawable.five_of_hearts,

                    R.drawable.six_of_clubs,
                    R.drawable.six_of_diamonds,
                    R.drawable.six_of_spades,
                    R.drawable.six_of_hearts,

                    R.drawable.seven_of_clubs,
                    R.drawable.seven_of_diamonds,
                    R.drawable.seven_of_spades,
                    R.drawable.seven_of_hearts,

                    R.drawable.eight_of_clubs,
                    R.drawable.eight_of_diamonds,
                    R.drawable.eight_of_spades,
                    R.drawable.eight_of_hearts,

                    R.drawable.nine_of_clubs,
                    R.drawable.nine_of_diamonds,
                    R.drawable.nine_of_spades,
                    R.drawable.nine_of_hearts,

                    R.drawable.ten_of_clubs,
                    R.drawable.ten_of_diamonds,
                    R.drawable.ten_of_spades,
                    R.drawable.ten_of_hearts,

                    R.drawable.jack_of_clubs,
                    R.drawable.jack_of_diamonds,
                    R.drawable.jack_of_spades,
                    R.drawable.jack_of_hearts,

                    R.drawable.queen_of_clubs,
                    R.drawable.queen_of_diamonds,
                    R.drawable.queen_of_spades,
                    R.drawable.queen_of_hearts,

                    R.drawable.king_of_clubs,
                    R.drawable.king_of_diamonds,
                    R.drawable.king_of_spades,
                    R.drawable.king_of_hearts,

                    R.drawable.ace_of_clubs,
                    R.drawable.ace_of_diamonds,
                    R.drawable.ace_of_spades,
                    R.drawable.ace_of_hearts,
            };

    /**
     * Second image set, with the same 52-entry order as cardDrawables, so one index selects the
     * same card in either set.
     */
    public static final int cardDrawables2[] =
            {
                    R.drawable.two_of_clubs2,
                    R.drawable.two_of_diamonds2,
                    R.drawable.two_of_spades2,
                    R.drawable.two_of_hearts2,

                    R.drawable.three_of_clubs2,
                    R.drawable.three_of_diamonds2,
                    R.drawable.three_of_spades2,
                    R.drawable.three_of_hearts2,

                    R.drawable.four_of_clubs2,
                    R.drawable.four_of_diamonds2,
                    R.drawable.four_of_spades2,
                    R.drawable.four_of_hearts2,

                    R.drawable.five_of_clubs2,
                    R.drawable.five_of_diamonds2,
                    R.drawable.five_of_spades2,
                    R.drawable.five_of_hearts2,

                    R.drawable.six_of_clubs2,
                    R.drawable.six_of_diamonds2,
                    R.drawable.six_of_spades2,
                    R.drawable.six_of_hearts2,

                    R.drawable.seven_of_clubs2,
                    R.drawable.seven_of_diamonds2,
                    R.drawable.seven_of_spades2,
                    R.drawable.seven_of_hearts2,

                    R.drawable.eight_of_clubs2,
                    R.drawable.eight_of_diamonds2,
                    R.drawable.eight_of_spades2,
                    R.drawable.eight_of_hearts2,

                    R.drawable.nine_of_clubs2,
                    R.drawable.nine_of_diamonds2,
                    R.drawable.nine_of_spades2,
                    R.drawable.nine_of_hearts2,

                    R.drawable.ten_of_clubs2,
                    R.drawable.ten_of_diamonds2,
                    R.drawable.ten_of_spades2,
                    R.drawable.ten_of_hearts2,

                    R.drawable.jack_of_clubs2,
                    R.drawable.jack_of_diamonds2,
                    R.drawable.jack_of_spades2,
                    R.drawable.jack_of_hearts2,

                    R.drawable.queen_of_clubs2,
                    R.drawable.queen_of_diamonds2,
                    R.drawable.queen_of_spades2,
                    R.drawable.queen_of_hearts2,

                    R.drawable.king_of_clubs2,
                    R.drawable.king_of_diamonds2,
                    R.drawable.king_of_spades2,
                    R.drawable.king_of_hearts2,

                    R.drawable.ace_of_clubs2,
                    R.drawable.ace_of_diamonds2,
                    R.drawable.ace_of_spades2,
                    R.drawable.ace_of_hearts2};

    /**
     * Set in the constructor from the velocity preference. Because this field and the delays and
     * durations below are static, building a new game overwrites them for every instance.
     */
    public static int HANDLER_LONG_DELAY;
    public static int HANDLER_DELAY;
    public static int GONE_TRANSITION_DELAY = 40;
    public static int GONE_TRANSITION_DURATION = 150;
    public static int SCALE_DURATION = 500;
    public static int TRANSITION_DURATION = 500;
    /**
     * Limit used by removeOldestCardView to decide when the oldest dropped card's view is taken
     * off the layout.
     */
    public static final int MAX_DROPPED_CARD_COUNT = 15;
    protected int totalFinishPoint;
    public int cardTiles;
    public int theme;
    public int level;
    public int gameMode;
    public int adHandCount;
    public int velocity;
    protected int playerIndex;
    protected int totalPlayerCount;
    protected int turn;
    public int cardWidth;
    public int cardHeight;
    public int ownPlayerHeight;
    protected PistiActivity activity;
    /**
     * Card lists kept separate: droppedCards is what calculateDroppedPoints scores and
     * removeOldestCardView trims, while allDroppedCards only gains entries, through
     * addAllDroppedCard.
     */
    protected ArrayList<IskambilModel> tableCards = new ArrayList<>();
    protected ArrayList<IskambilModel> droppedCards = new ArrayList<>();
    protected ArrayList<IskambilModel> allDroppedCards = new ArrayList<>();
    protected ArrayList<IskambilModel> handCards = new ArrayList<>();
    protected ArrowsLayout arrowsLayout;
    protected FrameLayout cardsLayout;
    protected int remainingCardCount;
    protected ArrayList<Player> players = new ArrayList<>();
    /**
     * Counts hands started by this instance. initalizeGame increments it and uses it for the
     * game_count event and the ad interval.
     */
    protected int handCount = 0;
    protected boolean firstRound = true;
    protected int dropCount = 0;
    protected boolean gameResumed = false;
    protected int ownTotalPoint = 0;
    protected int firstAgainstTotalPoint = 0;
    protected int secondAgainstTotalPoint = 0;
    protected int thirdAgainstTotalPoint = 0;
    protected boolean adShowing = false;
    protected boolean needInitialize = false;
    /**
     * Reset at the start of each hand and incremented once per startNewMove.
     */
    protected int droppedCardCount = 0;
    protected boolean isPaused = false;
    protected boolean canWatchVideoAd = false;
    protected ArrayList<OrderModel> pendingDrops = new ArrayList<>();
    private Context context;
    private int previousRandomInt;
    /**
     * Incremented by addDroppedCard for every card whose number equals IskambilModel.JOKER.
     */
    protected int jackDroppedCount = 0;

    /**
     * Reads the speed, finish point, card tile, theme and level preferences, then takes the card
     * sizes from the activity. The context must be a PistiActivity, or the cast throws
     * ClassCastException.
     */
    public BasePistiGame(Context context) {
        super(context);
        this.context = context;
        activity = (PistiActivity) context;
        velocity = PreferencesUtils.getPreferredGameVelocity(context);
        // Delays scale with the chosen speed factor. For example, a factor of 2 gives
        // HANDLER_DELAY 1000 ms and HANDLER_LONG_DELAY 1500 ms.
        HANDLER_DELAY = (int) (PreferencesUtils.gameVelocityValueArray[velocity] * 500);
        HANDLER_LONG_DELAY = (int) (PreferencesUtils.gameVelocityValueArray[velocity] * 750);
        totalFinishPoint = PreferencesUtils.gameFinishPointArray[PreferencesUtils.getPreferredFinishPoint(context)];
        cardTiles = PreferencesUtils.getPreferredCardTiles(context);
        theme = PreferencesUtils.getPreferredTheme(context);
        level = PreferencesUtils.getPreferredGameLevelValue(context);
        SCALE_DURATION = (int) (PreferencesUtils.gameVelocityValueArray[velocity] * 500);
        TRANSITION_DURATION = (int) (PreferencesUtils.gameVelocityValueArray[velocity] * 500);
        adHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
        // A stored count of 0 is replaced by 2, so the modulo in initalizeGame never divides by
        // zero.
        if (adHandCount == 0)
            adHandCount = 2;
        cardWidth = activity.cardWidth;
        cardHeight = activity.cardHeight;
        ownPlayerHeight = activity.ownPlayerHeight;
    }

    /**
     * Returns a value from min inclusive to max exclusive. For example, getRandomInt(0, 4) gives 0
     * to 3. nextInt throws IllegalArgumentException when max is not greater than min.
     */
    public static int getRandomInt(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min) + min;
    }

    /**
     * Adds up the special-card points of droppedCards only and skips null entries. For example, a
     * list with a card numbered IskambilModel.JOKER, a DIAMOND 10 and a 5 gives AS_AND_VALE_POINT
     * plus DIAMOND_TEN_POINT, and the 5 adds nothing.
     */
    protected int calculateDroppedPoints() {
        int point = 0;
        for (int i = 0; i < droppedCards.size(); i++) {
            IskambilModel iskambilModel = droppedCards.get(i);
            if (iskambilModel != null) {
                if (iskambilModel.number == IskambilModel.JOKER || iskambilModel.number == 14) {
                    point += IskambilModel.AS_AND_VALE_POINT;
                } else if (iskambilModel.number == 10 && iskambilModel.type == IskambilModel.DIAMOND) {
                    point += IskambilModel.DIAMOND_TEN_POINT;
                } else if (iskambilModel.number == 2 && iskambilModel.type == IskambilModel.CLUB) {
                    point += IskambilModel.CLUB_TWO_POINT;
                }
            }
        }
        return point;
    }

    /**
     * Duplicates are found with contains, that is by equals. A repeated card is logged and not
     * added a second time.
     */
    public void addAllDroppedCard(IskambilModel myModel) {
        if (!allDroppedCards.contains(myModel))
            allDroppedCards.add(myModel);
        else
            Log.e("DROP ERROR", myModel.type + " " + myModel.number);
    }

    /**
     * The JOKER counter is updated before the duplicate check, and a card already in droppedCards
     * is logged rather than added.
     */
    public void addDroppedCard(IskambilModel myModel) {
        if (myModel.number == IskambilModel.JOKER) {
            jackDroppedCount++;
        }
        if (!droppedCards.contains(myModel))
            droppedCards.add(myModel);
        else
            Log.e("DROP ERROR", myModel.type + " " + myModel.number);
    }

    public abstract void buildCards();

    public abstract void deliverCardsToPlayers();

    public abstract void dropTheCard(IskambilView iskambilView, int turn);


    /**
     * Sums every player's remaining cards plus their last-four cards. It returns true only when
     * the sum is zero, which also holds when the player list is empty.
     */
    protected boolean isAllPlayersEmpty() {
        boolean isAllEmpty = false;
        int allCardsCount = 0;
        for (int i = 0; i < players.size(); i++) {
            allCardsCount = allCardsCount + players.get(i).getLastFourCards().size() + players.get(i).getCards().size();
        }
        if (allCardsCount == 0) {
            isAllEmpty = true;
        }
        return isAllEmpty;
    }

    public abstract void initializePlayers();

    /**
     * Dismisses the previous arrows first, so only one ArrowsLayout is shown. The new one points
     * at the current turn, so turn must be set before this is called.
     */
    protected void showArrows(int totalPlayerCount) {
        if (arrowsLayout != null) arrowsLayout.dismiss();
        arrowsLayout = new ArrowsLayout(context, this, totalPlayerCount);
        arrowsLayout.show(turn);
        activity.setTurnIndicators(turn);
    }

    /**
     * On the first call it creates the card layer and inserts it at child index 1, which needs
     * this view to already hold at least one child. On later calls it keeps the same layer and
     * only clears its views.
     */
    protected void ensureCardsLayout() {
        if (cardsLayout == null) {
            cardsLayout = new FrameLayout(context);
            addView(cardsLayout, 1);
        } else
            cardsLayout.removeAllViews();
    }

    public abstract void resetObjects();

    /**
     * Once droppedCards reaches the limit, it removes the view of the card at size minus 15. For
     * example, size 15 removes index 0 and size 17 removes index 2. Only the view is removed; the
     * model stays in droppedCards.
     */
    protected void removeOldestCardView() {
        if (droppedCards.size() >= MAX_DROPPED_CARD_COUNT) {
            int index = droppedCards.size() - MAX_DROPPED_CARD_COUNT;
            IskambilView firstCardView = getIskambilView(droppedCards.get(index));
            if (cardsLayout != null && firstCardView != null)
                cardsLayout.removeView(firstCardView);
        }
    }

    /**
     * Slides taken cards off the screen toward the seat given: down for OWN_TURN, right for
     * FIRST_COMP_TURN, up for SECOND_COMP_TURN and left for THIRD_COMP_TURN. Any other value
     * animates nothing.
     */
    protected void animateCardsRemoval(int frDirection, ArrayList cards) {
        switch (frDirection) {
            case OWN_TURN:
                Animations.animateRemoveTransitionY(context, this, cards, activity.gameHeight, cardsLayout, GONE_TRANSITION_DURATION, GONE_TRANSITION_DELAY);
                break;
            case FIRST_COMP_TURN:
                Animations.animateRemoveTransitionX(context, this, cards, activity.gameWidth, cardsLayout, GONE_TRANSITION_DURATION, GONE_TRANSITION_DELAY);
                break;
            case SECOND_COMP_TURN:
                Animations.animateRemoveTransitionY(context, this, cards, -activity.gameHeight, cardsLayout, GONE_TRANSITION_DURATION, GONE_TRANSITION_DELAY);
                break;
            case THIRD_COMP_TURN:
                Animations.animateRemoveTransitionX(context, this, cards, -activity.gameWidth, cardsLayout, GONE_TRANSITION_DURATION, GONE_TRANSITION_DELAY);
                break;
        }
    }

    /**
     * False if either card is null; otherwise compares numbers only, not suits.
     */
    protected boolean isSameNumber(IskambilModel card1, IskambilModel card2) {
        return card1 != null && card2 != null && card1.number == card2.number;
    }

    /**
     * True only for a non-null card whose number equals IskambilModel.JOKER.
     */
    protected boolean isJack(IskambilModel card1) {
        if (card1 == null)
            return false;
        if (card1.number == IskambilModel.JOKER) {
            return true;
        } else
            return false;
    }

    public PistiActivity getActivity() {
        return activity;
    }

    public FrameLayout getCardsLayout() {
        return cardsLayout;
    }

    public ArrayList<IskambilModel> getDroppedCards() {
        return droppedCards;
    }

    /**
     * Counts the card views in cardsLayout whose type is MY_CARD. cardsLayout must already exist,
     * so initalizeGame or ensureCardsLayout has to run first.
     */
    public int getEnableCardsCount() {
        int count = 0;
        for (int i = 0; i < cardsLayout.getChildCount(); i++) {
            if (cardsLayout.getChildAt(i) instanceof IskambilView)
                if (((IskambilView) cardsLayout.getChildAt(i)).getCardType() == IskambilView.MY_CARD)
                    count++;
        }

        return count;
    }

    /**
     * Counts the views dealt to FIRST_COMP_TURN that are not DISABLE_CARD. The two methods below
     * do the same for the other computer seats.
     */
    public int getEnableFirstCompAgainstCardsCount() {
        int count = 0;
        for (int i = 0; i < cardsLayout.getChildCount(); i++) {
            if (cardsLayout.getChildAt(i) instanceof IskambilView) {
                IskambilView iskambilView = (IskambilView) cardsLayout.getChildAt(i);
                if (iskambilView.getTurn() == FIRST_COMP_TURN && iskambilView.getCardType() != IskambilView.DISABLE_CARD)
                    count++;
            }
        }

        return count;
    }

    public int getEnableSecondCompAgainstCardsCount() {
        int count = 0;
        for (int i = 0; i < cardsLayout.getChildCount(); i++) {
            if (cardsLayout.getChildAt(i) instanceof IskambilView) {
                IskambilView iskambilView = (IskambilView) cardsLayout.getChildAt(i);
                if (iskambilView.getTurn() == SECOND_COMP_TURN && iskambilView.getCardType() != IskambilView.DISABLE_CARD)
                    count++;
            }
        }

        return count;
    }

    public int getEnableThirdCompAgainstCardsCount() {
        int count = 0;
        for (int i = 0; i < cardsLayout.getChildCount(); i++) {
            if (cardsLayout.getChildAt(i) instanceof IskambilView) {
                IskambilView iskambilView = (IskambilView) cardsLayout.getChildAt(i);
                if (iskambilView.getTurn() == THIRD_COMP_TURN && iskambilView.getCardType() != IskambilView.DISABLE_CARD)
                    count++;
            }
        }

        return count;
    }

    public int getFirstAganistTotalPoint() {
        return firstAgainstTotalPoint;
    }

    public int getGameMode() {
        return gameMode;
    }

    public int getHandCount() {
        return handCount;
    }

    /**
     * Matches by number and type rather than by object identity, returns the first matching view
     * in child order, and returns null when no view matches. cardsLayout must be non-null.
     */
    public IskambilView getIskambilView(IskambilModel iskambilModel) {
        for (int i = 0; i < cardsLayout.getChildCount(); i++) {
            if (cardsLayout.getChildAt(i) instanceof IskambilView) {
                IskambilView iskambilView = (IskambilView) cardsLayout.getChildAt(i);
                if (iskambilView.getIskambilModel().number == iskambilModel.number && iskambilView.getIskambilModel().type == iskambilModel.type)
                    return iskambilView;
            }
        }
        return null;
    }

    public int getOwnTotalPoint() {
        return ownTotalPoint;
    }

    public int getPreviousRandomInt() {
        return previousRandomInt;
    }

    /**
     * Steps back one seat among four, wrapping 0 around to 3. For example, turn 0 gives (0 + 3) %
     * 4 = 3.
     */
    public int getPreviousTurn(int turn) {
        return (turn + 4 - 1) % 4;
    }

    public int getRemainingCardCount() {
        return remainingCardCount;
    }

    public int getSecondAganistTotalPoint() {
        return secondAgainstTotalPoint;
    }

    /**
     * @return the thirdAgainstTotalPoint
     */
    public int getThirdAganistTotalPoint() {
        return thirdAgainstTotalPoint;
    }

    /**
     * @return the totalFinishPoint
     */
    public int getTotalFinishPoint() {
        return totalFinishPoint;
    }

    public int getTotalPlayerCount() {
        return totalPlayerCount;
    }

    /**
     * @return the turn
     */
    public int getTurn() {
        return turn;
    }

    /**
     * Starts a hand. The order matters: the arrows and a cleared cardsLayout are ready before the
     * subclass hooks run, and players are set up and objects reset before cards are built and
     * delivered.
     */
    public void initalizeGame(int totalPlayerCount) {
        // Analytics failures are caught and ignored, so logging never stops a hand from starting.
        // The same bundle is reused, so the game_count event also carries the hand_count entry.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("hand_count", "hand_count");
            FirebaseAnalytics.getInstance(activity).logEvent("hand_count", bundle);
            // Checked before handCount is incremented, so game_count is logged only for the first
            // hand of this instance.
            if (handCount == 0) {
                bundle.putString("game_count", "game_count");
                FirebaseAnalytics.getInstance(activity).logEvent("game_count", bundle);
            }
        } catch (Exception e) {

        }
        this.droppedCardCount = 0;
        this.totalPlayerCount = totalPlayerCount;
        handCount++;
        // With adHandCount 2, hands 2, 4, 6 and so on schedule an interstitial load 4000 ms later.
        // The TimerTask runs on the Timer's own thread, not the UI thread, and cancels the timer
        // after one run.
        if (handCount % adHandCount == 0) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    activity.loadInterstitialAd();
                    timer.cancel();
                }
            }, 4000);

        }
        showArrows(totalPlayerCount);

        ensureCardsLayout();
        initializePlayers();
        resetObjects();
        buildCards();
        deliverCardsToPlayers();
    }

    public boolean isAdShowing() {
        return adShowing;
    }

    public boolean isCanWatchVideoAwardsAd() {
        return canWatchVideoAd;
    }

    public boolean isGameResume() {
        return gameResumed;
    }

    public boolean isNeedInitializeGame() {
        return needInitialize;
    }

    /**
     * Moves the turn around four seats whatever totalPlayerCount is. For example, 3 becomes 0.
     */
    public void nextTurn() {
        turn = ((turn + 1) % 4);
    }

    public void setAdShowing(boolean isAdShowing) {
        this.adShowing = isAdShowing;
    }

    public void setCanWatchVideoAwardsAd(boolean canWatchVideoAd) {
        this.canWatchVideoAd = canWatchVideoAd;
    }

    public void setGameResume(boolean gameResumed) {
        this.gameResumed = gameResumed;
    }

    public void setNeedInitializeGame(boolean needInitializeGame) {
        this.needInitialize = needInitializeGame;
    }

    public void setPreviousRandomInt(int previousRandomInt) {
        this.previousRandomInt = previousRandomInt;
    }

    public void setRemainingCardCount(int remainingCardCount) {
        this.remainingCardCount = remainingCardCount;
    }

    /**
     * Records one card played in the current hand and marks the game as resumed. isMRECAdLoaded
     * keeps the MREC ad from loading a second time if it is already there.
     */
    public void startNewMove(int turn) {
        droppedCardCount++;
        gameResumed = true;
        PistiApplication.infoLog("PİSTİ", "totalDroppedCardCount=" + droppedCardCount);
        // Load the MREC ad once, after the tenth dropped card of the hand
        if (droppedCardCount == 10) {
            if (activity != null && !activity.isMRECAdLoaded) {
                activity.loadMRECAd();
                PistiApplication.infoLog("PİSTİ", "WILL LOAD MREC");
            } else {
                PistiApplication.infoLog("PİSTİ", "LOADED BEFORE MREC");
            }
        }
    }

    /**
     * Sets the turn to the seat after the given one, modulo 4, whatever the current turn field
     * holds.
     */
    public void nextTurn(int turn) {
        this.turn = ((turn + 1) % 4);
    }

    /**
     * Orders OrderModel entries by descending score. For example, scores 3 and 7 give compare(3,
     * 7) = 4, a positive result, so 7 sorts first.
     */
    public static class OrderComparator implements Comparator<OrderModel> {

        @Override
        public int compare(OrderModel orderModel1, OrderModel orderModel2) {
            return (orderModel2.score - orderModel1.score);
        }


    }

}
