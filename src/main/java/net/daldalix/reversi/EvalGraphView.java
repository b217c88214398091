/*
 * Draws a reversi game's evaluation history as a graph of value against move number and lets
 * touches on it move the game to the matching position. setRevGame must be called first; until
 * then onDraw paints only the background and frame. onDraw reads each move up to m_nLast whose
 * evaluation is marked valid, takes the value stored for the square actually played, scales the
 * vertical axis to ±30, ±45 or ±60, and draws a line, coloured dots and markers for the last and
 * current move. The graph bounds computed in onDraw are kept in fields and reused by onTouchEvent
 * to turn an x position back into a move index.
 */
package net.daldalix.reversi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 評価値表示クラス */
public class EvalGraphView extends View {
    private static final String LOG_TAG = "Rev#EvalGraphView";

    /** 評価値履歴表示の左座標 */
    private float GRAPH_LEFT = 0f;

    /** 評価値履歴表示の上座標 */
    private float GRAPH_TOP = 0f;

    /** 評価値履歴表示の右座標 */
    private float GRAPH_RIGHT = 0f;

    /** 評価値履歴表示の下座標 */
    private float GRAPH_BOTTOM = 0f;

    /** 評価値履歴表示の中央座標 */
    private float GRAPH_CENTER = 0f;

    /** マックス手数 60 */
    private final int TESU_MAX = 60;

    /** RevGameの参照 */
    private RevGame revGame = null;

    /** MainActivityの参照 */
    private MainActivity mainActivity = null;

    /**
     * The two-argument constructor is the one layout inflation uses when this view is declared in
     * XML.
     */
    public EvalGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * RevGameの参照設定
     * @param game ゲーム棋譜
     * @param activity MainActivity
     */
    public void setRevGame(RevGame game, MainActivity activity) {
        // Both references are used by onDraw and onTouchEvent; the activity supplies label strings
        // and the board redraw after a touch.
        revGame = game;
        mainActivity = activity;
    }

    /** 再描画 */
    public void redraw() {
        // invalidate only schedules onDraw, so the actual drawing happens later on the UI thread.
        invalidate(); // onDrawを呼び出す
    }

    /** 大きさの指定（パラメータがAT_MOSTで来る場合の対応） */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, so under AT_MOST the view takes all the space
        // it is offered instead of wrapping content.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * 評価履歴の描画ルーチン<br>
     * @param canvas キャンバス
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // 画面の大きさ取得
        int VIEW_WIDTH = getWidth();
        int VIEW_HEIGHT = getHeight();

        // 拡大率を補正
        float density = getContext().getResources().getDisplayMetrics().density;
        Logger.d(LOG_TAG, "onDraw() width:" + VIEW_WIDTH + " height:" + VIEW_HEIGHT + " density:" + density);

        float lineX;

        // 背景色を ベージュ にする
        setBackgroundColor(0xFFFFF8E8);

        // Paintオブジェクト
        Paint paint = new Paint(); // ペイントオブジェクト確保
        paint.setAntiAlias(true);

        // 枠で囲う 色を 0xFFC08030 に
        paint.setColor(0xFFC08030);

        // 現在色で枠を描画
        paint.setStyle(Paint.Style.STROKE);
        // The outer frame is drawn before the null check, so it appears even with no game set.
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(3, 3, VIEW_WIDTH - 3, VIEW_HEIGHT - 3, paint);

        // NULLチェック
        if (revGame == null) return;

        // 座標確定
        GRAPH_LEFT = 6 * density;
        // Example with density 2 and a 400 × 300 view: left 12, right 388, top 12, bottom 288,
        // center 150.
        GRAPH_TOP = 6 * density;
        GRAPH_RIGHT = VIEW_WIDTH - (6 * density);
        GRAPH_BOTTOM = VIEW_HEIGHT - (6 * density);
        GRAPH_CENTER = ((GRAPH_BOTTOM - GRAPH_TOP) / 2) + GRAPH_TOP;

        // 評価値の上限を検出（グラフの拡大率）
        int Y_MAX = 0;
        // Finds the largest absolute evaluation, skipping entries at or below -99999990, then
        // rounds the scale up to 30, 45 or 60. For example, a maximum of 38 gives 45, and anything
        // over 45 gives 60, with larger values clamped when plotted.
        for (int nTesu = 0; nTesu <= revGame.m_nLast; ++nTesu) {
            // 読み込み済みの評価値のみ対象とする
            if (revGame.m_recEvalTableValid[nTesu]) {
                // 着手点取得
                int nPut = revGame.m_pRecord[nTesu];

                // 評価値取得
                int nPutEval = revGame.m_recEvalTable[nTesu][nPut];

                // 評価値算出範囲内のみ対象
                if (nPutEval > -99999990) {
                    // 絶対値化
                    if (nPutEval < 0) nPutEval = -nPutEval;

                    // 最大値更新
                    if (Y_MAX < nPutEval) Y_MAX = nPutEval;
                }
            }
        }

        // 評価値の上限 を 最大値より上 の範囲内にする
        if (Y_MAX > 45) Y_MAX = 60;
        else if (Y_MAX > 30) Y_MAX = 45;
        else Y_MAX = 30;

        // ログ
        Logger.d(LOG_TAG, "Y_MAX:" + Y_MAX);

        // 現在色で平行線を描画（直線）
        paint.setStrokeWidth(0);
        // Y_GAP is negative because the top lies above the center, so negative nDiv draws lines
        // above the center and positive nDiv draws them below.
        float Y_GAP = (GRAPH_TOP - GRAPH_CENTER) / 3f;
        for (int nDiv = -(3); nDiv <= (3); ++nDiv) {
            // 中央線描画はパス
            if (nDiv == 0) continue;

            // 現在色で ｘの平行線を描画（直線）
            float Y = GRAPH_CENTER - (nDiv * Y_GAP);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF777777);
            canvas.drawLine(GRAPH_LEFT, Y, GRAPH_RIGHT, Y, paint);

            // ｙ軸テキスト
            paint.setTextSize(12 * density);
            paint.setColor(0xFF000000);
            paint.setStyle(Paint.Style.FILL);
            // The integer step Y_MAX/3 is 10, 15 or 20; with Y_MAX 45 the labels read 45, 30, 15
            // above the center and -15, -30, -45 below.
            String txt = String.format("%d", -(Y_MAX / 3) * nDiv);

            // 負の数の時のみY位置を調整する
            int adj_y = 12;
            // Labels on lines below the center (nDiv > 0) sit 2 dp above their line, and labels
            // above the center sit 12 dp below theirs, so every label stays between grid lines.
            if (nDiv >= 0) adj_y = -2;

            canvas.drawText(txt, GRAPH_LEFT + 4 * density, Y + (adj_y * density), paint);
        }

        // X軸の表示
        float X_GAP = (GRAPH_RIGHT - GRAPH_LEFT) / (TESU_MAX / 10);
        paint.setStrokeWidth(0);
        // Vertical lines are drawn at moves 10 through 60; the last one falls on the right edge.
        for (int nDiv = 1; nDiv <= (TESU_MAX / 10); ++nDiv) {
            float posX = GRAPH_LEFT + (nDiv * X_GAP);

            // 現在色で平行線を描画（直線）
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF777777);
            canvas.drawLine(posX, GRAPH_TOP, posX, GRAPH_BOTTOM, paint);

            // ｘ軸テキスト
            paint.setTextSize(12 * density);
            paint.setColor(0xFF000000);
            paint.setStyle(Paint.Style.FILL);
            String txt = String.format("%d", nDiv * 10);
            int adj_x = 16;
            // Each label is shifted 16 dp left of its line so that it sits inside the column, just
            // under the center line.
            canvas.drawText(txt, posX - (adj_x * density), GRAPH_CENTER + (14 * density), paint);
        }

        // 外枠の囲む線表示
        paint.setStrokeWidth(1.0f * density);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        // グラフの中央線
        canvas.drawLine(GRAPH_LEFT, GRAPH_CENTER, GRAPH_RIGHT, GRAPH_CENTER, paint);
        // グラフの外枠
        canvas.drawRect(GRAPH_LEFT, GRAPH_TOP,  GRAPH_RIGHT, GRAPH_BOTTOM, paint);

        // 黒有利/白有利のテキスト
        paint.setStrokeWidth(0);
        paint.setTextSize(12 * density);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.FILL);
        // This needs mainActivity, so the labels rely on setRevGame having passed both references.
        String txtBlack = mainActivity.getString(R.string.cmn_str_black) +
                mainActivity.getString(R.string.cmn_str_superiority);
        canvas.drawText(txtBlack, GRAPH_LEFT + (32 * density), GRAPH_TOP + (13 * density), paint);
        String txtWhite = mainActivity.getString(R.string.cmn_str_white) +
                mainActivity.getString(R.string.cmn_str_superiority);
        canvas.drawText(txtWhite, GRAPH_LEFT + (32 * density), GRAPH_BOTTOM - (3 * density), paint);

        // 最終手数の線表示
        paint.setColor(0xFFFF00FF);
        paint.setStrokeWidth(1.0f * density);
        paint.setStyle(Paint.Style.STROKE);
        // A dot for move index n sits at n/60 of the width, so this marker at m_nLast + 1 lies one
        // step right of the last dot; for example, m_nLast 19 puts it at 20/60, one third of the
        // way across.
        lineX = GRAPH_LEFT + ( (revGame.m_nLast + 1) / (float) TESU_MAX ) * (GRAPH_RIGHT - GRAPH_LEFT);
        canvas.drawLine(lineX , GRAPH_TOP, lineX, GRAPH_BOTTOM, paint);

        // 評価値のグラフ描画
        Path path = new Path(); // パス作成
        // The first plotted point starts the path and later ones extend it, so moves without a
        // valid value are bridged by a straight segment.
        boolean bNoLine = true; // 線を描画するか否か
        for (int nTesu = 0; nTesu <= revGame.m_nLast; ++nTesu) {
            // 読み込み済みの評価値のみ対象とする
            if (revGame.m_recEvalTableValid[nTesu]) {
                // 着手点取得
                int nPut = revGame.m_pRecord[nTesu];

                // 評価値取得
                int nPutEval = revGame.m_recEvalTable[nTesu][nPut];

                // 評価値算出範囲内のみ対象
                if (nPutEval > -99999990) {
                    // 評価値補正
                    int nEval = nPutEval;
                    // Clamping keeps out-of-scale values on the frame edge; with Y_MAX 60 a value
                    // of 70 is drawn at the top.
                    if (nEval < -Y_MAX) nEval = -Y_MAX;
                    if (nEval > Y_MAX) nEval = Y_MAX;

                    // 点の計算
                    float posX = GRAPH_LEFT + (nTesu / (float) TESU_MAX) * (GRAPH_RIGHT - GRAPH_LEFT);
                    // Example: center 150, top 12, Y_MAX 30 and value 15 give 150 - 0.5 × 138 =
                    // 81.
                    float posY = GRAPH_CENTER - ((float) nEval / (float) Y_MAX) * (GRAPH_CENTER
                            - GRAPH_TOP);

                    // 点を結ぶ線の追加
                    if (bNoLine) {
                        path.moveTo(posX, posY);
                        bNoLine = false;
                    } else {
                        path.lineTo(posX, posY);
                    }
                }
            }
        }

        // グラフの線を描画
        paint.setColor(0xFF0000FF);
        paint.setPathEffect(null);
        paint.setStrokeWidth(1.0f * density);
        paint.setStyle(Paint.Style.STROKE);
        // With no valid values the path is empty and nothing is drawn.
        canvas.drawPath(path, paint);

        // 評価値のグラフ描画（読み取り評価値の手表示形式）
        paint.setPathEffect(null);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        for (int nTesu = 0; nTesu <= revGame.m_nLast; ++nTesu) {
            // 読み込み済みの評価値のみ対象とする
            if (revGame.m_recEvalTableValid[nTesu]) {
                // 着手点取得
                int nPut = revGame.m_pRecord[nTesu];

                // 評価値取得
                int nPutEval = revGame.m_recEvalTable[nTesu][nPut];

                // 評価値算出範囲内のみ対象
                if (nPutEval > -99999990) {
                    // 評価値補正
                    int nEval = nPutEval;
                    if (nEval < -Y_MAX) nEval = -Y_MAX;
                    if (nEval > Y_MAX) nEval = Y_MAX;

                    // 点の計算
                    float posX = GRAPH_LEFT + (nTesu / (float) TESU_MAX) * (GRAPH_RIGHT - GRAPH_LEFT);
                    float posY = GRAPH_CENTER - ((float) nEval / (float) Y_MAX) * (GRAPH_CENTER
                            - GRAPH_TOP);

                    // 手の決定種別(1～4)に応じた色を設定
                    int nDecision = revGame.m_recEvalDecision[nTesu];
                    // Decision codes 1 to 4 each get their own colour; any other code falls back
                    // to the line's blue.
                    if (nDecision == 1) paint.setColor(0xFFFF0000);
                    else if (nDecision == 2) paint.setColor(0xFFFF8800);
                    else if (nDecision == 3) paint.setColor(0xFF008000);
                    else if (nDecision == 4) paint.setColor(0xFF32CD32);
                    else  paint.setColor(0xFF0000FF);

                    // 点の描画
                    canvas.drawCircle(posX, posY, (3 * density), paint);
                }
            }
        }

        // 評価値のグラフ現在手の赤線描画
        paint.setColor(0xFFFF0000);
        paint.setStrokeWidth(1.0f * density);
        paint.setStyle(Paint.Style.STROKE);
        // Same one-step offset as the last-move marker; m_nCur of -1 puts this line on the left
        // edge.
        lineX = GRAPH_LEFT + ( (revGame.m_nCur + 1) / (float) TESU_MAX ) * (GRAPH_RIGHT - GRAPH_LEFT);
        canvas.drawLine(lineX , GRAPH_TOP, lineX, GRAPH_BOTTOM, paint);
    }

    /**
     * タッチイベント処理<br>
     * メイン画面の棋譜を操作する
     * @param event 情報
     * @return true:処理済み false:未処理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // タッチ座標取得
        float x = event.getX();
        float y = event.getY();
        Logger.d(LOG_TAG, "onTouchEvent() x:" + x + " y:" + y);

        // 棋譜が無い場合は無効
        if (revGame.m_nLast == -1) {
            // No moves are recorded, but the event is still consumed.
            return true;
        }

        // 思考動作中は無効
        if (revGame.m_nAIMode != 0) return true;

        // グラフの範囲内に収める
        if (x < GRAPH_LEFT) x = GRAPH_LEFT;
        // Clamping to the plot keeps the computed index between -1 and 59.
        if (x > GRAPH_RIGHT) x = GRAPH_RIGHT;

        // 移動先局面を決める（ここではまだ移動しない）
        int nTarget = -1;
        // Inverts the cursor mapping. For example, with a 600 px plot, 110 px from the left gives
        // 110/600*60 = 11, so position 10. The right edge gives 59, the last move of a full game,
        // so the result ranges from -1 to 59.
        int nPos = (int) ((x - GRAPH_LEFT) / (GRAPH_RIGHT - GRAPH_LEFT) * TESU_MAX) - 1;

        // 移動先局面の補正
        if (nPos >= -1) nTarget = nPos;
        // The target cannot pass the last recorded move, so a touch beyond it selects the final
        // position.
        if (nTarget > revGame.m_nLast) nTarget = revGame.m_nLast;
        Logger.d(LOG_TAG, "n:" + nTarget);

        // カーソルに変化無ければ何もしない
        if (nTarget == revGame.m_nCur) {
            Logger.d(LOG_TAG, "カーソルは変わらないので棋譜の移動はしない m_nCur:" + revGame.m_nCur +
                    " n:" + nTarget);
            // Returning early avoids rebuilding the position and redrawing when the touched move
            // is already current.
            return true;
        }

        // 移動実行
        revGame.changeRecord(nTarget);

        // 画面書き換え
        mainActivity.boardRedraw(); // ボード再描画
        // Per its comment, this also redraws this graph, which moves the current-move line.
        mainActivity.updateDisp(); // グラフも再描画

        // Returning true for every event keeps the view receiving the rest of the gesture, so
        // dragging across the graph steps through moves.
        return true;
    }
}
