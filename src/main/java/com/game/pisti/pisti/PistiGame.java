/*
 * Runs a two-player Pisti hand and game against one computer opponent on top of BasePistiGame.
 * buildCards shuffles the deck into tableCards, deliverCardsToPlayers moves four cards to
 * handCards for the table and deals the rest alternately, and initalizeGame lays out the table and
 * hands and lets the starter move. Each played card goes through dropTheCard, which scores a lift
 * or pişti, removes the lifted views and hands control to startNewMove. startNewMove then either
 * passes the turn, refills empty hands, or lets checkGameFinished settle the hand and show a
 * RankingDialog. The shared turn field is set to -1 while animations or dialogs run and is
 * restored by delayed Handler callbacks; the dialog listeners restart play through initalizeGame.
 */
package com.game.pisti.pisti;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.applovin.mediation.ads.MaxAdView;
import com.game.pisti.Animations;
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

/**
 * Player index 0 is the device's own player, whose hand points go into ownTotalPoint and whose
 * lifted cards animate by +gameHeight. Index 1 is the opponent, which moves through
 * playAganistCard and is scored into firstAgainstTotalPoint.
 */
public class PistiGame extends BasePistiGame {

    /**
     * Every modulo turn step in this class uses this count, so the turn only alternates between 0
     * and 1.
     */
    public static final int TOTAL_PLAYER_COUNT = 2;

    private Context context;

    public PistiGame(Context context) {
        super(context);
        this.context = context;

        gameMode = IKILI_MODE;
        // context must be a PistiActivity, or this cast throws ClassCastException; afterwards
        // activity and context refer to the same object.
        activity = (PistiActivity) context;
        // The first hand starts inside the constructor, with no separate start call.
        initalizeGame(TOTAL_PLAYER_COUNT);
    }


    /**
     * Places the four table cards from handCards as non-playable views and charges them against
     * the remaining-card counter shown by the activity. It expects handCards to be filled for this
     * hand before it runs.
     */
    private void addFirstFourIskambilView() {
        remainingCardCount = remainingCardCount - 4;
        ((PistiActivity) context).setRemaningCardCount(remainingCardCount);
        // ÜSTTEK BAŞLANGIÇ 4 KART EKLENİYOR
        for (int i = 0; i < handCards.size(); i++) {
            // Each view gets the current child count as its index, so the four cards take
            // consecutive positions after any views already in the layout.
            IskambilView iskambilView = new IskambilView(context, this, handCards.get(i),
                    cardsLayout.getChildCount(), -1, IskambilView.DISABLE_CARD, -1);
            cardsLayout.addView(iskambilView);
        }
    }

    /**
     * Returns true once both hands have no playable cards and isAllPlayersEmpty holds, after
     * settling the hand: leftover table cards go to the last lifter, the card-count bonus is
     * given, hand points are added to the totals, and a ranking dialog is scheduled. While any
     * card is still playable it returns false and changes nothing.
     */
    private boolean checkGameFinished() {

        int enableCardsCount = getEnableCardsCount();
        int enableFirstCompAgainstCardsCount = getEnableFirstCompAgainstCardsCount();

        //PISTI OYUNU BİTTİ Mİ ?
        if (enableCardsCount == 0 && enableFirstCompAgainstCardsCount == 0 && isAllPlayersEmpty()) {
            // This analytics event fires only on hands where handCount is a multiple of
            // adHandCount, the same rule the dialog listeners use to request an interstitial.
            if (handCount % adHandCount == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("ads", "ads");
                FirebaseAnalytics.getInstance(activity).logEvent("ad_load_hand_finished", bundle);
            }


            // Any exception while fetching the MREC ad is swallowed and leaves maxAdMrecView null,
            // so the dialog is built without an ad.
            MaxAdView maxAdMrecView = null;
            try {
               if (activity.isMRECAdLoaded){
                   maxAdMrecView = activity.getMaxMRECAd();
               }
            } catch (Exception e) {
            }

            //SON KÜPLE TOPLANAN PUAN
            int lastLiftPoint = calculateDroppedPoints();
            // playerIndex is set to the lifter by dropTheCard on every lift and to the starter by
            // initalizeGame, so the cards left on the table and their points go to the most recent
            // lifter, or to the starter if no one lifted.
            updatePoint(playerIndex, lastLiftPoint);
            // KAĞITLARI OYNAMA ALANINDAN SİLEN KOD SATIRI
            findWillRemoveCards(playerIndex);

            // EN ÇOK KART TOPLAYAN OYUNCUYA EKSTRA 3 PUAN
            int player1CollectedCardsCount = players.get(0).getCollectedCardCount();
            int player2CollectedCardsCount = players.get(1).getCollectedCardCount();

            // A tie in collected cards gives neither player CARD_COUNT_POINT.
            if (player1CollectedCardsCount > player2CollectedCardsCount) {
                updatePoint(0, IskambilModel.CARD_COUNT_POINT);
            } else if (player1CollectedCardsCount < player2CollectedCardsCount) {
                updatePoint(1, IskambilModel.CARD_COUNT_POINT);
            }

            // EL BİTTİ PUANLARI TOPLUYORUZ
            int player1HandPoint = players.get(0).getCompPoint();
            int player2HandPoint = players.get(1).getCompPoint();
            // 1.OYUNCU PUANLARI EKLENDİ
            ownTotalPoint += player1HandPoint;

            // Totals carry over from hand to hand; in this class only the repeat listener sets
            // them back to zero.
            activity.setTotalPoint(0, ownTotalPoint);

            // 2.OYUNCU PUANLARI EKLENDİ
            firstAgainstTotalPoint += player2HandPoint;
            activity.setTotalPoint(1, firstAgainstTotalPoint);

            // İLK ELDEN SONRA ÖDÜLLÜ DEĞERLENDİRME PENCERESİ GÖSTERİLECEK Mİ?
            if (handCount == 1){
                // isPaused is set only after the first hand, when the positive button was never
                // clicked and the stored start count exceeds 6. The next-hand or repeat listener
                // consumes it by showing the rewarded rate popup.
                if(!ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context)){
                    int appStartCountForRewardedRateApp = ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context);
                    if (appStartCountForRewardedRateApp > 6){
                        isPaused = true;
                    }
                }
            }

            // Both totals must stay strictly below totalFinishPoint for play to continue; once
            // either one reaches it the game ends, even if the totals are tied.
            if (totalFinishPoint > ownTotalPoint && totalFinishPoint > firstAgainstTotalPoint) { // Kimse bitiş puanına ulaşmadı, oyun sürüyor

                int addedPoint = 0;
                // Bonus player points for this hand: 3 when the opponent scored nothing and 5 when
                // the opponent collected no card, so a full shut-out hand gives 8.
                if (player2HandPoint == 0) {
                    addedPoint += 3;
                    activity.unlockAchievement(activity.getString(R.string.all_points_in_id));
                }
                if (player2CollectedCardsCount == 0) {
                    addedPoint += 5;
                    activity.unlockAchievement(activity.getString(R.string.all_cards_in_id));
                }
                if (addedPoint > 0) {
                    activity.addPlayerPoint(addedPoint);
                }

                // pendingDrops is rebuilt before the dialog is constructed, because that same list
                // is passed to RankingDialog.
                createOrders();

                final RankingDialog dialog = new RankingDialog(
                        context,
                        IKILI_MODE,
                        RankingDialog.FINISH_HAND_TYPE,
                        pendingDrops,
                        onRepeatGameListener,
                        onNextHandGameListener,
                        onQuitGameListener,
                        activity.gameWidth,
                        activity.gameHeight, maxAdMrecView);

                // The dialog appears 750 ms later, giving the removal animation started above time
                // to run. A BadTokenException, thrown when the window the dialog would attach to
                // is no longer valid, is printed and the dialog is skipped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            dialog.show();
                            if (handCount % adHandCount == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("ads", "ads");
                                FirebaseAnalytics.getInstance(activity).logEvent("ad_load_show_dialog", bundle);
                            }
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }

                    }
                }, 750L);
            } else {
                // gameResumed is cleared only when the whole game ends, not after an ordinary
                // hand.
                gameResumed = false;

                int addedPoint = 0;

                //EĞER KAZANDIYSAN
                if (ownTotalPoint > firstAgainstTotalPoint) {
                    activity.incrementPlayerEvent(activity.getString(R.string.won_event));
                    //KAZANDIĞIN İÇİN EKSTRA VERİLEN PUAN
                    int level_bonus = (level == EASY ? 1 : level == NORMAL_LEVEL ? 2 : 3) * 5;
                    // RAKİBİ SIFIRLA
                    if (firstAgainstTotalPoint == 0) {
                        activity.unlockAchievement(activity.getString(R.string.rakibi_sil_id), 50);
                    }
                    // ARDIŞIK GÜNLERDE KAZANMA
                    Calendar calendar = Calendar.getInstance();
                    // Only the day number (AppData.dayNumber) is compared. The list grows when
                    // today is exactly the last day + 1. A second win on the same day leaves it
                    // unchanged, and any other gap restarts it with today. The seventh consecutive
                    // day clears it and unlocks the achievement.
                    int today = AppData.dayNumber(calendar);
                    ArrayList<Integer> wonDates = PistiApplication.appData.wonDates;

                    if (wonDates.size() > 0) {
                        int lastGame = wonDates.get(wonDates.size() - 1);
                        if (lastGame + 1 == today) {
                            wonDates.add(today);
                            if (wonDates.size() == 7) {
                                wonDates.clear();
                                activity.unlockAchievement(activity.getString(R.string.hastasıyız_dede_id), 100);
                            }
                        } else if (lastGame != today) {
                            wonDates.clear();
                            wonDates.add(today);
                        }
                    } else {
                        wonDates.add(today);
                    }
                    // The list is changed in place, so this assignment stores the same object;
                    // saveAppData then persists it, including the cleared state after a seventh
                    // day.
                    PistiApplication.appData.wonDates = wonDates;
                    AppData.saveAppData(context);
                    //BAŞARIM KONTROL
                    int strikeCount = ProfileInfoSharedPreferences.getStrikeCount(context);
                    // The win streak is kept in preferences across games. Reaching 3 adds 15,
                    // reaching 5 adds 40, and reaching 10 adds 100 and resets the streak to 0, so
                    // an eleventh straight win counts as 1 again.
                    strikeCount = strikeCount + 1;

                    if (strikeCount == 3) {
                        addedPoint += 15;
                        activity.unlockAchievement(activity.getString(R.string.strike_3_id));
                    } else if (strikeCount == 5) {
                        addedPoint += 40;
                        activity.unlockAchievement(activity.getString(R.string.strike_5_id));
                    } else if (strikeCount == 10) {
                        addedPoint += 100;
                        activity.unlockAchievement(activity.getString(R.string.strike_10_id));
                        // 10 GALİBİYET SERİSİNDEN SONRA SERİ SIFIRLANIR
                        strikeCount = 0;
                    }

                    ProfileInfoSharedPreferences.setStrikeCount(context, strikeCount);


                    // For example, a third straight win on EASY gives 15 + 5 = 20 player points.
                    addedPoint += level_bonus;
                    if (addedPoint > 0) {
                        activity.addPlayerPoint(addedPoint);
                    }
                } else if (firstAgainstTotalPoint > ownTotalPoint) {
                    activity.incrementPlayerEvent(activity.getString(R.string.lost_event));
                    ProfileInfoSharedPreferences.setStrikeCount(context, 0);
                }

                activity.revealBonusAchievements();

                //SIRALA
                createOrders();

                // Same dialog as in the hand case but of FINISH_GAME_TYPE; the same three
                // listeners handle the player's choice.
                final RankingDialog dialog = new RankingDialog(
                        context,
                        IKILI_MODE,
                        RankingDialog.FINISH_GAME_TYPE,
                        pendingDrops,
                        onRepeatGameListener,
                        onNextHandGameListener,
                        onQuitGameListener,
                        activity.gameWidth,
                        activity.gameHeight, maxAdMrecView);


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            dialog.show();
                            if (handCount % adHandCount == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("ads", "ads");
                                FirebaseAnalytics.getInstance(activity).logEvent("ad_load_show_dialog", bundle);
                            }
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }

                    }
                }, 750L);

            }

            // EL BİTTİĞİ İÇİN RETURN TRUE DÖNDÜYORUZ
            return true;
        } else {
            // EL BİTMEDİĞİ İÇİN RETURN FALSE DÖNDÜYORUZ
            return false;
        }
    }

    /**
     * Builds the two rows the ranking dialog shows, one per player with avatar, name and total
     * score, and orders them with OrderComparator. The list is cleared first, so repeated calls
     * never duplicate rows.
     */
    private void createOrders() {
        pendingDrops.clear();

        OrderModel orderModel1 = new OrderModel();
        orderModel1.turn = 0;
        orderModel1.avatarIndex = ProfileInfoSharedPreferences.getAvatarIndex(context);
        orderModel1.name = activity.getOwnPlayerName();
        orderModel1.score = ownTotalPoint;
        pendingDrops.add(orderModel1);

        OrderModel orderModel2 = new OrderModel();
        orderModel2.turn = 1;
        orderModel2.avatarIndex = PreferencesUtils.getPreferredSecondCompAvatar(context);
        orderModel2.name = PreferencesUtils.getPreferredSecondCompName(context);
        orderModel2.score = firstAgainstTotalPoint;
        pendingDrops.add(orderModel2);

        Collections.sort(pendingDrops, new OrderComparator());
    }

    /**
     * Moves every non-playable card view in the layout into the lifter's pile. The collected count
     * grows by the number of entries in droppedCards, not by the number of views found, and the
     * views are animated away on that player's side. droppedCards is emptied afterwards, so the
     * next card played starts a new pile.
     */
    private void findWillRemoveCards(int tur) {

        ArrayList<View> currentDroppedCards = new ArrayList<>();

        for (int i = 0; i < cardsLayout.getChildCount(); i++) {
            if (cardsLayout.getChildAt(i) instanceof IskambilView && ((IskambilView) cardsLayout.getChildAt(i)).getCardType() == IskambilView.DISABLE_CARD)
                currentDroppedCards.add(cardsLayout.getChildAt(i));
        }

        players.get(tur).addCollectedCardCount(droppedCards.size());

        animateCardsRemoval(tur, currentDroppedCards);

        droppedCards.clear();
    }

    /**
     * Adds point to the player's hand point and displays the resulting hand total rather than the
     * increment.
     */
    private void updatePoint(int tur, int point) {
        players.get(tur).addCompPoint(point);
        ((PistiActivity) context).setPoint(tur, players.get(tur).getCompPoint());
    }

    /**
     * Builds and shuffles the deck into tableCards. On levels other than HARD, when a random draw
     * asks for it, the deck is rebuilt and reshuffled until the own player is dealt at least two
     * JOKER cards.
     */
    @Override
    public void buildCards() {
        boolean isCompleted = false;
        while (!isCompleted) {
            // tableCards is cleared on each pass, so a rejected deck is rebuilt from scratch.
            tableCards.clear();
            for (int i = 0; i < cardDrawables.length; i++) {
                IskambilModel iskambilModel = new IskambilModel();
                // Numbers are derived from the index: indexes 0-3 give number 2 in types 0-3,
                // index 4 gives number 3, and so on upward in groups of four.
                iskambilModel.number = (i / 4 + 2);
                iskambilModel.type = (i % 4);

                tableCards.add(iskambilModel);
            }

            // A fresh nanoTime seed on each pass gives every retry a different order.
            long seed = System.nanoTime();
            Collections.shuffle(tableCards, new Random(seed));

            switch (level) {
                case HARD: {
                    isCompleted = true;
                    break;
                }

                default: {
                    // When getRandomInt(0, level) yields 0, the first shuffle is kept without any
                    // check.
                    int rand = BasePistiGame.getRandomInt(0, level);
                    Log.d("JOKER RAND", rand + "");
                    if (rand != 0) {
                        // OYUNCUYA EN AZ 2 VALE GELENE KADAR TEKRAR KARIŞTIR
                        int counter = 0;
                        // Only even indexes from 4 on are counted, because deliverCardsToPlayers
                        // gives indexes 0-3 to the table and then deals the rest alternately.
                        // Remaining index k goes to player k % 2, and original index k + 4 is even
                        // exactly when k is, so these are player 0's cards; for example index 6
                        // becomes remaining index 2, which goes to player 0.
                        for (int i = 4; i < tableCards.size(); i++) {
                            if (i % 2 == 0) {
                                IskambilModel model = tableCards.get(i);
                                if (model != null && model.number == IskambilModel.JOKER) {
                                    counter++;
                                }
                            }
                        }
                        // With fewer than two, the deck is rejected and the while loop rebuilds
                        // and reshuffles it.
                        if (counter >= 2)
                            isCompleted = true;
                        else
                            isCompleted = false;
                    } else
                        isCompleted = true;
                }
            }
        }
    }

    /**
     * Takes the top four cards for the table, then deals round by round with one card per player
     * each round. With 48 cards left and two players there are 24 rounds, and player j gets
     * indexes j, j + 2, j + 4 and so on. A card left over by an uneven split is discarded when
     * tableCards is cleared.
     */
    @Override
    public void deliverCardsToPlayers() {

        for (int i = 0; i < 4; i++) {
            handCards.add(tableCards.get(0));
            tableCards.remove(0);
        }

        for (int i = 0; i < tableCards.size() / players.size(); i++) {
            for (int j = 0; j < players.size(); j++) {
                players.get(j).addCard(tableCards.get(i * players.size() + j));
            }
        }
        tableCards.clear();
    }

    /**
     * Resolves the card just played. A lift happens when the newest entry of droppedCards has the
     * same number as the entry under it, or when isJack holds for it; a same-number match with
     * exactly two entries is a pişti. After a lift the turn is blocked, the pile is removed and
     * play resumes after a delay; without a lift startNewMove runs at once.
     */
    @Override
    public void dropTheCard(final IskambilView view, final int playerIndex) {

        // The card is marked non-playable before the null check, so it stays disabled even when
        // there is no layout to update.
        view.setCardType(IskambilView.DISABLE_CARD);

        if (cardsLayout == null)
            return;

        removeOldestCardView();

        Log.d("Dropped Card", view.getIskambilModel().type + " " + view.getIskambilModel().number + " " + playerIndex);

        // With fewer than two entries there is nothing to compare, so the move simply passes on.
        if (droppedCards.size() > 1) {

            IskambilModel priorCardHolder = droppedCards.get(droppedCards.size() - 2);
            IskambilModel currentCardHolder = droppedCards.get(droppedCards.size() - 1);

            if (isSameNumber(currentCardHolder, priorCardHolder) || isJack(currentCardHolder)) {
                int droppedPoint = 0;
                // A jack placed on a card of a different number is an ordinary lift; a jack on a
                // single jack counts as a pişti.
                if (priorCardHolder.number == currentCardHolder.number && droppedCards.size() == 2) { //PISTI

                    // Sound, pişti history, achievements and dropCount are tracked only for player
                    // 0. Any other lift and any opponent pişti reset dropCount, so it counts the
                    // own player's pişti with no other lift in between.
                    if (playerIndex == 0){

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.playPistiSound();
                            }
                        }, HANDLER_LONG_DELAY / 2);

                        // The pişti card is recorded in both collections and saved at once, so the
                        // completion checks below see it.
                        PistiApplication.appData.allPointsPistiArray = AppData.addCardToAllPointsPisti(currentCardHolder, PistiApplication.appData.allPointsPistiArray);
                        PistiApplication.appData.allCardsPistiArray = AppData.addCardToAllCardsPisti(currentCardHolder, PistiApplication.appData.allCardsPistiArray);
                        AppData.saveAppData(context);

                        dropCount++;
                        activity.unlockAchievement(activity.getString(R.string.welcome_pisti_id), 2);

                        if (AppData.checkAllCardsPisti(PistiApplication.appData.allCardsPistiArray)) {
                            activity.unlockAchievement(activity.getString(R.string.all_cards_pisti_id), 1000);
                        }

                        if (AppData.checkAllPointsPisti(PistiApplication.appData.allPointsPistiArray)) {
                            activity.unlockAchievement(activity.getString(R.string.all_points_pisti_id), 100);
                        }

                        // dropCount 2 adds 6 player points and 3 adds 30; a fourth or later pişti
                        // in a row adds nothing here.
                        if (dropCount == 2) {
                            droppedPoint += 6;
                            activity.unlockAchievement(activity.getString(R.string.double_pisti_id));
                        } else if (dropCount == 3) {
                            droppedPoint += 30;
                            activity.unlockAchievement(activity.getString(R.string.trible_pisti_id));
                        }


                        // A JOKER pişti adds 8 player points and scores PISTI_JOKER_POINT for the
                        // hand instead of PISTI_POINT.
                        if (currentCardHolder.number == IskambilModel.JOKER) {
                            droppedPoint += 8;
                            activity.unlockAchievement(activity.getString(R.string.vale_pisti_id));
                            updatePoint(playerIndex, IskambilModel.PISTI_JOKER_POINT);
                        } else {
                            updatePoint(playerIndex, IskambilModel.PISTI_POINT);
                        }

                        if (droppedPoint > 0) {
                            activity.addPlayerPoint(droppedPoint);
                        }
                    }else {
                        dropCount = 0;
                        if (currentCardHolder.number == IskambilModel.JOKER){
                            updatePoint(playerIndex, IskambilModel.PISTI_JOKER_POINT);
                        } else {
                            updatePoint(playerIndex, IskambilModel.PISTI_POINT);
                        }
                    }

                    // Recording the lifter lets checkGameFinished hand the last table cards to
                    // this player.
                    this.playerIndex = playerIndex;
                    // The pile's own points from calculateDroppedPoints are added on top of the
                    // pişti points, except when the card is number 2 of type CLUB.
                    if (currentCardHolder.number != 2 || currentCardHolder.type != IskambilModel.CLUB) {
                        int lastLiftPoint = calculateDroppedPoints();
                        updatePoint(playerIndex, lastLiftPoint);
                    }
                } else {
                    dropCount = 0;

                    int lastLiftPoint = calculateDroppedPoints();
                    this.playerIndex = playerIndex;

                    if (playerIndex == 0) {

                        updatePoint(playerIndex, lastLiftPoint);
                        // More than 20 entries in one lift unlocks the R.string.deste_20_id
                        // achievement and adds 1 player point.
                        if (droppedCards.size() > 20) {
                            activity.unlockAchievement(activity.getString(R.string.deste_20_id));
                            activity.addPlayerPoint(1);
                        }
                    } else {

                        updatePoint(playerIndex, lastLiftPoint);
                    }
                    // firstRound marks the hand's first lift and is cleared by whoever makes it,
                    // but the ReverseCardDialog, given handCards, is offered only when player 0
                    // made that lift.
                    if (firstRound) {
                        firstRound = false;

                        if (playerIndex == 0) {
                            // The flag is set now, before the delayed show, so the resume callback
                            // below stops and waits for the dialog's click listener.
                            isReverseCardDialogShown = true;

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ReverseCardDialog dialog = new ReverseCardDialog(context, handCards, onReverseCardDialogClickedListener, activity.gameWidth, activity.gameHeight);
                                        dialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, HANDLER_DELAY);
                        }
                    }
                }

                // turn becomes -1, which is neither player's index, for the length of the delay.
                setTurn(-1);

                int delay = HANDLER_LONG_DELAY;

                // A shorter 600 ms delay is used while the dialog is pending.
                if (isReverseCardDialogShown) {
                    delay = 600;
                }

                findWillRemoveCards(playerIndex);

                // turn is restored to the lifter first. While the dialog is pending, its click
                // listener later calls startNewMove(turn) with that same index, so play continues
                // from the lifter either way.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setTurn(playerIndex);

                        if (isReverseCardDialogShown)
                            return;

                        startNewMove(playerIndex);
                    }
                }, delay);
            } else {

                startNewMove(playerIndex);
            }
        } else {
            startNewMove(playerIndex);
        }
    }

    /**
     * Animates the pile along the Y axis by +gameHeight for player 0 and by -gameHeight for player
     * 1; any other index animates nothing.
     */
    @Override
    protected void animateCardsRemoval(int tur, ArrayList currentDroppedCards) {
        switch (tur) {
            case 0:
                Animations.animateRemoveTransitionY(context, PistiGame.this, currentDroppedCards, activity.gameHeight, cardsLayout, GONE_TRANSITION_DURATION, GONE_TRANSITION_DELAY);
                break;

            case 1:
                Animations.animateRemoveTransitionY(context, PistiGame.this, currentDroppedCards, -activity.gameHeight, cardsLayout, GONE_TRANSITION_DURATION, GONE_TRANSITION_DELAY);
                break;

        }
    }


    @Override
    public int getPreviousTurn(int tur) {
        // With two players the previous player is also the next one: 0 gives 1 and 1 gives 0.
        return (tur + 1) % 2;
    }


    @Override
    public int getTurn() {
        return turn;
    }


    @Override
    public void initalizeGame(int playerCount) {

        // The starter alternates by hand: starter = handCount % playerCount, so handCount 3 with
        // two players gives 1 and the opponent leads.
        final int starter = handCount % playerCount;
        turn = starter;
        playerIndex = starter;

        super.initalizeGame(playerCount);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // turn and playerIndex are assigned both before super.initalizeGame and again
                // here, so they hold the starter when the hands are shown.
                turn = starter;
                playerIndex = turn;
                // Both hands receive four cards HANDLER_DELAY after the table cards are added
                // below.
                players.get(0).addMyFourIskambilView(1);
                players.get(1).addAgainstFourIskambilView();

                // When the opponent starts, it plays after a further 2 * HANDLER_DELAY.
                if (turn != 0) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            players.get(turn).playAganistCard(allDroppedCards);
                        }
                    }, HANDLER_DELAY + HANDLER_DELAY);
                }

                // The difficulty tip is shown only once; the flag is stored before the toast.
                if (!ProfileInfoSharedPreferences.isGameLevelTipsShown(context)) {

                    ProfileInfoSharedPreferences.setIsGameLevelTipsShown(context, true);
                    BaseGameActivity.showToast(context, "Oyun zorluğunu ayarlardan değiştirebilirsiniz!", 2);
                }
            }
        }, HANDLER_DELAY);
        // Runs synchronously, so the table cards appear before the delayed callback fills the
        // hands.
        addFirstFourIskambilView();


    }

    @Override
    public void initializePlayers() {
        // An existing list is reused but cleared, so it never holds more than these two players
        // with indexes 0 and 1.
        if (players == null) {
            players = new ArrayList<>();
        } else {
            players.clear();
        }
        Player player = new Player(context, PistiGame.this, 0);
        players.add(player);
        Player player1 = new Player(context, PistiGame.this, 1);
        players.add(player1);
    }

    @Override
    public void nextTurn() {
        turn = (turn + 1) % TOTAL_PLAYER_COUNT;
    }


    /**
     * Resets per-hand state only; the running totals ownTotalPoint and firstAgainstTotalPoint are
     * kept.
     */
    @Override
    public void resetObjects() {
        jackDroppedCount = 0;
        setNeedInitializeGame(false);
        remainingCardCount = TOTAL_CARD_COUNT;
        firstRound = true;
        droppedCards.clear();
        allDroppedCards.clear();
        handCards.clear();
        gameMode = IKILI_MODE;

        for (int i = 0; i < players.size(); i++) {
            // A zero point refreshes each player's displayed hand point from getCompPoint.
            updatePoint(i, 0);
        }

    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    /**
     * Runs after every move. If checkGameFinished did not end the hand and both hands still hold
     * playable cards, the turn passes at once. Otherwise any empty hand is first refilled with
     * four cards, the turn is blocked with -1, and it passes after HANDLER_DELAY / 2. In both
     * paths an opponent turn triggers playAganistCard after HANDLER_LONG_DELAY.
     */
    @Override
    public void startNewMove(final int playerIndex) {
        super.startNewMove(playerIndex);

        if (!checkGameFinished()) {

            int enableCardsCount = getEnableCardsCount();
            int enableFirstCompAgainstCardsCount = getEnableFirstCompAgainstCardsCount();

            // Both counts must be non-zero; if either hand is empty, the refill branch runs.
            if (enableCardsCount != 0 && enableFirstCompAgainstCardsCount != 0) { //OYUNCUNUN KARTI BİTMEDİ

                nextTurn(playerIndex);

                final int turn = getTurn();
                arrowsLayout.nextArrow(turn);

                activity.setTurnIndicators(turn);

                if (turn != 0) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The end-of-hand condition is checked again because the hand may have
                            // ended during the delay, so the opponent does not play afterwards.
                            if (getEnableCardsCount() == 0 && getEnableFirstCompAgainstCardsCount() == 0 && isAllPlayersEmpty())
                                return;

                            players.get(turn).playAganistCard(allDroppedCards);

                        }
                    }, HANDLER_LONG_DELAY);
                }

            } else {


                // Only the side whose hand is empty is refilled.
                if (enableCardsCount == 0)
                    players.get(0).addMyFourIskambilView(1);

                if (enableFirstCompAgainstCardsCount == 0)
                    players.get(1).addAgainstFourIskambilView();

                setTurn(-1);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // nextTurn(playerIndex) is used because turn is still -1 here; advancing
                        // the field itself would give (-1 + 1) % 2 = 0 regardless of who moved.
                        nextTurn(playerIndex);

                        final int turn = getTurn();
                        arrowsLayout.nextArrow(turn);

                        activity.setTurnIndicators(turn);

                        if (turn != 0) {

                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // The same end-of-hand re-check as above guards the delayed
                                    // opponent move.
                                    if (getEnableCardsCount() == 0 && getEnableFirstCompAgainstCardsCount() == 0 && isAllPlayersEmpty())
                                        return;

                                    players.get(turn).playAganistCard(allDroppedCards);
                                }
                            }, HANDLER_LONG_DELAY);


                        }
                    }
                }, HANDLER_DELAY / 2);

            }
        }
    }

    @Override
    public void nextTurn(int turn) {
        // Computes the next player from the given index rather than from the current field, for
        // example 1 gives 0.
        this.turn = (turn + 1) % TOTAL_PLAYER_COUNT;
    }


    /**
     * True from the moment the first-lift dialog is scheduled until it is clicked; dropTheCard's
     * resume callback returns early while it is set.
     */
    private boolean isReverseCardDialogShown = false;
    /**
     * Cleared 2000 ms after each click.
     */
    private boolean isReverseCardDialogClicked = false;
    private ReverseCardDialog.OnReverseCardDialogClickedListener onReverseCardDialogClickedListener = new ReverseCardDialog.OnReverseCardDialogClickedListener() {
        @Override
        public void clicked() {

            // Only the first click in that window clears the pending flag and resumes play from
            // turn, which dropTheCard's callback set to the lifter.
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

    //PLAY NEXT HAND
    private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {
        @Override
        public void onNext() {

            // The rewarded rate popup flagged after the first hand is shown here, and isPaused is
            // cleared so it appears only once.
            if (isPaused) {
                isPaused = false;
                RateMePopup.showRewarded((BaseGameActivity) context, activity.gameWidth, activity.gameHeight);
            }

            // On ad hands the interstitial is requested and the start waits 1000 ms. If an ad is
            // still showing then, only the need-initialize flag is set and this listener does not
            // start the hand.
            if (handCount % adHandCount == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("ads", "ads");
                FirebaseAnalytics.getInstance(activity).logEvent("ad_show_after_dialog", bundle);
                activity.showMaxAd();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (adShowing) {
                            setNeedInitializeGame(true);
                            return;
                        }
                        initalizeGame(TOTAL_PLAYER_COUNT);
                    }
                }, 1000);

            } else {
                initalizeGame(TOTAL_PLAYER_COUNT);
            }
        }
    };

    //REPEAT GAME
    private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {
        @Override
        public void onRepeat() {

            if (isPaused) {
                isPaused = false;
                RateMePopup.showRewarded((BaseGameActivity) context, activity.gameWidth, activity.gameHeight);
            }

            // Totals are zeroed and handCount is reset to 0 on both paths, so initalizeGame
            // computes starter 0 and the own player leads the new game.
            ownTotalPoint = 0;
            firstAgainstTotalPoint = 0;

            activity.setTotalPoint(0, ownTotalPoint);
            activity.setTotalPoint(1, firstAgainstTotalPoint);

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
                            return;
                        }
                        initalizeGame(TOTAL_PLAYER_COUNT);
                    }
                }, 1000);
            } else {
                handCount = 0;
                initalizeGame(TOTAL_PLAYER_COUNT);
            }


        }
    };

    //EXIT FROM THE GAME //RETURN TO MAIN MENU
    private RankingDialog.OnQuitGameListener onQuitGameListener = new RankingDialog.OnQuitGameListener() {
        @Override
        public void quit() {
            // On ad hands an interstitial is requested before the activity is finished.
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
}
