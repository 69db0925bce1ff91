/*
 * Runs a four-player pişti hand on top of BasePistiGame: it builds and shuffles the deck, deals
 * four cards to the table and the rest to the players, resolves each dropped card as a capture, a
 * pişti or a plain drop, and scores the hand when every card is gone. Play moves through
 * startNewMove, which deals fresh fours when a hand runs out, advances the turn and schedules the
 * computer players, while dropTheCard feeds captures back into it after a delay. Hand and game
 * totals live in fields shared with the base class and are shown through PistiActivity. At the end
 * of each hand a RankingDialog is shown, and its three listeners restart, repeat or quit, with an
 * interstitial every adHandCount hands.
 */
package com.game.pisti.dortlupisti;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.applovin.mediation.ads.MaxAdView;
import com.game.pisti.AppData;
import com.game.pisti.BaseGameActivity;
import com.game.pisti.PistiActivity;
import com.game.pisti.PistiApplication;
import com.game.pisti.R;
import com.game.pisti.base.BasePistiGame;
import com.game.pisti.components.IskambilView;
import com.game.pisti.components.RankingDialog;
import com.game.pisti.components.RateMePopup;
import com.game.pisti.components.ReverseCardDialog;
import com.game.pisti.model.IskambilModel;
import com.game.pisti.model.OrderModel;
import com.game.pisti.model.Player;
import com.game.pisti.utils.PreferencesUtils;
import com.game.pisti.utils.ProfileInfoSharedPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

public class DortluPistiGame extends BasePistiGame {
    /**
     * Seat count passed to initalizeGame and used by getPreviousTurn; the turn arithmetic below
     * still uses a literal 4, so both must change together.
     */
    public static final int TOTAL_PLAYER_COUNT = 4;
    private Context context;

    /**
     * The context must be a PistiActivity, since the constructor casts it; initalizeGame runs
     * here, so a new instance starts dealing at once.
     */
    public DortluPistiGame(Context context) {
        super(context);
        this.context = context;
        gameMode = DORTLU_MODE;
        activity = (PistiActivity) context;
        initalizeGame(TOTAL_PLAYER_COUNT);
    }

    /**
     * Handles the dialog's next-hand choice. An ad is shown when handCount is a multiple of
     * adHandCount; for example, with adHandCount 3, hands 3, 6 and 9 trigger it.
     */
    private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {
        @Override
        public void onNext() {
            // isPaused is set in checkGameFinished after the first hand, so the rewarded rate
            // popup appears at most once per flag set.
            if (isPaused) {
                isPaused = false;
                RateMePopup.showRewarded((BaseGameActivity) context, activity.gameWidth, activity.gameHeight);
            }
            if (handCount % adHandCount == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("ads", "ads");
                FirebaseAnalytics.getInstance(activity).logEvent("ad_show_after_dialog", bundle);
                activity.showMaxAd();
                // After one second the game is re-dealt at once unless the ad is still on screen;
                // in that case setNeedInitializeGame(true) leaves the re-deal pending.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adShowing) {
                            setNeedInitializeGame(true);
                        } else {
                            initalizeGame(TOTAL_PLAYER_COUNT);
                        }
                    }
                }, 1000);
            } else {
                initalizeGame(TOTAL_PLAYER_COUNT);
            }
        }
    };
    /**
     * Handles the dialog's repeat choice: all four running totals are zeroed on screen before the
     * new game starts.
     */
    private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {
        @Override
        public void onRepeat() {
            if (isPaused) {
                isPaused = false;
                RateMePopup.showRewarded((BaseGameActivity) context, activity.gameWidth, activity.gameHeight);
            }
            ownTotalPoint = 0;
            firstAgainstTotalPoint = 0;
            secondAgainstTotalPoint = 0;
            thirdAgainstTotalPoint = 0;
            activity.setTotalPoint(0, ownTotalPoint);
            activity.setTotalPoint(1, firstAgainstTotalPoint);
            activity.setTotalPoint(2, secondAgainstTotalPoint);
            activity.setTotalPoint(3, thirdAgainstTotalPoint);

            // The ad check uses the old handCount, and handCount is reset to 0 afterward on both
            // branches, so the next game starts from turn 0 in initalizeGame.
            if (handCount % adHandCount == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("ads", "ads");
                FirebaseAnalytics.getInstance(activity).logEvent("ad_show_after_dialog", bundle);
                handCount = 0;
                activity.showMaxAd();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adShowing) {
                            setNeedInitializeGame(true);
                        } else {
                            initalizeGame(TOTAL_PLAYER_COUNT);
                        }
                    }
                }, 1000);
            } else {
                handCount = 0;
                initalizeGame(TOTAL_PLAYER_COUNT);
            }
        }
    };
    /**
     * Handles quitting: the ad call comes before finish, and the null check only guards finish,
     * since the ad branch already dereferences activity.
     */
    private RankingDialog.OnQuitGameListener onQuitGameListener = new RankingDialog.OnQuitGameListener() {
        @Override
        public void quit() {
            if (handCount % adHandCount == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("ads", "ads");
                FirebaseAnalytics.getInstance(activity).logEvent("ad_show_after_dialog", bundle);
                activity.showMaxAd();
            }
            if (activity != null)
                activity.finish();
        }
    };

    /**
     * Shows the four cards in handCards as disabled views on the table; DISABLE_CARD marks them as
     * table cards, which findWillRemoveCards later collects. The remaining count drops by 4 for
     * them.
     */
    private void addFirstFourIskambilView() {
        remainingCardCount -= 4;
        ((PistiActivity) context).setRemaningCardCount(remainingCardCount);
        for (int i = 0; i < handCards.size(); i++) {
            IskambilView view = new IskambilView(context, this, handCards.get(i), cardsLayout.getChildCount(), -1, IskambilView.DISABLE_CARD, -1);
            cardsLayout.addView(view, cardsLayout.getChildCount());
        }
    }

    /**
     * Fills tableCards with a fresh deck and shuffles it, retrying until the level's condition
     * holds.
     */
    @Override
    public void buildCards() {
        boolean isCompleted = false;
        while (!isCompleted) {
            tableCards.clear();
            // Each drawable index i maps to number i / 4 + 2 and type i % 4, so indices 0 to 3 are
            // number 2 in types 0 to 3, and indices 4 to 7 are number 3.
            for (int i = 0; i < cardDrawables.length; i++) {
                IskambilModel iskambilModel = new IskambilModel();
                iskambilModel.number = i / 4 + 2;
                iskambilModel.type = i % 4;
                tableCards.add(iskambilModel);
            }
            // A new Random seeded with System.nanoTime gives a different order on each pass of the
            // retry loop.
            long seed = System.nanoTime();
            Collections.shuffle(tableCards, new Random(seed));
            if (level == HARD) {
                isCompleted = true;
            } else {
                // On harder levels, usually reshuffle until a jack lands on a dealt position
                if (getRandomInt(0, level) != 0) {
                    // Indices 4, 8, 12 and so on become 0, 4, 8 after deliverCardsToPlayers
                    // removes the first four table cards, and those positions go to player 0, so
                    // this counts JOKER cards dealt to player 0. One is enough to accept the
                    // shuffle.
                    int jackCount = 0;
                    for (int i = 4; i < tableCards.size(); i++) {
                        if (i % 4 == 0) {
                            IskambilModel iskambilModel = tableCards.get(i);
                            if (iskambilModel != null)
                                if (iskambilModel.number == IskambilModel.JOKER)
                                    jackCount += 1;
                        }
                    }
                    if (jackCount >= 1)
                        isCompleted = true;
                    else isCompleted = false;
                } else {
                    isCompleted = true;
                }
            }
        }
    }

    /**
     * Returns true and scores the hand once player 0 has no enabled cards and every player is
     * empty; otherwise it returns false and startNewMove continues play.
     */
    private boolean checkGameFinished() {
        int finishPoint = 0;
        if (getEnableCardsCount() == 0 && isAllPlayersEmpty()) {
            MaxAdView adView = null;
            // Only logs an analytics event here; the ad itself is shown later by a dialog
            // listener.
            if (handCount % adHandCount == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("ads", "ads");
                FirebaseAnalytics.getInstance(activity).logEvent("ad_load_hand_finished", bundle);
            }
            try {
                // The MREC view is passed into RankingDialog and stays null when it is not loaded
                // or the lookup throws.
                if (activity.isMRECAdLoaded) {
                    adView = activity.getMaxMRECAd();
                }
            } catch (Exception e) {
            }

            // The last player to capture, held in playerIndex, takes whatever is still on the
            // table along with its points.
            int point = calculateDroppedPoints();
            updatePoint(playerIndex, point);
            findWillRemoveCards(playerIndex);
            // Opponent card counts are read after that final sweep, so they include the last cards
            // taken.
            int firstAgainstCardCount = players.get(1).getCollectedCardCount();
            int secondAgainstCardCount = players.get(2).getCollectedCardCount();
            int thirdAgainstCardCount = players.get(3).getCollectedCardCount();
            // The card-count bonus goes to the player with the most collected cards; ties go to
            // the lowest seat index.
            updatePoint(getTurnWhoMaxCardCount(), IskambilModel.CARD_COUNT_POINT);
            int ownPoint = players.get(0).getCompPoint();
            int firstAgainstPoint = players.get(1).getCompPoint();
            int secondAgainstPoint = players.get(2).getCompPoint();
            int thirdAgainstPoint = players.get(3).getCompPoint();
            ownTotalPoint += ownPoint;
            activity.setTotalPoint(0, ownTotalPoint);
            firstAgainstTotalPoint += firstAgainstPoint;
            activity.setTotalPoint(1, firstAgainstTotalPoint);
            secondAgainstTotalPoint += secondAgainstPoint;
            activity.setTotalPoint(2, secondAgainstTotalPoint);
            thirdAgainstTotalPoint += thirdAgainstPoint;
            activity.setTotalPoint(3, thirdAgainstTotalPoint);
            // After the first hand, if the rate popup has not been accepted and the app has
            // started more than six times, isPaused makes the next dialog choice show the rewarded
            // popup.
            if (handCount == 1) {
                if (!ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context)) {
                    if (ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context) > 6) {
                        isPaused = true;
                    }
                }
            }
            // The game goes on while all four totals are below totalFinishPoint; a hand-finish
            // dialog is shown. Once any total reaches it, the else branch ends the game.
            if (totalFinishPoint > ownTotalPoint && totalFinishPoint > firstAgainstTotalPoint && totalFinishPoint > secondAgainstTotalPoint && totalFinishPoint > thirdAgainstTotalPoint) {
                // Bonus player points for a shut-out hand: 3 when no opponent scored, and 5 more
                // when no opponent collected a card, so both give 8.
                if (firstAgainstPoint == 0 && secondAgainstPoint == 0 && thirdAgainstPoint == 0) {
                    activity.unlockAchievement(activity.getString(R.string.all_points_in_id));
                    finishPoint += 3;
                }
                if (firstAgainstCardCount == 0 && secondAgainstCardCount == 0 && thirdAgainstCardCount == 0) {
                    activity.unlockAchievement(activity.getString(R.string.all_cards_in_id));
                    finishPoint += 5;
                }
                if (finishPoint > 0)
                    activity.addPlayerPoint(finishPoint);
                createOrders();
                final RankingDialog rankingDialog = new RankingDialog(context, DORTLU_MODE, RankingDialog.FINISH_HAND_TYPE, pendingDrops, onRepeatGameListener, onNextHandGameListener, onQuitGameListener, activity.gameWidth, activity.gameHeight, adView);
                // The dialog opens 750 ms later, after the card animations; BadTokenException is
                // caught because the window may already be gone.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rankingDialog.show();
                            if (handCount % adHandCount == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("ads", "ads");
                                FirebaseAnalytics.getInstance(activity).logEvent("ad_load_show_dialog", bundle);
                            }
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }

                    }
                }, 750);
            } else {
                // getPointOrder returning 0 means no opponent ended strictly above player 0, so a
                // tie for the top still counts as a win.
                gameResumed = false;
                if (getPointOrder() == 0) {
                    activity.incrementPlayerEvent(activity.getString(R.string.won_event));
                    // Win bonus multiplier depends on the difficulty level
                    int multiplier = 3;
                    if (level == EASY) {
                        multiplier = 1;
                    } else if (level == NORMAL_LEVEL) {
                        multiplier = 2;
                    } else {
                        multiplier = 3;
                    }
                    // The win bonus is 5 points on level 5, 10 on level 3 and 15 on every other
                    // level.
                    finishPoint = 5 * multiplier;
                    // This achievement needs any single opponent to end the game at 0 points, not
                    // all three.
                    if (firstAgainstTotalPoint == 0 || secondAgainstTotalPoint == 0 || thirdAgainstTotalPoint == 0) {
                        activity.unlockAchievement(activity.getString(R.string.rakibi_sil_id), 50);
                    }

                    int today = AppData.dayNumber(Calendar.getInstance());
                    ArrayList<Integer> wonDateList = PistiApplication.appData.wonDates;
                    int bonusPoint = 0;
                    if (wonDateList.size() > 0) {
                        int lastWonDate = wonDateList.get(wonDateList.size() - 1);
                        // wonDates holds day numbers (AppData.dayNumber) of consecutive winning
                        // days. A second win on the same day leaves the list unchanged, and any gap
                        // starts a new run from today.
                        if (lastWonDate + 1 == today) {
                            wonDateList.add(today);
                            if (wonDateList.size() == 7) {
                                wonDateList.clear();
                                activity.unlockAchievement(activity.getString(R.string.hastasıyız_dede_id), 100);
                            }
                        } else if (lastWonDate != today) {
                            wonDateList.clear();
                            wonDateList.add(today);
                        }
                    } else {
                        wonDateList.add(today);
                    }
                    PistiApplication.appData.wonDates = wonDateList;
                    AppData.saveAppData(context);

                    // The stored win streak pays 15 points at three wins, 40 at five and 100 at
                    // ten; a loss sets it back to 0.
                    int wonCount = ProfileInfoSharedPreferences.getStrikeCount(context);
                    wonCount++;
                    if (wonCount == 3) {
                        activity.unlockAchievement(activity.getString(R.string.strike_3_id));
                        bonusPoint = 15;
                    } else if (wonCount == 5) {
                        activity.unlockAchievement(activity.getString(R.string.strike_5_id));
                        bonusPoint = 40;
                    } else if (wonCount == 10) {
                        activity.unlockAchievement(activity.getString(R.string.strike_10_id));
                        bonusPoint = 100;
                        // The streak starts over after the tenth win in a row
                        wonCount = 0;
                    }
                    ProfileInfoSharedPreferences.setStrikeCount(context, wonCount);
                    // The total award is the level bonus plus any streak bonus; for example, a
                    // third straight win on a multiplier of 2 gives 10 + 15 = 25 points.
                    finishPoint += bonusPoint;
                    if (finishPoint > 0)
                        activity.addPlayerPoint(finishPoint);

                } else {
                    activity.incrementPlayerEvent(activity.getString(R.string.lost_event));
                    ProfileInfoSharedPreferences.setStrikeCount(context, 0);
                }
                activity.revealBonusAchievements();
                createOrders();
                // The same dialog is opened with FINISH_GAME_TYPE, and pendingDrops now holds the
                // final ranking from createOrders.
                final RankingDialog rankingDialog = new RankingDialog(context, DORTLU_MODE, RankingDialog.FINISH_GAME_TYPE, pendingDrops, onRepeatGameListener, onNextHandGameListener, onQuitGameListener, activity.gameWidth, activity.gameHeight, adView);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rankingDialog.show();
                            if (handCount % adHandCount == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("ads", "ads");
                                FirebaseAnalytics.getInstance(activity).logEvent("ad_load_show_dialog", bundle);
                            }
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }
                }, 750);
            }
            return true;
        }
        return false;
    }

    /**
     * Counts the opponents whose total is strictly above player 0's total. For example, own 120
     * against 80, 120 and 150 gives 1, so player 0 ranks second.
     */
    private int getPointOrder() {
        ArrayList<Integer> pointList = new ArrayList<>();
        int point = ownTotalPoint;
        pointList.add(firstAgainstTotalPoint);
        pointList.add(secondAgainstTotalPoint);
        pointList.add(thirdAgainstTotalPoint);
        int order = 0;
        for (int i = 0; i < pointList.size(); i++) {
            if (point < pointList.get(i)) {
                order++;
            }
        }
        return order;
    }

    /**
     * Returns the seat with the most collected cards. Because the comparison is strict, for counts
     * 20, 24, 24 and 4 the result is seat 1.
     */
    private int getTurnWhoMaxCardCount() {
        ArrayList<Integer> cardCountList = new ArrayList<>();
        for (int i = 0; i < players.size(); i++) {
            cardCountList.add(players.get(i).getCollectedCardCount());
        }
        int maxCount = -1;
        int position = 0;
        for (int i = 0; i < cardCountList.size(); i++) {
            if (maxCount < cardCountList.get(i)) {
                maxCount = cardCountList.get(i);
                position = i;
            }
        }
        return position;
    }

    /**
     * Rebuilds pendingDrops as four ranking rows: player 0 uses the profile avatar and own name,
     * and seats 1 to 3 use the preferred computer avatars and names. OrderComparator then sets the
     * order shown in RankingDialog.
     */
    private void createOrders() {
        pendingDrops.clear();
        OrderModel myOrderModel = new OrderModel();
        myOrderModel.turn = 0;
        myOrderModel.avatarIndex = ProfileInfoSharedPreferences.getAvatarIndex(context);
        myOrderModel.name = activity.getOwnPlayerName();
        myOrderModel.score = ownTotalPoint;
        pendingDrops.add(myOrderModel);
        OrderModel firstCompOrderModel = new OrderModel();
        firstCompOrderModel.turn = 1;
        firstCompOrderModel.avatarIndex = PreferencesUtils.getPreferredFirstCompAvatar(context);
        firstCompOrderModel.name = PreferencesUtils.getPreferredFirstCompName(context);
        firstCompOrderModel.score = firstAgainstTotalPoint;
        pendingDrops.add(firstCompOrderModel);
        OrderModel secondCompOrderModel = new OrderModel();
        secondCompOrderModel.turn = 2;
        secondCompOrderModel.avatarIndex = PreferencesUtils.getPreferredSecondCompAvatar(context);
        secondCompOrderModel.name = PreferencesUtils.getPreferredSecondCompName(context);
        secondCompOrderModel.score = secondAgainstTotalPoint;
        pendingDrops.add(secondCompOrderModel);
        OrderModel thirdCompOrderModel = new OrderModel();
        thirdCompOrderModel.turn = 3;
        thirdCompOrderModel.avatarIndex = PreferencesUtils.getPreferredThirdCompAvatar(context);
        thirdCompOrderModel.name = PreferencesUtils.getPreferredThirdCompName(context);
        thirdCompOrderModel.score = thirdAgainstTotalPoint;
        pendingDrops.add(thirdCompOrderModel);
        Collections.sort(pendingDrops, new OrderComparator());
    }

    /**
     * Moves the first four shuffled cards to handCards for the table, then deals the rest
     * round-robin: card i * 4 + j goes to seat j. For example, 48 remaining cards make 12 rounds
     * of one card to each seat.
     */
    @Override
    public void deliverCardsToPlayers() {
        for (int i = 0; i < 4; i++) {
            handCards.add(tableCards.get(0));
            tableCards.remove(0);
        }
        // Integer division drops any remainder, and clear() then discards those leftover cards.
        for (int i = 0; i < tableCards.size() / 4; i++) {
            for (int j = 0; j < players.size(); j++) {
                players.get(j).addCard(tableCards.get(i * 4 + j));
            }
        }
        tableCards.clear();
    }

    /**
     * Resolves a drop that the caller has already appended to droppedCards: the last entry is the
     * card just played and the one before it is the table top.
     */
    @Override
    public void dropTheCard(IskambilView droppedIskambilView, final int playerTurn) {
        // The played card becomes a table card, so a later capture collects its view along with
        // the rest.
        droppedIskambilView.setCardType(IskambilView.DISABLE_CARD);
        // With no layout there is nothing to resolve, and play does not advance.
        if (cardsLayout == null)
            return;
        removeOldestCardView();
        Log.d("Dropped Card", droppedIskambilView.getIskambilModel().type + " " + droppedIskambilView.getIskambilModel().number + " " + playerTurn);
        if (droppedCards.size() > 1) {
            final IskambilModel beforeDroppedCard = droppedCards.get(droppedCards.size() - 2);
            final IskambilModel willDroppedCard = droppedCards.get(droppedCards.size() - 1);
            // A capture needs a matching number or a JOKER; anything else simply stays on the
            // table and the turn passes.
            if (isSameNumber(willDroppedCard, beforeDroppedCard) || isJack(willDroppedCard)) {
                // Pisti: the table held exactly one card and it was matched
                if (beforeDroppedCard.number == droppedIskambilView.getIskambilModel().number && droppedCards.size() == 2) {
                    // Only player 0's pişti counts toward a run: dropCount counts consecutive
                    // pişti by player 0, and any opponent pişti or plain capture resets it.
                    if (playerTurn == 0) {
                        int point = 0;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.playPistiSound();
                            }
                        }, BasePistiGame.HANDLER_LONG_DELAY / 2);
                        // The pişti card is recorded in both persisted collections, and each
                        // completed collection unlocks its achievement.
                        PistiApplication.appData.allPointsPistiArray = AppData.addCardToAllPointsPisti(willDroppedCard, PistiApplication.appData.allPointsPistiArray);
                        PistiApplication.appData.allCardsPistiArray = AppData.addCardToAllCardsPisti(willDroppedCard, PistiApplication.appData.allCardsPistiArray);
                        AppData.saveAppData(context);
                        dropCount++;
                        activity.unlockAchievement(activity.getString(R.string.welcome_pisti_id), 2);
                        if (AppData.checkAllCardsPisti(PistiApplication.appData.allCardsPistiArray)) {
                            activity.unlockAchievement(activity.getString(R.string.all_cards_pisti_id), 1000);
                        }
                        if (AppData.checkAllPointsPisti(PistiApplication.appData.allPointsPistiArray)) {
                            activity.unlockAchievement(activity.getString(R.string.all_points_pisti_id), 100);
                        }
                        // For example, a second pişti in a row adds 6 player points and a third
                        // adds 30; a JOKER pişti adds 8 more.
                        if (dropCount == 2) {
                            activity.unlockAchievement(activity.getString(R.string.double_pisti_id));
                            point += 6;
                        } else if (dropCount == 3) {
                            activity.unlockAchievement(activity.getString(R.string.trible_pisti_id));
                            point += 30;
                        }
                        if (willDroppedCard.number == IskambilModel.JOKER) {
                            point += 8;
                            activity.unlockAchievement(activity.getString(R.string.vale_pisti_id));
                            updatePoint(playerTurn, IskambilModel.PISTI_JOKER_POINT);
                        } else {
                            updatePoint(playerTurn, IskambilModel.PISTI_POINT);
                        }
                        if (point > 0) {
                            activity.addPlayerPoint(point);
                        }

                    } else {
                        dropCount = 0;
                        if (willDroppedCard.number == IskambilModel.JOKER) {
                            updatePoint(playerTurn, IskambilModel.PISTI_JOKER_POINT);
                        } else {
                            updatePoint(playerTurn, IskambilModel.PISTI_POINT);
                        }
                    }
                    // playerIndex remembers the last capturer, who later takes the table leftovers
                    // in checkGameFinished.
                    playerIndex = playerTurn;
                    // The pisti's 10 or 20 is always scored, but the captured cards' own points
                    // are added only when the played card is not number 2 of type 0.
                    if (willDroppedCard.number != 2 || willDroppedCard.type != IskambilModel.CLUB) {
                        int point = calculateDroppedPoints();
                        updatePoint(playerTurn, point);
                    }

                } else {
                    // A plain capture by matching number or by JOKER, which also breaks player 0's
                    // pişti run.
                    dropCount = 0;
                    int point = calculateDroppedPoints();
                    playerIndex = playerTurn;
                    if (playerTurn == 0) {
                        updatePoint(playerTurn, point);
                        // Taking more than 20 cards in one capture earns player 0 an achievement
                        // and one player point.
                        if (droppedCards.size() > 20) {
                            activity.unlockAchievement(activity.getString(R.string.deste_20_id));
                            activity.addPlayerPoint(1);
                        }

                    } else {
                        updatePoint(playerTurn, point);
                    }
                    // Only the first plain capture of a hand clears firstRound; a pişti leaves it
                    // set. If player 0 made that capture, the dialog showing the four opening
                    // table cards in handCards opens, and play resumes from its click listener.
                    if (firstRound) {
                        firstRound = false;
                        if (playerIndex == 0) {
                            isReverseCardDialogShown = true;
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ReverseCardDialog reverseCardDialog = new ReverseCardDialog(context, handCards, onReverseCardDialogClickedListener, activity.gameWidth, activity.gameHeight);
                                        reverseCardDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, BasePistiGame.HANDLER_DELAY);
                        }
                    }

                }
                // Cards are collected before the turn changes, so the capturer's count includes
                // this capture.
                findWillRemoveCards(playerTurn);
                // A turn of -1 matches no seat while the removal animation runs; the delayed task
                // then restores the capturer's turn.
                setTurn(-1);
                int delay = BasePistiGame.HANDLER_LONG_DELAY;
                // When the reverse-card dialog is up, the delay shrinks to 600 ms and startNewMove
                // is left to the dialog's click handler.
                if (isReverseCardDialogShown) {
                    delay = 600;
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setTurn(playerTurn);
                        if (!isReverseCardDialogShown)
                            startNewMove(playerTurn);
                    }
                }, delay);
            } else {
                startNewMove(playerTurn);
            }

        } else {
            startNewMove(playerTurn);
        }

    }

    /**
     * Collects every disabled card view, which is everything on the table, credits
     * droppedCards.size() cards to the capturer and animates the views toward that seat.
     * droppedCards is cleared last because the count depends on it.
     */
    private void findWillRemoveCards(int playerTurn) {
        ArrayList<View> viewArrayList = new ArrayList<>();
        for (int i = 0; i < cardsLayout.getChildCount(); i++) {
            if (cardsLayout.getChildAt(i) instanceof IskambilView) {
                if (((IskambilView) cardsLayout.getChildAt(i)).getCardType() == IskambilView.DISABLE_CARD) {
                    viewArrayList.add(cardsLayout.getChildAt(i));
                }
            }
        }
        players.get(playerTurn).addCollectedCardCount(droppedCards.size());
        animateCardsRemoval(playerTurn, viewArrayList);
        droppedCards.clear();
    }

    /**
     * Adds to the seat's hand score and pushes the new value to the screen; the point can be 0,
     * which only refreshes the display.
     */
    private void updatePoint(int playerTurn, int point) {
        players.get(playerTurn).addCompPoint(point);
        ((PistiActivity) context).setPoint(playerTurn, players.get(playerTurn).getCompPoint());
    }

    /**
     * Creates the four seats 0 to 3, reusing the existing list if there is one.
     */
    @Override
    public void initializePlayers() {
        if (players == null) {
            players = new ArrayList<>();
        } else {
            players.clear();
        }
        players.add(new Player(context, this, 0));
        players.add(new Player(context, this, 1));
        players.add(new Player(context, this, 2));
        players.add(new Player(context, this, 3));

    }

    /**
     * Prepares a new hand: it clears the pending-init flag, restores the full card count and
     * empties all card lists.
     */
    @Override
    public void resetObjects() {
        setNeedInitializeGame(false);
        remainingCardCount = TOTAL_CARD_COUNT;
        jackDroppedCount = 0;
        firstRound = true;
        droppedCards.clear();
        allDroppedCards.clear();
        handCards.clear();
        // updatePoint adds 0 here, so this only redraws each seat's current hand score.
        for (int i = 0; i < players.size(); i++) {
            updatePoint(i, 0);
        }
    }

    /**
     * Set while the reverse-card dialog is open; it stops dropTheCard's delayed task from
     * advancing play.
     */
    private boolean isReverseCardDialogShown = false;
    private boolean isReverseCardDialogClicked = false;
    /**
     * Resumes play from the dialog. isReverseCardDialogClicked ignores repeat clicks for two
     * seconds, so startNewMove runs once per opening.
     */
    private ReverseCardDialog.OnReverseCardDialogClickedListener onReverseCardDialogClickedListener = new ReverseCardDialog.OnReverseCardDialogClickedListener() {
        @Override
        public void clicked() {
            if (!isReverseCardDialogClicked) {
                isReverseCardDialogClicked = true;
                isReverseCardDialogShown = false;
                startNewMove(turn);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isReverseCardDialogClicked = false;
                }
            }, 2000);
        }
    };

    /**
     * Called after each move: the base class step comes first, then the end-of-hand check, which
     * returns early and leaves the ranking dialog to restart play.
     */
    @Override
    public void startNewMove(final int playerTurn) {
        super.startNewMove(playerTurn);
        if (checkGameFinished()) {
            return;
        }

        // A seat whose enabled cards are all used gets four new ones, so each player is refilled
        // separately.
        if (getEnableCardsCount() == 0) {
            players.get(0).addMyFourIskambilView(1);
        }
        if (getEnableFirstCompAgainstCardsCount() == 0) {
            players.get(1).addAgainstFourIskambilView();
        }
        if (getEnableSecondCompAgainstCardsCount() == 0) {
            players.get(2).addAgainstFourIskambilView();
        }
        if (getEnableThirdCompAgainstCardsCount() == 0) {
            players.get(3).addAgainstFourIskambilView();
        }
        nextTurn(playerTurn);
        final int currentTurn = getTurn();
        arrowsLayout.nextArrow(currentTurn);
        activity.setTurnIndicators(currentTurn);
        // Seats 1 to 3 are computer players; their move is delayed and skipped if the hand has
        // emptied in the meantime.
        if (currentTurn != 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getEnableCardsCount() == 0 && getEnableFirstCompAgainstCardsCount() == 0 && getEnableSecondCompAgainstCardsCount() == 0 && getEnableThirdCompAgainstCardsCount() == 0 && isAllPlayersEmpty()) {
                        return;
                    }
                    players.get(currentTurn).playAganistCard(allDroppedCards);
                }
            }, BasePistiGame.HANDLER_LONG_DELAY);
        }
    }

    @Override
    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    @Override
    public void nextTurn(int playerTurn) {
        // Seats wrap at 4: from seat 3 the turn goes to seat 0.
        turn = (playerTurn + 1) % 4;
    }

    @Override
    public int getPreviousTurn(int playerTurn) {
        // Adding the seat count before subtracting keeps the result non-negative: seat 0 gives 3.
        return (playerTurn + TOTAL_PLAYER_COUNT - 1) % 4;
    }

    @Override
    public void nextTurn() {
        turn = (turn + 1) % 4;
    }

    /**
     * The opening seat rotates with handCount; for example, handCount 5 with four players starts
     * at seat 1.
     */
    @Override
    public void initalizeGame(int playerCount) {
        final int startTurn = handCount % playerCount;
        turn = startTurn;
        playerIndex = turn;
        // turn and playerIndex are set before the base setup and set again in the delayed task, so
        // both hold startTurn when the first cards appear.
        super.initalizeGame(playerCount);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                turn = startTurn;
                playerIndex = turn;
                players.get(0).addMyFourIskambilView(1);
                players.get(1).addAgainstFourIskambilView();
                players.get(2).addAgainstFourIskambilView();
                players.get(3).addAgainstFourIskambilView();
                if (turn != 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // When a computer seat opens, it plays after twice the usual delay so
                            // the dealt views are in place first.
                            players.get(turn).playAganistCard(allDroppedCards);
                        }
                    }, BasePistiGame.HANDLER_DELAY * 2);
                }
                // The level tip toast is shown once and then marked as shown in preferences.
                if (!ProfileInfoSharedPreferences.isGameLevelTipsShown(context)) {
                    ProfileInfoSharedPreferences.setIsGameLevelTipsShown(context, true);
                    BaseGameActivity.showToast(context, "Oyun zorluğunu ayarlardan değiştirebilirsiniz!", 2);
                }
            }
        }, BasePistiGame.HANDLER_DELAY);
        // Runs right away, before the delayed dealing above, so the four table cards appear first.
        addFirstFourIskambilView();
    }
}
