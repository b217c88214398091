package net.daldalix.reversi;

/**
 * 盤面の座標変換
 *
 * 升目は x + y * 8 (x:列 a～h, y:行 1～8)、色は 1:黒 2:白
 */
public class RevBoard {

    public static int getIndexToX(int nPos) {
        return nPos % 8;
    }

    public static int getIndexToY(int nPos) {
        return nPos / 8;
    }

    public static int getXYToIndex(int nX, int nY) {
        return nX + nY * 8;
    }

    /** 相手の色 */
    public static int getRevColor(int nColor) {
        return (nColor == 1) ? 2 : 1;
    }

    /** 盤面表記の升目名 (例: f5) */
    public static String getIndexToString(int nPos) {
        return String.valueOf((char) ('a' + getIndexToX(nPos))) + (char) ('1' + getIndexToY(nPos));
    }
}
