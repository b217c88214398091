/*
 * Holds one player's win, loss and draw counts, and a win rate that leaves draws out.
 */
package net.daldalix.reversi;

/** 対戦成績 */
public class GameResult {
    /** ユーザー名 */
    public String name = "";

    /** 勝ち */
    public int win = 0;

    /** 負け */
    public int lose = 0;

    /** 引き分け */
    public int draw = 0;

    /* コンストラクタ */
    public GameResult() {}

    /* 勝率の算出 */
    public float getRate() {
        if (win + lose == 0) return 0.0f;

        // Example: 3 wins, 1 loss and 5 draws give 0.75.
        return (float) win / (float) (win + lose);
    }
}
