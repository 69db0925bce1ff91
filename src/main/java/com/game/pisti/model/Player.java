/*
 * Holds the cards dealt to one seat of a Pisti game and moves them onto the game's shared cards
 * layout as IskambilView views, at most four per call. Each deal also lowers the game's remaining
 * card count and pushes it to PistiActivity. An opponent deal also copies each card into
 * lastFourCards. playAganistCard later picks from that list with selectBestOne. It plays a card
 * matching the top dropped card, then a joker, and otherwise ranks cards by how often their number
 * was already dropped, weighted by game level and chance. Collected card counts and compPoint are
 * plain totals kept for callers.
 */
package com.game.pisti.model;

import android.content.Context;
import android.widget.FrameLayout;

import com.game.pisti.PistiActivity;
import com.game.pisti.base.BasePistiGame;
import com.game.pisti.components.IskambilView;
import com.game.pisti.esli.EsliPistiGame;

import java.util.ArrayList;
import java.util.Random;

public class Player {

    private BasePistiGame basePistiGame;
    private ArrayList<IskambilModel> cards = new ArrayList<>();
    /**
     * Filled only by addAgainstFourIskambilView, and shrunk as playAganistCard plays cards.
     */
    private ArrayList<IskambilModel> lastFourCards = new ArrayList<>();
    private int turn;
    private int compPoint = 0;
    private int collectedCardCount = 0;

    private FrameLayout cardsLayout;

    private Context context;

    public int getCollectedCardCount() {
        return collectedCardCount;
    }

    public void setCollectedCardCount(int collectedCardCount) {
        this.collectedCardCount = collectedCardCount;
    }

    public void addCollectedCardCount(int collectedCount) {
        collectedCardCount += collectedCount;
    }

    public int getTurn() {
        return turn;
    }

    public void addCard(IskambilModel cardModel) {
        cards.add(cardModel);
    }

    public int getCompPoint() {
        return compPoint;
    }

    public void setCompPoint(int point) {
        compPoint = point;
    }

    public ArrayList<IskambilModel> getCards() {
        return cards;
    }

    public ArrayList<IskambilModel> getLastFourCards() {
        return lastFourCards;
    }

    public void addCompPoint(int point) {
        compPoint += point;
    }

    public Player(Context context, BasePistiGame basePistiGame, int turnPosition) {
        this.basePistiGame = basePistiGame;
        this.turn = turnPosition;
        this.context = context;
        // The layout is fetched once, so every view this player adds goes into that same
        // container.
        cardsLayout = this.basePistiGame.getCardsLayout();
    }

    /**
     * Counts the dropped cards that share this card's number, so dropped 5, 7, 5 and a card 5
     * gives 2.
     */
    private static int getIskambilCardPriorty(IskambilModel cardModel, ArrayList<IskambilModel> droppedCards) {
        int point = 0;
        for (int i = 0; i < droppedCards.size(); i++) {
            if (cardModel.number == droppedCards.get(i).number)
                point++;
        }
        return point;
    }

    private static int getMaxNumberIndex(final Context context, final BasePistiGame basePistiGame,
                                                int turnCount,final ArrayList<IskambilModel> iskambilModels) {
        // An empty list gives 0, and callers guard against indexing it.
        if(iskambilModels.size() == 0)
            return 0;
        // Strict comparisons keep the earliest index on ties. A priority of -1 never becomes the
        // minimum, and if every card is -1, both indices stay 0.
        int maxPiority = -1;
        int maxPiorityIndex = 0;
        int minPiority = 100;
        int minPiorityIndex = 0;
        for (int i = 0; i < iskambilModels.size(); i++) {
            if (iskambilModels.get(i).priority > maxPiority) {
                maxPiority = iskambilModels.get(i).priority;
                maxPiorityIndex = i;
            }
            if (iskambilModels.get(i).priority < minPiority && iskambilModels.get(i).priority > -1) {
                minPiority = iskambilModels.get(i).priority;
                minPiorityIndex = i;
            }
        }

        // In EsliPistiGame, the seat whose turn is 2 always plays the card with the highest
        // priority.
        if (basePistiGame instanceof EsliPistiGame && turnCount == 2) {
            return maxPiorityIndex;
        }

        // EASY plays the lowest-priority card unless it is a joker, in which case it plays the
        // highest. NORMAL plays the highest on one draw in four and otherwise makes the EASY
        // choice.
        if (basePistiGame.level == BasePistiGame.EASY) {
            if (iskambilModels.get(minPiorityIndex).number == IskambilModel.JOKER) {
                return maxPiorityIndex;
            } else {
                return minPiorityIndex;
            }
        } else if (basePistiGame.level == BasePistiGame.NORMAL_LEVEL) {
            int r = getRandomInt(0, 4);
            if(r == 0){
                return maxPiorityIndex;
            }
            if(iskambilModels.get(minPiorityIndex).number == IskambilModel.JOKER){
                return maxPiorityIndex;
            }else {
                return minPiorityIndex;
            }
        } else if (basePistiGame.level == BasePistiGame.HARD) {
            int r = getRandomInt(0, 4);
            if (r == 0) {
                if(iskambilModels.get(minPiorityIndex).number == IskambilModel.JOKER){
                    return maxPiorityIndex;
                }else {
                    return minPiorityIndex;
                }
            } else {
                return maxPiorityIndex;
            }
        } else {
            int r = getRandomInt(0, 4);
            if (r == 0) {
                if(iskambilModels.get(minPiorityIndex).number == IskambilModel.JOKER){
                    return maxPiorityIndex;
                }else {
                    return minPiorityIndex;
                }
            } else {
                return maxPiorityIndex;
            }
        }
    }

    private static int getRandomInt(int min, int max) {
        Random r = new Random();
        // Returns a value from min to max-1, so (0, 4) gives 0 to 3, and max must exceed min or
        // nextInt throws.
        return r.nextInt(max-min) +min;

    }

    /**
     * The top card comes from the game's dropped cards, while priorities count the droppedCards
     * argument. A card matching the top card returns at once, and otherwise the last joker in the
     * list is chosen.
     */
    private int selectBestOne(Context context, ArrayList<IskambilModel> lastFourCards, ArrayList<IskambilModel> droppedCards) {
        if (basePistiGame.getDroppedCards().size() > 0) {
            IskambilModel dc = basePistiGame.getDroppedCards().get(basePistiGame.getDroppedCards().size() - 1);
            int jokerNumberIndex = -1;
            for (int i = 0; i < lastFourCards.size(); i++) {
                if (lastFourCards.get(i).number == dc.number)
                    return i;
                else if (lastFourCards.get(i).number == IskambilModel.JOKER) {
                    jokerNumberIndex = i;
                }
            }
            if (jokerNumberIndex != -1) {
                return jokerNumberIndex;
            } else {
                for (int z = 0; z < lastFourCards.size(); z++) {
                    // Priorities are stored on the shared card objects, overwriting earlier
                    // values.
                    lastFourCards.get(z).priority = getIskambilCardPriorty(lastFourCards.get(z), droppedCards);
                }
                return getMaxNumberIndex(context, basePistiGame,
                        turn, lastFourCards);
            }
        } else {
            for (int i = 0; i < lastFourCards.size(); i++) {
                // With an empty table, jokers get -1, so they are never the minimum and win the
                // maximum only if every card is -1.
                lastFourCards.get(i).priority = getIskambilCardPriorty(lastFourCards.get(i), droppedCards);
                if(lastFourCards.get(i).number == IskambilModel.JOKER){
                    lastFourCards.get(i).priority = -1;
                }
            }
            return getMaxNumberIndex(context, basePistiGame,
                    turn, lastFourCards);
        }

    }

    /**
     * The count drops by statusCode times four when cards remain, so statusCode 2 with 40
     * remaining gives 32. Cards are taken from the front, and the child count sets each view's
     * order.
     */
    public void addMyFourIskambilView(int statusCode) {
        int count = 4;
        if(cards.size() != 0){
            int remainingCount = basePistiGame.getRemainingCardCount() - (statusCode * 4);
            basePistiGame.setRemainingCardCount(remainingCount);
            ((PistiActivity)context).setRemaningCardCount(remainingCount);
        }
        if(cards.size() < 4)
            count = cards.size();

        for(int i = 0; i < count; i++) {
            IskambilView iskambilView = new IskambilView(context,
                    basePistiGame,
                    cards.get(0),
                    cardsLayout.getChildCount(),
                    i,
                    IskambilView.MY_CARD, 0);
            cardsLayout.addView(iskambilView);
            cards.remove(0);
        }
    }

    /**
     * The remaining count drops by four whenever cards remain, even if fewer than four are dealt.
     */
    public void addAgainstFourIskambilView() {
        int count = 4;
        if(cards.size() != 0){
            int remainingCount = basePistiGame.getRemainingCardCount() - 4;
            basePistiGame.setRemainingCardCount(remainingCount);
            ((PistiActivity)context).setRemaningCardCount(remainingCount);
        }
        if(cards.size() < 4)
            count = cards.size();
        for(int i = 0; i < count; i++) {
            IskambilView iskambilView = new IskambilView(context,
                    basePistiGame,
                    cards.get(0),
                    cardsLayout.getChildCount(),
                    i,
                    IskambilView.AGANIST_PLAYER_CARD, turn);
            cardsLayout.addView(iskambilView);
            lastFourCards.add(cards.get(0));
            cards.remove(0);
        }
    }

    public void playAganistCard(ArrayList<IskambilModel> droppedCards) {
        int index = selectBestOne(context, lastFourCards, droppedCards);
        if (index != -1) {
            // This guard keeps get(index) off an empty list. A card stays in lastFourCards when
            // the game has no view for it.
            if(lastFourCards.size() > 0) {
                IskambilView iskambilView = basePistiGame.getIskambilView(lastFourCards.get(index));
                if(iskambilView != null){
                    iskambilView.animateAgainstPlayerCard();
                    lastFourCards.remove(index);
                }
            }
        }
    }
}
