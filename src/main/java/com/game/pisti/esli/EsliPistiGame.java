/*
 * Runs a four-seat partnership version of the card game. Seats 0 and 2 form one side and seats 1
 * and 3 the other, so each point and collected-card count credited to a seat is mirrored to its
 * partner through getPartner. The constructor calls initalizeGame, which picks the leading seat
 * from handCount, runs the base initialisation, lays out the opening table cards and, after a
 * delay, each seat's four cards. Each drop goes through dropTheCard, which scores any capture and
 * then calls startNewMove. startNewMove refills empty hands, passes the turn and schedules
 * computer plays until checkGameFinished finds every hand empty. At hand end the side totals grow
 * and a RankingDialog opens; its three listeners start the next hand, restart the match or close
 * the activity, showing an ad first when handCount is a multiple of adHandCount.
 */
package com.game.pisti.esli;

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

public class EsliPistiGame extends BasePistiGame {

    private Context context;
    /**
     * Passed to every initalizeGame call, where handCount % 4 picks the leading seat, so the lead
     * rotates one seat per hand.
     */
    public static final int TOTAL_PLAYER_COUNT = 4;
    /**
     * Called from the ranking dialog to deal another hand with the match totals kept. An isPaused
     * flag set in checkGameFinished makes the rewarded rate popup appear once, and the flag is
     * then cleared.
     */
    private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {
        @Override
        public void onNext() {

            if (isPaused) {
                isPaused = false;
                RateMePopup.showRewarded((BaseGameActivity) context, activity.gameWidth, activity.gameHeight);
            }

            // Ad hands are those where handCount is a multiple of adHandCount; if adHandCount were
            // 3, hands 3, 6 and 9 would show an ad before dealing.
            if (handCount % adHandCount == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("ads", "ads");
                FirebaseAnalytics.getInstance(activity).logEvent("ad_show_after_dialog", bundle);
                activity.showMaxAd();

                // adShowing is read one second after showMaxAd. If it is still true, the deal is
                // not run under the ad; instead, setNeedInitializeGame(true) records that the game
                // still needs initialising. Otherwise the next hand is dealt at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adShowing) {
                            //postpone initalize game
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
     * Called from the ranking dialog to start a new match. It zeroes all side totals and pushes
     * them to the four seat displays, with seats 0 and 2 showing the own total and seats 1 and 3
     * the opposing total. The ad decision uses the old handCount. handCount is then reset to 0 in
     * both branches, so the next initalizeGame leads from seat 0 (0 % 4).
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
            activity.setTotalPoint(2, ownTotalPoint);
            activity.setTotalPoint(1, firstAgainstTotalPoint);
            activity.setTotalPoint(3, firstAgainstTotalPoint);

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
                            //postpone initalize game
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
     * Ends play from the ranking dialog. On ad hands it logs and shows an ad, then finishes the
     * hosting activity; the match totals are left as they are.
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
            if (activity != null) {
                activity.finish();
            }
        }
    };
    /**
     * True from the first capture by seat 0's side until the ReverseCardDialog is clicked. While
     * it is set, the delayed task in dropTheCard only restores the turn, and the dialog click is
     * what starts the next move.
     */
    private boolean isReverseCardDialogShown = false;
    /**
     * Debounce flag: after a click it stays true for 2000 ms, so repeated taps call startNewMove
     * only once.
     */
    private boolean isReverseCardDialogClicked = false;
    /**
     * Only the first click in a 2-second window clears the pending-dialog flag and resumes play
     * from the current turn. Every click schedules a reset of the debounce flag.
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
     * The context must be a PistiActivity, because it is cast; any other Context throws
     * ClassCastException. gameMode is set to ESLI_MODE before the first hand is initialised.
     */
    public EsliPistiGame(Context context) {
        super(context);
        this.context = context;
        gameMode = ESLI_MODE;
        activity = (PistiActivity) context;
        initalizeGame(TOTAL_PLAYER_COUNT);
    }

    /**
     * Draws the four opening table cards that deliverCardsToPlayers put into handCards. It takes
     * those four off remainingCardCount and adds one DISABLE_CARD view for each card. DISABLE_CARD
     * is the type findWillRemoveCards later collects as table cards. Each view gets the current
     * child count as its index, so the views are appended in order.
     */
    private void addFirstFourIskambilView() {
        remainingCardCount = remainingCardCount - 4;
        ((PistiActivity) context).setRemaningCardCount(remainingCardCount);
        for (int i = 0; i < this.handCards.size(); i++) {
            IskambilView iskambilView = new IskambilView(context, this, this.handCards.get(i), this.cardsLayout.getChildCount(), -1, IskambilView.DISABLE_CARD, -1);
            this.cardsLayout.addView(iskambilView, this.cardsLayout.getChildCount());
        }
    }

    /**
     * Fills pendingDrops with one ranking row per seat, 0 to 3, then sorts them with
     * OrderComparator for the RankingDialog. Seats 0 and 2 both carry ownTotalPoint, and seats 1
     * and 3 both carry firstAgainstTotalPoint, so partners show the same side score. The list is
     * cleared first so repeated hand ends do not stack rows.
     */
    private void createOrders() {
        this.pendingDrops.clear();

        OrderModel firstOrder = new OrderModel();
        firstOrder.turn = 0;
        firstOrder.avatarIndex = ProfileInfoSharedPreferences.getAvatarIndex(context);
        firstOrder.name = activity.getOwnPlayerName();
        firstOrder.score = ownTotalPoint;
        pendingDrops.add(firstOrder);

        OrderModel secondOrder = new OrderModel();
        secondOrder.turn = 1;
        secondOrder.avatarIndex = PreferencesUtils.getPreferredFirstCompAvatar(context);
        secondOrder.name = PreferencesUtils.getPreferredFirstCompName(context);
        secondOrder.score = firstAgainstTotalPoint;
        pendingDrops.add(secondOrder);

        OrderModel thirdOrder = new OrderModel();
        thirdOrder.turn = 2;
        thirdOrder.avatarIndex = PreferencesUtils.getPreferredSecondCompAvatar(context);
        thirdOrder.name = PreferencesUtils.getPreferredSecondCompName(context);
        thirdOrder.score = ownTotalPoint;
        pendingDrops.add(thirdOrder);

        OrderModel fourthOrder = new OrderModel();
        fourthOrder.turn = 3;
        fourthOrder.avatarIndex = PreferencesUtils.getPreferredThirdCompAvatar(context);
        fourthOrder.name = PreferencesUtils.getPreferredThirdCompName(context);
        fourthOrder.score = firstAgainstTotalPoint;
        pendingDrops.add(fourthOrder);

        Collections.sort(pendingDrops, new OrderComparator());
    }

    /**
     * Removes a captured pile. It collects every IskambilView in cardsLayout typed DISABLE_CARD,
     * which includes the card just played, since dropTheCard sets that type. The pile size is
     * added to both the capturing seat and its partner; for example, taking a 5-card pile adds 5
     * to seats 0 and 2. The size is read before droppedCards is cleared, so clearing first would
     * credit nothing.
     */
    private void findWillRemoveCards(int turn) {
        ArrayList<View> willRemoveCardViewsFromTable = new ArrayList<>();
        for (int i = 0; i < this.cardsLayout.getChildCount(); i++) {
            if (cardsLayout.getChildAt(i) instanceof IskambilView) {
                if (((IskambilView) cardsLayout.getChildAt(i)).getCardType() == IskambilView.DISABLE_CARD) {
                    willRemoveCardViewsFromTable.add(cardsLayout.getChildAt(i));
                }
            }
        }
        players.get(turn).addCollectedCardCount(droppedCards.size());
        players.get(getPartner(turn)).addCollectedCardCount(droppedCards.size());
        animateCardsRemoval(turn, willRemoveCardViewsFromTable);
        droppedCards.clear();
    }

    /**
     * Returns the first seat with the strictly largest collected count. Because the test is max <
     * count, ties go to the lower index: counts [26,26,26,26] give 0, and [25,27,25,27] give 1.
     * max starts at -1, so all-zero counts still give seat 0.
     */
    private int getTurnWhoMaxCardCount() {
        ArrayList<Integer> cardCountList = new ArrayList<>();

        for (int i = 0; i < players.size(); i++) {
            cardCountList.add(players.get(i).getCollectedCardCount());
        }

        int max = -1;
        int index = 0;
        for (int i = 0; i < cardCountList.size(); i++) {
            if (max < cardCountList.get(i)) {
                max = cardCountList.get(i);
                index = i;
            }
        }

        return index;
    }

    /**
     * Adds the points to both partners and refreshes both displays. resetObjects calls it with 0
     * for each seat, which changes no score and only pushes the current values to the screen.
     */
    private void updatePoint(int turn, int point) {
        players.get(turn).addCompPoint(point);
        players.get(getPartner(turn)).addCompPoint(point);
        ((PistiActivity) context).setPoint(turn, players.get(turn).getCompPoint());
        ((PistiActivity) context).setPoint(getPartner(turn), players.get(getPartner(turn)).getCompPoint());
    }

    /**
     * Builds one model per card drawable: number = i / 4 + 2 and type = i % 4. For example, i = 13
     * gives number 5, type 1. The deck is shuffled with a nanoTime seed. On HARD the first shuffle
     * is kept. On other levels, when getRandomInt(0, level) is nonzero, the loop repeats until a
     * JOKER-numbered card sits at index 4, 8, 12 or a later multiple of 4. Under the dealing in
     * deliverCardsToPlayers, those indices land in seat 0's hand.
     */
    @Override
    public void buildCards() {
        boolean controlCards = false;
        while (!controlCards) {
            tableCards.clear();
            for (int i = 0; i < BasePistiGame.cardDrawables.length; i++) {
                IskambilModel iskambilModel = new IskambilModel();
                iskambilModel.number = (i / 4) + 2;
                iskambilModel.type = i % 4;
                tableCards.add(iskambilModel);
            }

            long seed = System.nanoTime();
            Collections.shuffle(tableCards, new Random(seed));

            if (level == HARD) {
                controlCards = true;
            } else {
                controlCards = true;
                if (BasePistiGame.getRandomInt(0, level) != 0) {
                    int vales = 0;
                    for (int i = 4; i < tableCards.size(); i++) {
                        if (i % 4 == 0) {
                            IskambilModel model = tableCards.get(i);
                            if (model != null && model.number == IskambilModel.JOKER) {
                                vales++;
                            }
                        }
                    }

                    // reshuffle until a jack is dealt at one of these positions
                    if (vales < 1) {
                        controlCards = false;
                    }
                }
            }
        }
    }

    /**
     * The top four cards become handCards, the opening table cards. The rest are dealt
     * round-robin, card 4i + j going to seat j. With 48 left, for example, that makes 12 rounds
     * and 12 cards per seat. A remainder that is not a multiple of four is discarded by the final
     * clear.
     */
    @Override
    public void deliverCardsToPlayers() {
        for (int i = 0; i < 4; i++) {
            this.handCards.add(tableCards.get(0));
            this.tableCards.remove(0);
        }
        for (int i = 0; i < this.tableCards.size() / 4; i++) {
            for (int j = 0; j < players.size(); j++) {
                // direk kart verdirme hali
                players.get(j).addCard(tableCards.get((i * 4) + j));
            }
        }
        this.tableCards.clear();
    }

    /**
     * Treats the last element of droppedCards as the card just played and the one before it as the
     * previous pile top. From these two it decides between a pisti, an ordinary capture or no
     * capture, and then hands play on through startNewMove, directly or after a delay.
     */
    @Override
    public void dropTheCard(IskambilView iskambilView, int turn) {
        iskambilView.setCardType(IskambilView.DISABLE_CARD);

        // The card has already been retyped as a table card when this early return happens.
        if (this.cardsLayout == null) return;

        //kart yerlestirildikten sonra tablodaki en eski kart silindi .
        removeOldestCardView();

        // This is the pause before play resumes after a capture. It drops to 600 ms when the
        // ReverseCardDialog is pending.
        int delayMillis = BasePistiGame.HANDLER_LONG_DELAY;

        Log.d("Dropped Card", iskambilView.getIskambilModel().type + " " + iskambilView.getIskambilModel().number + " " + turn);

        // With fewer than two cards on the pile nothing can be captured, so play simply moves on.
        if (this.droppedCards.size() > 1) {
            IskambilModel dropedModelSecond = this.droppedCards.get(this.droppedCards.size() - 2);
            IskambilModel dropedModelFirst = this.droppedCards.get(this.droppedCards.size() - 1);
            if (isSameNumber(dropedModelFirst, dropedModelSecond) || isJack(dropedModelFirst)) {

                // A pisti needs a pile of exactly two cards, the one lying and the one played,
                // with matching numbers. For example, a 7 on a lone 7 counts. A jack on a lone
                // card of a different number fails the number test and becomes an ordinary
                // capture.
                if (dropedModelSecond.number == iskambilView.getIskambilModel().number && this.droppedCards.size() == 2) {

                    // Only seat 0's side, whose cards are drawn by addMyFourIskambilView, gets the
                    // sound, the saved pisti statistics, the achievements and the streak bonuses.
                    if (turn == 0 || turn == 2) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.playPistiSound();
                            }
                        }, BasePistiGame.HANDLER_LONG_DELAY / 2);

                        //data save
                        PistiApplication.appData.allPointsPistiArray = AppData.addCardToAllPointsPisti(dropedModelFirst, PistiApplication.appData.allPointsPistiArray);
                        PistiApplication.appData.allCardsPistiArray = AppData.addCardToAllCardsPisti(dropedModelFirst, PistiApplication.appData.allCardsPistiArray);
                        AppData.saveAppData(context);
                        //achievement pisti
                        dropCount++;
                        activity.unlockAchievement(activity.getString(R.string.welcome_pisti_id), 2);
                        if (AppData.checkAllCardsPisti(PistiApplication.appData.allCardsPistiArray)) {
                            activity.unlockAchievement(activity.getString(R.string.all_cards_pisti_id), 1000);
                        }

                        if (AppData.checkAllPointsPisti(PistiApplication.appData.allPointsPistiArray)) {
                            activity.unlockAchievement(activity.getString(R.string.all_points_pisti_id), 100);
                        }

                        int bonusPoint = 0;
                        if (dropCount == 2) {
                            activity.unlockAchievement(activity.getString(R.string.double_pisti_id));
                            bonusPoint = 6;
                        } else if (dropCount == 3) {
                            activity.unlockAchievement(activity.getString(R.string.trible_pisti_id));
                            bonusPoint = 30;
                        }
                        if (dropedModelFirst.number == IskambilModel.JOKER) {
                            bonusPoint = bonusPoint + 8;
                            activity.unlockAchievement(activity.getString(R.string.vale_pisti_id));
                            updatePoint(turn, IskambilModel.PISTI_JOKER_POINT);
                        } else {
                            updatePoint(turn, IskambilModel.PISTI_POINT);
                        }

                        if (bonusPoint > 0) {
                            activity.addPlayerPoint(bonusPoint);
                        }

                    } else {
                        // An opposing pisti ends seat 0's side's streak and scores the same pisti
                        // points for the opposing side.
                        dropCount = 0;
                        if (dropedModelFirst.number == IskambilModel.JOKER) {
                            updatePoint(turn, IskambilModel.PISTI_JOKER_POINT);
                        } else {
                            updatePoint(turn, IskambilModel.PISTI_POINT);
                        }
                    }
                    // playerIndex is the last capturer; checkGameFinished gives it the pile left
                    // at hand end.
                    this.playerIndex = turn;
                    // When the matched card is the 2 of clubs, the pile's calculateDroppedPoints
                    // is not added on top of the pisti points.
                    if (!(dropedModelFirst.number == 2 && dropedModelFirst.type == IskambilModel.CLUB)) {
                        int deckPoint = calculateDroppedPoints();
                        updatePoint(turn, deckPoint);
                    }
                } else {
                    // Ordinary capture: it ends the pisti streak, scores the pile for the
                    // capturing side and records the capturer. For seat 0, a pile of more than 20
                    // cards also unlocks an achievement and adds 1 point. The size is checked
                    // here, before findWillRemoveCards clears the pile.
                    dropCount = 0;
                    int deckPoint = calculateDroppedPoints();
                    this.playerIndex = turn;
                    if (turn == 0) {
                        updatePoint(turn, deckPoint);
                        if (droppedCards.size() > 20) {
                            activity.unlockAchievement(activity.getString(R.string.deste_20_id));
                            activity.addPlayerPoint(1);
                        }
                    } else {
                        updatePoint(turn, deckPoint);
                    }
                    // firstRound is cleared on the first ordinary capture, whoever makes it, so
                    // the dialog can appear at most once per hand. The pending flag is set
                    // straight away, not inside the delayed task, so the move task below already
                    // sees it.
                    if (firstRound) {
                        firstRound = false;
                        if (playerIndex == 0 || playerIndex == 2) {
                            isReverseCardDialogShown = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        new ReverseCardDialog(context, handCards, onReverseCardDialogClickedListener,
                                                activity.gameWidth, activity.gameHeight).show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }, BasePistiGame.HANDLER_DELAY);
                        }
                    }
                }

                // The turn is set to -1 while the pile is removed. The delayed task then restores
                // the capturing seat before startNewMove passes play on to the next seat.
                findWillRemoveCards(turn);
                setTurn(-1);

                if (isReverseCardDialogShown) {
                    delayMillis = 600;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setTurn(turn);
                        if (!isReverseCardDialogShown) {
                            startNewMove(turn);
                        }
                    }
                }, delayMillis);
            } else {
                startNewMove(turn);
            }
        } else {
            startNewMove(turn);
        }
    }

    /**
     * Seat across the table: 1 gives 3, 3 gives 1, 2 gives 0.
     */
    public int getPartner(int turn) {
        return (turn + 2) % 4;
    }

    @Override
    public int getPreviousTurn(int turn) {
        // Subtracts one seat without going negative: 0 gives 3, 2 gives 1.
        return (turn + 3) % 4;
    }

    @Override
    public int getTurn() {
        return turn;
    }

    /**
     * The leading seat rotates with handCount; handCount 5, for example, makes seat 1 lead. turn
     * and playerIndex are set before the base call and set again in the delayed task.
     * addFirstFourIskambilView runs right after the task is posted, so the table cards appear
     * before the hands are drawn. When a computer seat leads, it plays after a further 2 ×
     * HANDLER_DELAY.
     */
    @Override
    public void initalizeGame(final int playerCount) {
        final int firstTurn = handCount % playerCount;
        turn = firstTurn;
        playerIndex = firstTurn;
        super.initalizeGame(playerCount);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                turn = firstTurn;
                playerIndex = turn;
                players.get(0).addMyFourIskambilView(1);
                players.get(1).addAgainstFourIskambilView();
                players.get(2).addAgainstFourIskambilView();
                players.get(3).addAgainstFourIskambilView();

                if (turn != 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            players.get(turn).playAganistCard(allDroppedCards);
                        }
                    }, BasePistiGame.HANDLER_DELAY * 2);
                }

                // The preference flag is set before the toast is shown, so the tip appears only
                // once per install.
                if (!ProfileInfoSharedPreferences.isGameLevelTipsShown(context)) {
                    ProfileInfoSharedPreferences.setIsGameLevelTipsShown(context, true);
                    BaseGameActivity.showToast(context, "Oyun zorluğunu ayarlardan değiştirebilirsiniz!", 2);
                }

            }
        }, BasePistiGame.HANDLER_DELAY);
        addFirstFourIskambilView();
    }

    /**
     * Reuses the existing list when there is one, and always ends with four Player objects indexed
     * 0 to 3 in seat order.
     */
    @Override
    public void initializePlayers() {
        if (players == null) {
            players = new ArrayList<Player>();
        } else {
            players.clear();
        }
        players.add(new Player(context, this, 0));
        players.add(new Player(context, this, 1));
        players.add(new Player(context, this, 2));
        players.add(new Player(context, this, 3));
    }

    /**
     * Advances from the stored turn, wrapping 3 to 0.
     */
    @Override
    public void nextTurn() {
        this.turn = (this.turn + 1) % 4;
    }

    /**
     * Resets only per-hand state. The side totals (ownTotalPoint and the others) are not touched,
     * so they carry across hands until onRepeatGameListener zeroes them. Clearing the
     * need-initialise flag cancels any deal deferred by the ad listeners.
     */
    @Override
    public void resetObjects() {

        setNeedInitializeGame(false);
        this.remainingCardCount = TOTAL_CARD_COUNT;
        jackDroppedCount = 0;
        firstRound = true;
        droppedCards.clear();
        allDroppedCards.clear();
        handCards.clear();
        for (int i = 0; i < players.size(); i++) {
            updatePoint(i, 0);
        }
    }

    /**
     * Also takes -1, which dropTheCard uses while a pile is being removed.
     */
    public void setTurn(int turn) {
        this.turn = turn;
    }

    /**
     * checkGameFinished has side effects at hand end, such as scoring and showing the dialog, so
     * it runs once per move, before anything else here. A seat with no enabled cards is refilled
     * with four new ones. The turn then passes to the seat after the given one, and the arrow and
     * indicators follow it.
     */
    @Override
    public void startNewMove(int turn) {
        super.startNewMove(turn);

        if (!checkGameFinished()) {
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
            nextTurn(turn);
            final int currentTurn = getTurn();
            this.arrowsLayout.nextArrow(getTurn());
            activity.setTurnIndicators(currentTurn);
            // currentTurn is captured as a final value, so a later change to turn does not alter
            // which computer seat plays. The task returns without playing if every hand and every
            // seat is empty by the time it runs.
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
    }

    /**
     * Counts from the given seat, not the stored one, because the stored turn may be -1 during a
     * capture; 3 gives 0.
     */
    @Override
    public void nextTurn(int turn) {
        this.turn = (turn + 1) % 4;
    }

    /**
     * The hand ends when seat 0 has no enabled cards and isAllPlayersEmpty holds. The leftover
     * pile then goes to the last capturer, CARD_COUNT_POINT goes to the side with most cards, and
     * the side points join the match totals. While both totals are below totalFinishPoint, a hand
     * dialog opens; otherwise the match result is settled and a game dialog opens. Both paths
     * return true, which stops startNewMove.
     */
    private boolean checkGameFinished() {
        if (getEnableCardsCount() == 0 && isAllPlayersEmpty()) {

            if (handCount % adHandCount == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("ads", "ads");
                FirebaseAnalytics.getInstance(activity).logEvent("ad_load_hand_finished", bundle);
            }

            // The MREC ad is taken only if it is loaded. Any exception leaves it null, and the
            // dialog is then built without it.
            MaxAdView mrec = null;
            try {
                if (activity.isMRECAdLoaded) {
                    mrec = activity.getMaxMRECAd();
                }
            } catch (Exception ex) {
            }

            // The leftover pile is scored before findWillRemoveCards, which clears droppedCards.
            int deckPoint = calculateDroppedPoints();
            updatePoint(this.playerIndex, deckPoint);

            findWillRemoveCards(this.playerIndex);
            // Read after the leftover pile is credited. A zero means seat 1's side has no
            // collected cards, which gives the all-cards bonus below.
            int firstAgainstCardCount = players.get(1).getCollectedCardCount();

            // The points for most cards go to the team found by getTurnWhoMaxCardCount.
            updatePoint(getTurnWhoMaxCardCount(), IskambilModel.CARD_COUNT_POINT);

            // Only seats 0 and 1 are read, since updatePoint gives partners equal points. If seat
            // 0 shows 42, for example, the own total rises by 42, not 84.
            int ownPoint = players.get(0).getCompPoint();
            int againstFirstPoint = players.get(1).getCompPoint();

            this.ownTotalPoint += ownPoint;
            this.activity.setTotalPoint(0, this.ownTotalPoint);
            this.activity.setTotalPoint(2, this.ownTotalPoint);

            this.firstAgainstTotalPoint += againstFirstPoint;
            this.activity.setTotalPoint(1, this.firstAgainstTotalPoint);
            this.activity.setTotalPoint(3, this.firstAgainstTotalPoint);

            // isPaused is set only after the first hand, and only when the stored rewarded-rate
            // and launch-count conditions hold. The next-hand and repeat listeners read it and
            // clear it.
            if (handCount == 1 && !ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context) && ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context) > 6) {
                isPaused = true;
            }

            // With a finish point of 101, for example, totals of 80 and 95 keep the match going.
            if (totalFinishPoint > this.ownTotalPoint && totalFinishPoint > this.firstAgainstTotalPoint) {
                // the hand is over but neither side reached the finish point yet
                int bonusPoint = 0;
                // 3 bonus points if the opposing total is still zero, plus 5 if seat 1's side
                // collected nothing; both together give 8.
                if (this.firstAgainstTotalPoint == 0) {
                    activity.unlockAchievement(activity.getString(R.string.all_points_in_id));
                    bonusPoint = 3;
                }
                if (firstAgainstCardCount == 0) {
                    bonusPoint = bonusPoint + 5;
                    activity.unlockAchievement(activity.getString(R.string.all_cards_in_id));
                }
                if (bonusPoint > 0) {
                    activity.addPlayerPoint(bonusPoint);
                }
                createOrders();
                // The dialog is built now and shown 750 ms later. If the window token is gone by
                // then, BadTokenException is caught, and the dialog is not shown.
                final RankingDialog rankingDialog = new RankingDialog(context, ESLI_MODE, RankingDialog.FINISH_HAND_TYPE, this.pendingDrops, this.onRepeatGameListener, this.onNextHandGameListener, this.onQuitGameListener, activity.gameWidth, activity.gameHeight, mrec);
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

                        } catch (WindowManager.BadTokenException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 750);

                return true;
            }

            // The match is over. A tie matches neither branch, so no event is logged and the win
            // streak stays as it is.
            gameResumed = false;
            if (this.ownTotalPoint > firstAgainstTotalPoint) {
                activity.incrementPlayerEvent(activity.getString(R.string.won_event));
                // A win earns a base of 5 points: doubled on NORMAL_LEVEL, kept on EASY, tripled
                // on any other level. A hard win is therefore 15.
                int point = 5;

                if (level == NORMAL_LEVEL) {
                    point = point * 2;
                } else if (level == EASY) {
                    point = point * 1;
                } else {
                    point = point * 3;
                }

                if (this.firstAgainstTotalPoint == 0) {
                    activity.unlockAchievement(activity.getString(R.string.rakibi_sil_id), 50);
                }

                Calendar calendar = Calendar.getInstance();
                // Day numbers (AppData.dayNumber), as in the other modes. A win the next day
                // appends; a win on the same day keeps the list; any other day restarts it. For
                // example, [3,4] plus a win on day 5 gives [3,4,5].
                int day = AppData.dayNumber(calendar);
                ArrayList<Integer> wonDates = PistiApplication.appData.wonDates;
                if (wonDates.size() > 0) {
                    if (day == (wonDates.get(wonDates.size() - 1) + 1)) {
                        wonDates.add(day);
                        // Seven consecutive winning days unlock the achievement and empty the
                        // list, so the count starts again.
                        if (wonDates.size() == 7) {
                            wonDates.clear();
                            activity.unlockAchievement(activity.getString(R.string.hastasıyız_dede_id), 100);
                        }
                    } else if (day != wonDates.get(wonDates.size() - 1)) {
                        wonDates.clear();
                        wonDates.add(day);
                    }
                } else {
                    wonDates.add(day);
                }
                PistiApplication.appData.wonDates = wonDates;
                AppData.saveAppData(context);
                // The streak is read from preferences, raised by one for this win and saved back;
                // a loss sets it to 0. The third win adds 15, so a third hard win gives 15 + 15 =
                // 30. The fifth adds 40 and the tenth adds 100.
                int strikeCount = (ProfileInfoSharedPreferences.getStrikeCount(context)) + 1;
                int strikeBonus = 0;
                if (strikeCount == 3) {
                    strikeBonus = 15;
                    activity.unlockAchievement(activity.getString(R.string.strike_3_id));
                } else if (strikeCount == 5) {
                    strikeBonus = 40;
                    activity.unlockAchievement(activity.getString(R.string.strike_5_id));
                } else if (strikeCount == 10) {
                    strikeBonus = 100;
                    activity.unlockAchievement(activity.getString(R.string.strike_10_id));
                    // the streak starts over after ten wins
                    strikeCount = 0;
                }
                ProfileInfoSharedPreferences.setStrikeCount(context, strikeCount);

                point = point + strikeBonus;

                if (point > 0) {
                    activity.addPlayerPoint(point);
                }
            } else if (firstAgainstTotalPoint > this.ownTotalPoint) {
                activity.incrementPlayerEvent(activity.getString(R.string.lost_event));
                ProfileInfoSharedPreferences.setStrikeCount(context, 0);
            }
            // The final ranking is built the same way as at hand end, but as FINISH_GAME_TYPE, and
            // is also shown after 750 ms.
            activity.revealBonusAchievements();
            createOrders();
            final RankingDialog rankingDialog = new RankingDialog(context, ESLI_MODE, RankingDialog.FINISH_GAME_TYPE, this.pendingDrops, this.onRepeatGameListener, this.onNextHandGameListener, this.onQuitGameListener, activity.gameWidth, activity.gameHeight, mrec);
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

                    } catch (WindowManager.BadTokenException ex) {
                        ex.printStackTrace();
                    }
                }
            }, 750);

            return true;
        }
        return false;
    }
}
