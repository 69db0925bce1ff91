package com.game.pisti;

/**
 * Score ranges of the twelve levels. Each row is {start, end}, both inclusive, and row i is level
 * i + 1. The rows follow each other without gaps from 0 up to 1000069.
 */
public class ScoreConstants {

    public static final int[][] levelPoints = {
            {0, 69},
            {70, 169},
            {170, 369},
            {370, 769},
            {770, 1569},
            {1570, 3069},
            {3070, 6069},
            {6070, 12069},
            {12070, 25069},
            {25070, 50069},
            {50070, 100069},
            {100070, 1000069}
    };
}
