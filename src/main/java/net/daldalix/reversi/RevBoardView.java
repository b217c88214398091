/*
 * Renders a reversi board as a square Android view and turns gestures on it into game actions.
 * setRevGame supplies the game state and app settings and loads the disk bitmaps, and
 * setMainActivity supplies the activity used for the ad height, messages, moves and record
 * navigation. onMeasure sizes the view from the screen height left over after the buttons, the ad
 * and the optional evaluation graph. onDraw paints the board, disks, marks and, when m_nCur
 * differs from m_nLast, a per-cell evaluation table, and it also stores the board and cell
 * geometry. onSingleTapUp uses that stored geometry to map a tap to a cell, so taps are hit-tested
 * against the most recent draw.
 */
package net.daldalix.reversi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;

public class RevBoardView extends View implements OnGestureListener {

    // ログタグ
    private static final String LOG_TAG = "Rev#RevBoardView";


    // ゲーム
    private RevGame revGame = null;
    /**
     * Supplies the display flags read here: m_nKomaImgType picks the disk bitmaps, m_bEvalGraph
     * reserves graph height in onMeasure, and m_bMovableMark enables the movable marks in onDraw.
     */
    private RevApplication revApp = null;

    /**
     * Used for the ad height while measuring, and for its own animCounter, messages, postMove and
     * changeRecord while handling gestures; onMeasure skips the ad allowance while it is null.
     */
    private MainActivity mainActivity = null;

    /**
     * Flip animation step for onDraw: 0 draws every disk flat in its current colour, and values 1
     * to 9 narrow and recolour disks whose previous state differs from the current one.
     */
    private int animCounter = 0;


    // 盤面の描画位置
    private float BOARD_LEFT   = 0.0f;
    /**
     * Board bounds in pixels; onDraw rewrites them on every draw and onSingleTapUp reads them to
     * hit-test taps.
     */
    private float BOARD_TOP    = 0.0f;
    private float BOARD_RIGHT  = 0.0f;
    private float BOARD_BOTTOM = 0.0f;

    /**
     * One eighth of the board span, set in onDraw and used both to lay out cells and to turn a tap
     * position into a column and row.
     */
    private float CELL_WIDTH   = 0.0f;
    private float CELL_HEIGHT  = 0.0f;


    // 駒画像
    Bitmap bmpDiskBlack = null;
    /**
     * Both bitmaps stay null until setRevGame runs, and onDraw only draws disks once revGame is
     * set, so the disks are never drawn without them.
     */
    Bitmap bmpDiskWhite = null;

  
    // ジェスチャー検知クラス
    private GestureDetector gd = null;


    // コンストラクタ
    public RevBoardView(Context context, AttributeSet attrs) {
        // The GestureDetector built below gets this view as its listener, so the tap and fling
        // callbacks further down are driven by onTouchEvent.
        super(context, attrs);

        // ***************************************************************
        // このビューに対するジェスチャー操作を検知できるようにする
        // ***************************************************************
        gd = new GestureDetector( context, this );
    }

    /**
     * ゲーム設定、駒画像準備
     * @param app
     * @param game
     */
    public void setRevGame(RevApplication app, RevGame game ) {

        revApp  = app;
        revGame = game;

        // Image type 0 selects the hiyoko_ drawables and any other value the disc_ drawables; the
        // "black" bitmap is drawn for board state 1 and the "white" one for any other non-zero
        // state.
        if (app.m_nKomaImgType == 0) {
            bmpDiskBlack = BitmapFactory.decodeResource(getResources(), R.drawable.hiyoko_red);
            bmpDiskWhite = BitmapFactory.decodeResource(getResources(), R.drawable.hiyoko_yellow);
        } else {
            bmpDiskBlack = BitmapFactory.decodeResource(getResources(), R.drawable.disc_black);
            bmpDiskWhite = BitmapFactory.decodeResource(getResources(), R.drawable.disc_white);
        }
    }

    /**
     * Must be set before the first measure for the ad height to be counted, and before any tap or
     * fling, since those handlers call into it.
     */
    public void setMainActivity(MainActivity activity) {
        this.mainActivity = activity;
    }


    /**
     * 再描画
     */
    public void redraw() {
        // Resetting the counter to 0 makes onDraw show every disk at full width in its current
        // colour.
        animCounter = 0;
        invalidate();
    }

    /**
     * Each call repaints one animation frame; onDraw folds the counter so that steps 0–4 shrink a
     * flipped disk and steps 5–9 widen it again.
     */
    public void anim(int nCounter) {
        animCounter = nCounter;
        invalidate();
    }

    /**
     *  表示サイズ決定
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Logger.d( LOG_TAG, "onMeasure" );

        // The parent's sizes are only logged and compared for orientation; the final size is taken
        // from the display metrics instead.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        // 画面サイズ取得
        DisplayMetrics metrics   = getResources ().getDisplayMetrics();
        float          density   = metrics.density;
        int            heightPix = metrics.heightPixels;
        int            widthPix  = metrics.widthPixels  ;

        // Converts the screen height to dp so the fixed dp allowances below can be subtracted
        // before converting back to pixels.
        float heightDp = heightPix/density;

        Logger.d( LOG_TAG, "onMeasure widthSize:" + widthSize + " heightSize:" + heightSize + " widthPx:" + widthPix + " heightPx:" + heightPix + " density:" + density + " heightDp:" + heightDp );  


        int width;
        int height;

        // 横向きの場合
        if( widthSize > heightSize ) {
            Logger.d( LOG_TAG, "onMeasure 画面が横向き" );
        }

        // ボタン描画領域の縦サイズを得る
        int buttonHeight = 131;

        // 広告高さを得る
        int adHeight = 0;
        // A reported ad height is in pixels and is converted to dp; a 0 result falls back to 50
        // dp, and 3 dp of spacing is added in both cases.
        if( mainActivity != null ) {
            adHeight = mainActivity.getAdHeight();

            if( adHeight == 0 ) {
                adHeight =  50;
            } else {
                adHeight = (int) (adHeight/density);
            }
            adHeight += 3;
        }

        // 棋譜評価値描画エリアの縦サイズを算出
        int evalHeight = 0;
        // Only reserves room for the evaluation graph when the app setting enables it.
        if( revApp != null && revApp.m_bEvalGraph == true ) evalHeight = 90;

        // 描画領域の縦サイズを得る
        int targetHeight = (int) ((heightDp-(evalHeight+adHeight+buttonHeight))*density);

        // Side = min(screen width, target height). Example: density 2, height 1600 px gives 800
        // dp; 800 − (90 + 53 + 131) = 526 dp, or 1052 px; with a 1080 px width the side is 1052,
        // and 96% of it gives a 1009 px square view.
        width  = widthPix;
        height = (width<=targetHeight)?width:targetHeight;
        width  = height;

        // 盤面の空白幅を確保
        float fWhiteWidth = width * 0.96f;

        // 初期盤面Viewサイズ設定
        setMeasuredDimension((int) fWhiteWidth, (int) fWhiteWidth);

        Logger.d( LOG_TAG, "確定サイズ width:" + (int) fWhiteWidth + " height:" + (int) fWhiteWidth );
    }


    /**
     * 再描画
     */
    @Override
    protected void onDraw(Canvas cvs) {
        Logger.d( LOG_TAG, "onDraw" );

        final int width  = getWidth();
        final int height = getHeight();
        Logger.d( LOG_TAG, "onDraw width:" + width + " height:" + height );




        // ******************************************************
        // 背景色
        // ******************************************************
        final int bgColor = 0xffffc462;
        // The background colour is applied on every draw, so the area outside the green board
        // keeps this colour.
        this.setBackgroundColor( bgColor );

        Paint paint = new Paint();
        paint.setAntiAlias( true );

        // ******************************************************
        // 画面全体描画
        // ******************************************************
        final float density = getContext().getResources().getDisplayMetrics().density;
        Logger.d( LOG_TAG, "onDraw density:" + density );

        // 盤面描画領域エッジ
        final float EDGE = 5 * density;

        // The 20 dp left and top margins hold the row numbers and column letters; the right and
        // bottom edges keep only a 5 dp gap.
        BOARD_LEFT   = 20 * density;
        BOARD_TOP    = 20 * density;
        BOARD_RIGHT  = width  - EDGE;
        BOARD_BOTTOM = height - EDGE;



        // 盤面外枠描画
        paint.setColor( 0xff009020 );
        paint.setStyle( Style.FILL );
        paint.setStrokeWidth( 0 );
        cvs.drawRect( BOARD_LEFT, BOARD_TOP, BOARD_RIGHT, BOARD_BOTTOM, paint );

        // 座標計算
        CELL_WIDTH  = (BOARD_RIGHT  - BOARD_LEFT + 1)/8;
        CELL_HEIGHT = (BOARD_BOTTOM - BOARD_TOP  + 1)/8;





        // ******************************************************
        // グリッド描画
        // ******************************************************
        paint.setStyle( Style.STROKE );
        paint.setStrokeWidth( 2 );
        paint.setColor( Color.BLACK );
        // Nine lines per axis are drawn, because the eight cells need a line on both sides.
        for( int i=0; i<8+1; i++ ) {
            cvs.drawLine( BOARD_LEFT + (i*CELL_WIDTH ), BOARD_TOP, BOARD_LEFT + (i*CELL_WIDTH ), BOARD_BOTTOM, paint );
            cvs.drawLine( BOARD_LEFT, BOARD_TOP + (i * CELL_HEIGHT), BOARD_RIGHT, BOARD_TOP + (i * CELL_HEIGHT), paint);
        }


        // ******************************************************
        // 座標マーク描画
        // ******************************************************
        paint.setStyle( Style.FILL_AND_STROKE );
        paint.setStrokeWidth( 0 );
        paint.setColor( Color.BLACK );
        paint.setTextSize( 16*density );

        for (int i=0; i<8; i++) {

            String msg1 = String.format("%d", i + 1);
            float  fy1 = BOARD_TOP;

            // Row labels 1–8 sit in the left margin at the vertical middle of each row, pushed
            // down by EDGE so the text baseline lands near the centre.
            cvs.drawText( msg1, EDGE, fy1 + (i * CELL_HEIGHT) + (CELL_HEIGHT/2) + EDGE, paint);

            String msg2 = String.format("%c", i + 'a');
            // Column letters a–h are centred over each column and shifted 3 dp left to allow for
            // the glyph width.
            float  fx2 = BOARD_LEFT + (i * CELL_WIDTH ) + (CELL_WIDTH/2) - 3*density;
            float  fy2 = 15.0f*density;

            cvs.drawText( msg2, fx2, fy2, paint);
        }

        // ******************************************************
        // 星マーク描画
        // ******************************************************
        final float MARK_SIZE = 3 * density;
        // The four star points sit on the grid corners after the second and sixth cells, with
        // MARK_SIZE as their radius.
        paint.setStrokeWidth( 0 );
        paint.setStyle( Style.FILL);
        cvs.drawCircle( BOARD_LEFT + CELL_WIDTH*2, BOARD_TOP + CELL_HEIGHT*2, MARK_SIZE, paint);
        cvs.drawCircle( BOARD_LEFT + CELL_WIDTH*6, BOARD_TOP + CELL_HEIGHT*2, MARK_SIZE, paint);
        cvs.drawCircle( BOARD_LEFT + CELL_WIDTH*2, BOARD_TOP + CELL_HEIGHT*6, MARK_SIZE, paint);
        cvs.drawCircle( BOARD_LEFT + CELL_WIDTH*6, BOARD_TOP + CELL_HEIGHT*6, MARK_SIZE, paint);




        // ゲームがセットされていない場合はここまで
        if( revGame == null ) {
            // Without a game only the empty board is drawn, and none of the game-dependent layers
            // below are reached.
            return;
        }

        Logger.d( LOG_TAG, "onDraw animCounter:" + animCounter );





        // ******************************************************
        // 駒の描画
        // ******************************************************
        paint.setStrokeWidth( 0 );
        paint.setStyle(Style.FILL_AND_STROKE);
        // Cells are indexed 0–63, and RevBoard converts each index to its column and row.
        for (int i=0; i<64; i++) {

            // 駒の状態
            int state = revGame.board[i];
            if( state == 0 ) continue; // 駒がない場合はスキップ

            int x = RevBoard.getIndexToX( i );
            int y = RevBoard.getIndexToY( i );

            Bitmap img = null;
            if( state == 1 ) {


                // A disk whose previous state was empty or the same keeps its own colour; a
                // flipped disk shows its own colour for counters below 5 and the opposite bitmap
                // from 5 up.
                if( animCounter < 5 || revGame.m_PrevBoard[i] == state || revGame.m_PrevBoard[i] == 0 ) img = bmpDiskBlack;
                else img = bmpDiskWhite;
            }
            else {

                if( animCounter < 5 || revGame.m_PrevBoard[i] == state || revGame.m_PrevBoard[i] == 0 ) img = bmpDiskWhite;
                else img = bmpDiskBlack;
            }

            // 裏返しアニメーションの段階（後半は幅を戻す）
            int cntanim = (animCounter<5)?animCounter:9-animCounter;
            // Only disks that changed colour are squeezed; new and unchanged disks stay at full
            // width.
            if( revGame.m_PrevBoard[i] == state || revGame.m_PrevBoard[i] == 0 ) {
                cntanim = 0;
            }

            float cx = BOARD_LEFT + (CELL_WIDTH  * x) + (CELL_WIDTH  / 2);
            float cy = BOARD_TOP  + (CELL_HEIGHT * y) + (CELL_HEIGHT / 2);
            float radi2 = CELL_HEIGHT / 2 - (2*density);
            // Only the horizontal radius shrinks, by 20% per step: counter 3 gives cntanim 3 and a
            // width factor of 0.4, and counter 7 gives cntanim 2 and a factor of 0.6.
            float radi1 = (CELL_WIDTH  / 2 - (2*density)) * (1 - (cntanim * 0.2f));
            RectF rect = new RectF( cx - radi1, cy - radi2, cx + radi1, cy + radi2 );

            int w = img.getWidth();
            int h = img.getHeight();
            // The whole bitmap is scaled into the cell's ellipse box, so the image size does not
            // matter.
            Rect rect2 = new Rect( 0, 0, w, h );
            cvs.drawBitmap( img, rect2, rect, paint);
        }


        // ******************************************************
        // 前の手を赤い枠で囲む
        // ******************************************************
        if( revGame.m_nCur != -1 ) {

            Logger.d( LOG_TAG, "onDraw revGame.m_nCur:" + revGame.m_nCur );

            // m_nCur indexes m_pRecord, and the entry it picks is the board position that gets the
            // red frame.
            int pos = revGame.m_pRecord[revGame.m_nCur];

            int x = RevBoard.getIndexToX( pos );
            int y = RevBoard.getIndexToY( pos );

            paint.setStrokeWidth( 4*density );
            paint.setStyle( Style.STROKE );
            paint.setColor( Color.RED );

            // The frame is inset by MARK_SIZE on each side so it sits inside the grid lines.
            float left   = BOARD_LEFT + (x*CELL_WIDTH ) + MARK_SIZE;
            float top    = BOARD_TOP  + (y*CELL_HEIGHT) + MARK_SIZE;
            float right  = BOARD_LEFT + ((x+1)*CELL_WIDTH ) - MARK_SIZE;
            float bottom = BOARD_TOP  + ((y+1)*CELL_HEIGHT) - MARK_SIZE;

            cvs.drawRect( left, top, right, bottom, paint);
        }



        // ******************************************************
        // 次に打てる位置にマークを描画
        // ******************************************************
        if( revApp.m_bMovableMark == true ) {
            // Movable marks appear only while the game waits for input or is paused, for the first
            // movableCount entries of movable.
            if( revGame.m_nStatus == STATUS.WAITING || revGame.m_nStatus == STATUS.PAUSE ) {

                paint.setStrokeWidth( 0 );
                paint.setStyle(Style.FILL_AND_STROKE);
                paint.setColor( 0xff006000 );

                for( int i=0; i<revGame.movableCount; i++ ) {

                    int pos = revGame.movable[i];

                    int x = RevBoard.getIndexToX( pos );
                    int y = RevBoard.getIndexToY( pos );

                    float cx = BOARD_LEFT + (CELL_WIDTH  * x) + (CELL_WIDTH  / 2);
                    float cy = BOARD_TOP  + (CELL_HEIGHT * y) + (CELL_HEIGHT / 2);
                    // Each mark is a filled square 20% of a cell across, centred in the cell.
                    float radi2 = CELL_HEIGHT * 0.1f;
                    float radi1 = CELL_WIDTH  * 0.1f;
                    RectF rect = new RectF( cx - radi1, cy - radi2, cx + radi1, cy + radi2 );

                    cvs.drawRect( rect, paint);
                }
            }

        }



        // ******************************************************
        // ヒント位置に黄色のマークを描画
        // ******************************************************
        if( revGame.hintPos != -1 ) {

            paint.setStrokeWidth( 0 );
            paint.setStyle(Style.FILL_AND_STROKE);
            paint.setColor( 0xffffff00 );

            // The hint uses the same small square as the movable marks, in yellow, and is drawn
            // after them so it stays visible on the same cell.
            int pos = revGame.hintPos;

            int x = RevBoard.getIndexToX( pos );
            int y = RevBoard.getIndexToY( pos );

            float cx = BOARD_LEFT + (CELL_WIDTH  * x) + (CELL_WIDTH  / 2);
            float cy = BOARD_TOP  + (CELL_HEIGHT * y) + (CELL_HEIGHT / 2);
            float radi2 = CELL_HEIGHT * 0.1f;
            float radi1 = CELL_WIDTH  * 0.1f;
            RectF rect = new RectF( cx - radi1, cy - radi2, cx + radi1, cy + radi2 );

            cvs.drawRect( rect, paint);
        }


        // ******************************************************
        // 評価値表描画
        // ******************************************************
        if( revGame.m_nCur != revGame.m_nLast ) {

            // 現在評価表が計算されていない場合
        if( revGame.m_recEvalTableValid[revGame.m_nCur+1] == false ) return;

            // The table belongs to the move after the displayed one, m_nCur + 1, which is why
            // validity is checked at that index just above.
            int   nCurMove  = revGame.m_nCur+1;
            // This is the move actually played next from this position; it is filled in green and
            // its value is coloured green below.
            int   nCurPos   = revGame.m_pRecord[revGame.m_nCur+1];
            int   curPos_x  = RevBoard.getIndexToX( nCurPos );
            int   curPos_y  = RevBoard.getIndexToY( nCurPos );

            // 終局を迎えている
            if( revGame.isEnd() == true ) {

                // After the game ends there is no next move to highlight, and the −1 coordinates
                // also keep the green text colour from matching any cell.
                nCurPos  = -1;
                curPos_x = -1;
                curPos_y = -1;
            }

            // ******************************************************
            // 現在の位置の表示
            // ******************************************************
            if( nCurPos != -1 ) {

                paint.setStyle(Style.FILL_AND_STROKE);
                paint.setColor( 0xff006000 );

                float left   = BOARD_LEFT + (curPos_x*CELL_WIDTH ) + MARK_SIZE;
                float top    = BOARD_TOP  + (curPos_y*CELL_HEIGHT) + MARK_SIZE;
                float right  = BOARD_LEFT + ((curPos_x+1)*CELL_WIDTH ) - MARK_SIZE;
                float bottom = BOARD_TOP  + ((curPos_y+1)*CELL_HEIGHT) - MARK_SIZE;

                cvs.drawRect( left, top, right, bottom, paint);
            }

            // ******************************************************
            // 最善位置枠を描画
            // ******************************************************
            int nBestPos = revGame.m_recBestPos[nCurMove];
            // The best move for this position gets an outlined frame, and its value is drawn in
            // red in the table below.
            int best_x   = RevBoard.getIndexToX( nBestPos );
            int best_y   = RevBoard.getIndexToY( nBestPos );

            if( nBestPos != -1 ) {

                paint.setStrokeWidth( 4*density );
                paint.setStyle( Style.STROKE );
                paint.setColor( 0xffaa7700 );

                float left   = BOARD_LEFT + (best_x*CELL_WIDTH ) + MARK_SIZE;
                float top    = BOARD_TOP  + (best_y*CELL_HEIGHT) + MARK_SIZE;
                float right  = BOARD_LEFT + ((best_x+1)*CELL_WIDTH ) - MARK_SIZE;
                float bottom = BOARD_TOP  + ((best_y+1)*CELL_HEIGHT) - MARK_SIZE;

                cvs.drawRect( left, top, right, bottom, paint);
            }




            // ******************************************************
            // 評価値表描画
            // ******************************************************
            paint.setTextSize( 20*density );
            // Values are read row by row, with cell index i + j*8 for column i and row j.
            for( int j=0; j<8; j++ ) {

                for( int i=0; i<8; i++ ) {

                    String msg = null;

                    int nEval = revGame.m_recEvalTable[nCurMove][i+(j*8)];

                    // 評価値なし
                    if( nEval == -99999999 ) {
                        // The sentinel −99999999 means the cell has no value, and nothing is drawn
                        // there.
                        msg = null;
                    }

                    // 負け
                    else if( nEval <= -99999990 ) {
                        // Anything from −99999998 up to −99999990 is shown as a dash instead of a
                        // number.
                        msg = " －";
                    }

                    // 通常判定
                    else {
                        // The value is padded to three characters so that short values line up in
                        // the cell.
                        msg = String.format("%3d", nEval);
                    }

                    if( msg != null ) {

                        float  fx = BOARD_LEFT + (i * CELL_WIDTH ) + (CELL_WIDTH/2) - 18*density;
                        float  fy = BOARD_TOP  + (j * CELL_HEIGHT) + (CELL_HEIGHT/2) + 8*density;

                        // Each value is first stroked in white as an outline, then filled over it
                        // in its own colour so it stays readable on disks.
                        paint.setColor( Color.WHITE );
                        paint.setStyle( Style.STROKE );
                        paint.setStrokeWidth(4*density);
                        cvs.drawText( msg, fx, fy, paint);

                        // The best move takes precedence, so if the played move is also the best
                        // one its value is drawn in red.
                        if        ( i==best_x && j==best_y) {
                            paint.setColor( Color.RED );

                        } else if( i==curPos_x&& j==curPos_y) {
                            paint.setColor(0xff008800);

                        } else {
                            paint.setColor( Color.BLACK );
                        }

                        paint.setStyle( Style.FILL );
                        cvs.drawText( msg, fx, fy, paint);
                    }
                }
            }

        }

        
    }

    /**
     * タッチイベント
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector, and returning true keeps the rest of the gesture
        // coming to this view.
        gd.onTouchEvent(event);

        return true;
    }

    /**
     * TAPイベント
     */
    @Override
    public boolean onSingleTapUp(MotionEvent ev) {

        // ゲーム中でない場合は抜ける
        if (revGame.isRestart() == false && revGame.m_nStatus != STATUS.WAITING) {
            // A tap is accepted only when the game reports a restart or is waiting for input.
            Logger.d( LOG_TAG, "onTouchEvent() 入力待ちではない" );
            return true;
        }

        // アニメーション中は受け付けない
        if (mainActivity.animCounter != 0) {
            // Taps are also dropped while the activity is still running its own animation counter.
            Logger.d( LOG_TAG, "onTouchEvent() アニメーション中は入力不可" );
            return true;
        }

        // The tap position is in view pixels, the same space as the bounds stored by the last
        // onDraw.
        float x = ev.getX();
        float y = ev.getY();

        // The detector passes the up event here, so in practice only the ACTION_UP case runs.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:

                // 盤面エリア内の場合
                if (BOARD_LEFT <= x && x <= BOARD_RIGHT && BOARD_TOP <= y && y <= BOARD_BOTTOM) {

                    // 指した場所の算出
                    int indexX = (int) ((x - BOARD_LEFT) / CELL_WIDTH);
                    // Truncating picks the cell: with left 40 and 120 px cells, x = 300 gives (300
                    // − 40) / 120 = 2, column c; a tap exactly on the right edge still gives 7.
                    int indexY = (int) ((y - BOARD_TOP) / CELL_HEIGHT);
                    Logger.d( LOG_TAG, "BOARD TOUCH X:" + indexX + " Y:" + indexY );

                    // The position is checked against m_nColorNext, the side to move next.
                    int indexPos = RevBoard.getXYToIndex( indexX, indexY );

                    // 置けない場所だったらエラー
                    if( revGame.isPutOK( indexPos, revGame.m_nColorNext ) == false ) {
                        // An illegal cell only produces a message; the game state is left
                        // unchanged.
                        Logger.d( LOG_TAG, "そこには置けない :" + indexPos );
                        mainActivity.setMessage( mainActivity.getString( R.string.main_mess_cant_move ) );
                    }
                    else {

                        // 指した場所の着色コマ追加
                        revGame.move( indexPos );

                        // The move has already been applied to revGame, and the activity carries
                        // on from there.
                        mainActivity.postMove();
                    }
                }

                break;
        }

        return false;
    }


    /**
     * 指が押下された瞬間をとらえる
     */
    @Override
    public boolean onDown( MotionEvent ev ) { return false; }

    /**
     * プレス
     */
    @Override
    public void onShowPress(MotionEvent ev) { }

    /**
     * スクロール
     */
    @Override
    public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        // Scrolling is only logged; record navigation relies on flings alone.
        Logger.d( LOG_TAG, "onScroll dx:" +  distanceX + " dy:" + distanceY );

        return false;
    }

    /**
     * フリック
     */
    @Override
    public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
        // Logs every fling before deciding whether it navigates the record.
        Logger.d( LOG_TAG, "onFling vx:" +  velocityX + " vy:" + velocityY );


        // 検討モード・停止中でなければ抜ける
        if (revGame.m_nStatus != STATUS.GAME_END && revGame.m_nStatus != STATUS.PAUSE ) {
            // Flings are used only after the game has ended or while it is paused.
            Logger.i( LOG_TAG, "検討モード・停止中でない STATUS:" +  revGame.m_nStatus );
            return false;
        }

        // 横スワイプ判定
        int dir = 0;
        // Only horizontal speeds beyond ±100 count: a leftward fling (for example −400) steps +1
        // and a rightward one steps −1, while slower flings do nothing.
        if( velocityX < -100.0f ) dir = +1;
        if( velocityX >  100.0f ) dir = -1;

        if( dir != 0 ) {

            // The step is passed on together with a second argument of 0.
            mainActivity.changeRecord( dir, 0 );
        }

        return false;
    }

    /**
     * 長押し
     */
    @Override
    public void onLongPress(MotionEvent ev) { 
    }

}
