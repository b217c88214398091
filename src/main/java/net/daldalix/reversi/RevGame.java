/*
 * Java side of a Reversi game whose board, move legality and search live in the native "Reversi"
 * library; it keeps a Java copy of the board plus a game record with per-ply times, evaluation
 * tables and move marks. move and pass advance play, and changeRecord rebuilds the board by
 * replaying the record up to m_nCur through the native put. startSearch runs the native search on
 * the calling thread and blocks until it returns. stopReversiAI, called first by most mutators,
 * aborts that search and waits until m_bAIThinking clears. m_nStatus is derived from m_nGameType
 * and the side to move in updateStatus.
 */
package net.daldalix.reversi;

import android.content.Context;
import android.util.Log;

public class RevGame {

    /**
     * Used only to read string resources when building the analysis text.
     */
    private Context m_Context = null;

    static {
        // Runs once when the class loads, so the native methods below are bound before the
        // constructor calls newInstance.
        System.loadLibrary("Reversi");
    }

    /**
     * ネイティブメソッドリスト
     *
     */

    public native void newInstance(
            byte[] binBook, int nBookLen,
            byte[] binPerf, int nPerfLen);
    public native void destroyInstance();
    private native void initBoard();
    private native boolean put(int nPos, int nColor);
    /**
     * Copies the native board into the given 64-byte array.
     */
    private native void getBoard(byte[] pBoard);
    public native boolean isPutOK(int nPos, int nColor);
    public native boolean isAnyWherePutOK(int nColor);
    /**
     * Fills movable with the legal squares for nColor and returns how many there are.
     */
    public native int allPutOK(int[] movable, int nColor);
    public native int getColorNum(int nColor);
    public native int getNumber();
    public native int  startSearch(
            byte[] pRecord, int nColor, int nLevelSec, boolean bRandSearch,
            int nThreadNum, boolean bEvalTable, int[] EvalTable, int[] nRet);
    public native int  stopSearch();
    public native boolean isKIFString(String szKIF);

    private static final String LOG_TAG = "Rev#RevGame";

    //探索中断時の戻り値
    public static final int ABORT = -100000000;

    /**
     * Java copy of the native board, refreshed by getBoard after every initBoard or put; indexed x
     * + y * 8, as the debug grid in changeRecord reads it.
     */
    public byte[] board = new byte[64];

    /**
     * Legal squares for m_nColorNext; only the first movableCount entries are meaningful.
     */
    public int[] movable = new int[60];
    public int movableCount = 0;

    /**
     * Side to move: 1 is black and 2 is white, matching the isAnyWherePutOK(1) and
     * isAnyWherePutOK(2) checks in isEnd.
     */
    public int m_nColorNext = 1;

    public STATUS m_nStatus = STATUS.GAME_END;

    //0:通常検索 1:ヒント 2:評価値検索 3:棋譜解析
    public int  m_nAIMode = 0;
    //KIF解析
    public int  m_nKifAnalysisLevel;
    public String  m_sKifAnalysis =  "";
    //KIF解析の対象 黒・白
    public boolean m_bTargetBlack = true;
    public boolean m_bTargetWhite = true;

    /**
     * Volatile so that a thread polling in stopReversiAI sees the searching thread clear it.
     */
    public volatile boolean  m_bAIThinking = false;
    /**
     * Set by stopReversiAI; startSearch checks it after its wait and returns ABORT instead of
     * playing the move.
     */
    private volatile boolean  m_bAIStopCommand = false;

    /**
     * Square played at each ply, -1 after the last one; passes get no entry.
     */
    public byte[] m_pRecord = new byte[64];
    public byte[] m_pRecordColor = new byte[64];
    /**
     * Cumulative thinking time per side after each ply, restored by changeRecord when navigating.
     */
    public int[] m_RecordTimeBlack = new int[64];
    public int[] m_RecordTimeWhite = new int[64];
    //最終的な評価値を格納
    public int[][] m_recEvalTable = new int[64][64];
    //評価値テーブルに値が入っているとき
    public boolean[] m_recEvalTableValid = new boolean[64];
    /**
     * Best square per ply from analysis, -1 when none.
     */
    public int[] m_recBestPos = new int[64];
    /**
     * Move mark per ply: 0 none, 1 ×, 2 △, 3 ○, 4 ◎, as rendered in getKifAnalysisString.
     */
    public int[] m_recEvalDecision = new int[64];
    //通常＝０、勝敗読み＝１、完全読み＝２
    public int[] m_recSearchMode = new int[64];

    /**
     * Ply shown on the board, with -1 meaning the initial position; analysis data for the next
     * move lives at index m_nCur + 1.
     */
    public int m_nCur;
    /**
     * Index of the last recorded ply; forward navigation is clamped to it.
     */
    public int m_nLast;

    public int m_TotalTimeBlack;
    public int m_TotalTimeWhite;
    //手番変更ありで再開したときtrueとする
    public boolean m_bChangePlayer;

    //0:黒が人間 1:白が人間 2:両方人間 3:両方AI
    public int m_nGameType = 0;

    /**
     * Board as it was before the most recent move or replayed ply.
     */
    public byte[] m_PrevBoard = new byte[64];

    private long startTimeMillis;

    int m_nLevelBlack = 1;
    int m_nLevelWhite = 1;
    public int m_nLevelHint = 19;

    /**
     * Square suggested by a mode-1 search; -1 means no hint.
     */
    public int hintPos = -1;

    /**
     * RevGame
     * コンストラクタ
     *
     */
    public RevGame(Context context) {

        // The native instance must exist before init(), because init calls native methods.
        Logger.d(LOG_TAG, "RevGame() コンストラクタ");

        m_Context = context;

        // The opening book and perf data are handed to the native side; their lengths are read
        // directly, so both assets must load.
        byte[] binBook = AssetsReader.getBytesFromAssetsZIP(context, "book.zip");

        byte[] binPerf = AssetsReader.getBytesFromAssetsFile(context, "perf.dat");

        newInstance(binBook, binBook.length, binPerf, binPerf.length);

        m_nStatus = STATUS.GAME_END;

        init();
    }

    /**
     * Releases the native instance; no native method may be called afterwards.
     */
    public void destroy() {
        Logger.d(LOG_TAG, "destroy()");
        destroyInstance();
    }

    public void init() {

        Logger.d(LOG_TAG, "init()");

        //AI停止
        stopReversiAI();

        setInitialBoard();

        //直前盤面クリア
        for (int i = 0 ; i < 64; i++) {
            m_PrevBoard[i] = 0;
        }

        //手番初期化
        m_nColorNext = 1;

        // Black moves first, so its legal moves are generated for the start position.
        movableCount = allPutOK(movable, 1);

        //棋譜初期化
        for (int i = 0 ; i < 64; i++) {
            m_pRecord[i] = -1;
            m_pRecordColor[i] = 0;
            m_RecordTimeBlack[i] = 0;
            m_RecordTimeWhite[i] = 0;
            for (int j = 0; j < 64; j++) {
                m_recEvalTable[i][j] = 0;
            }
            m_recEvalTableValid[i] = false;
            m_recBestPos[i] = -1;
            m_recEvalDecision[i] = 0;
            m_recSearchMode[i] = 0;
        }

        // -1 for both means the initial position with nothing recorded.
        m_nCur = -1;
        m_nLast = -1;

        m_bChangePlayer = false;

        m_TotalTimeBlack = 0;
        m_TotalTimeWhite = 0;

        hintPos = -1;
        m_sKifAnalysis =  "";

        m_nAIMode = 0;
        m_bAIThinking = false;
        m_bAIStopCommand = false;

        startTime();
    }

    public void setInitialBoard() {
        Logger.d(LOG_TAG, "setInitialBoard()");
        initBoard();
        getBoard(board);
    }

    public void startTime() {
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Elapsed seconds since startTime; for example 1500 ms gives 1.5.
     */
    public double getTime() {
        return (float) (System.currentTimeMillis() - startTimeMillis) / 1000;
    }

    public void startGame() {
        init();
        updateStatus();
    }

    /**
     * Resumes play from the ply being viewed: everything after m_nCur is erased and m_nLast is cut
     * back to it, while the board and side to move are the ones changeRecord already set.
     */
    public void restartGame(boolean bChange) {

        Logger.d(LOG_TAG, "restartGame() bChange:" + bChange);

        stopReversiAI();

        m_nLast = m_nCur;

        if(bChange) m_bChangePlayer = true;

        for (int i = m_nCur + 1 ; i < 64; i++) {
            m_pRecord[i] = -1;
            m_pRecordColor[i] = 0;
            m_RecordTimeBlack[i] = 0;
            m_RecordTimeWhite[i] = 0;
            for (int j = 0; j < 64; j++) {
                m_recEvalTable[i][j] = 0;
            }
            m_recEvalTableValid[i] = false;
            m_recBestPos[i] = -1;
            m_recEvalDecision[i] = 0;
            m_recSearchMode[i] = 0;
        }

        hintPos = -1;
        m_sKifAnalysis =  "";

        m_nAIMode = 0;
        m_bAIThinking = false;
        m_bAIStopCommand = false;

        updateStatus();
    }

    public void continueGame() {
        Logger.d(LOG_TAG, "continueGame()");

        startTime();

        updateStatus();
    }

    public void endGame() {
        Logger.d(LOG_TAG, "endGame()");

        stopReversiAI();
        m_nStatus = STATUS.GAME_END;
    }

    /**
     * Maps game type and side to move to a status; for type 0 with white to move (2) the result is
     * THINKING. Types outside 0 to 3 leave the status unchanged.
     */
    public void updateStatus() {
        Logger.d(LOG_TAG, "updateStatus()");

        switch(m_nGameType){
            case 0:
                m_nStatus = (m_nColorNext == 1) ? STATUS.WAITING : STATUS.THINKING;
                break;
            case 1:
                m_nStatus = (m_nColorNext == 1) ? STATUS.THINKING : STATUS.WAITING;
                break;
            case 2:
                m_nStatus = STATUS.WAITING;
                break;
            case 3:
                m_nStatus = STATUS.THINKING;
                break;
        }
    }

    public boolean isEnd() {
        Logger.d(LOG_TAG, "isEnd()");

        // move stores a new ply at getNumber() - 1, so getNumber() is one more than the plies
        // played; above 60 means all 60 empty squares are filled.
        if (getNumber() > 60) {
            //手数で終了
            Logger.d(LOG_TAG, "  ->手数超えで終了");
            return true;
        } else {
            //黒白どちらも置けなければ終了
            boolean bBlack  = isAnyWherePutOK(1);
            boolean bWhite  = isAnyWherePutOK(2);
            if (!bBlack && !bWhite) {
                Logger.d(LOG_TAG, "  ->●○のどちらも手がないため終了");
                return true;
            }
            Logger.d(LOG_TAG, "  ->終了ではない");
        }

        return false;
    }

    public boolean isMovable() {
        return movableCount > 0;
    }

    /**
     *  思考中であれば探索を中断し、終了するまで待つ
     *
     **/
    public void stopReversiAI() {

        Logger.d(LOG_TAG, "stopReversiAI()");

        // Only acts while a search runs: it sets the stop flag, asks the native side to abort,
        // then polls every 50 ms until startSearch clears m_bAIThinking, blocking the caller
        // meanwhile.
        if(m_bAIThinking){
            m_bAIStopCommand = true;

            //探索中断
            stopSearch();

            while(m_bAIThinking){
                try {
                    Thread.sleep(50);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * startSearch
     *
     */
    public int startSearch(int mode){

        // mode 0 plays the found move, 1 stores a hint, 2 fills the evaluation table, 3 analyses
        // the record; the call blocks for the whole search.
        Logger.d(LOG_TAG, "startSearch() mode:" + mode);

        int nPos = 0;

        stopReversiAI();

        m_bAIThinking  = true;
        m_bAIStopCommand = false;

        m_nAIMode = mode;

        //対局設定
        int nLevel = (m_nColorNext == 1) ? m_nLevelBlack : m_nLevelWhite;

        // Hint and evaluation modes use m_nLevelHint, and analysis uses m_nKifAnalysisLevel,
        // instead of the per-colour level.
        if (mode == 1 || mode == 2) {
            //ヒント設定
            nLevel = m_nLevelHint;
        } else if (mode == 3) {
            //棋譜解析設定
            nLevel = m_nKifAnalysisLevel;
        }

        Logger.d(LOG_TAG, "nLevel:" + nLevel);

        //通常対局のときランダム探索
        boolean bRandSearch = (mode == 0) ? true : false;

        //通常対局以外は1スレッド
        int nThreadNum = (m_nGameType == 3) ? 5 : 4;
        // Only normal play searches with several threads: 5 when both sides are AI, else 4.
        if (mode != 0) {
            nThreadNum = 1;
        }

        // The native search fills pEvalTable only in modes 2 and 3.
        boolean bEvalTable = (mode == 2) || (mode == 3);
        int[] pEvalTable = new int[64];

        int[] nRet = new int[8];

        int max = startSearch(m_pRecord, m_nColorNext, nLevel, bRandSearch, nThreadNum, bEvalTable, pEvalTable, nRet);

        // On ABORT the AI flags are reset and nothing is recorded or played.
        if(max == ABORT){
            Log.w(this.getClass().getSimpleName(), "startSearch() ABORT");
            m_nAIMode = 0;
            m_bAIThinking = false;
            m_bAIStopCommand = false;
            return ABORT;
        }

        int nMode  = nRet[0];
        int nLimit = nRet[1];
        // nRet[2] and nRet[3] flag the two alternative search types; below they become search mode
        // 1 and 2, the second taking precedence.
        boolean bPcut  = (nRet[2] == 1) ? true : false;
        boolean bCut   = (nRet[3] == 1) ? true : false;

        //通常対局では最低1秒待つ
        if (mode == 0) {
            // Pads normal play to at least one second since the last startTime call: after 0.3 s
            // it sleeps 700 ms, and after more than a second it does not sleep.
            int wait = 1000 - (int)(getTime() * 1000);
            if (wait < 0) wait = 0;
            Logger.d(LOG_TAG, "wait:" + wait);
            try {
                Thread.sleep(wait);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        //評価値検索・棋譜解析
        if (mode == 2 || mode == 3) {
            for (nPos = 0; nPos < 64; nPos++) {
                // Results belong to the ply about to be played from the current position, index
                // m_nCur + 1.
                m_recEvalTable[m_nCur + 1][nPos] = pEvalTable[nPos];
            }
            m_recEvalTableValid[m_nCur + 1] = true;
            m_recSearchMode[m_nCur + 1] = 0;
            if (bPcut) m_recSearchMode[m_nCur + 1] = 1;
            if (bCut)  m_recSearchMode[m_nCur + 1] = 2;

            int nBestPos = -1;
            // Black maximises and white minimises, so the starting bound is -10000 or +10000
            // depending on the side.
            int nBestEval = (m_nColorNext == 1) ? -10000 : 10000;
            for (nPos = 0; nPos < 64; nPos++) {
                int v = m_recEvalTable[m_nCur + 1][nPos];
                // Values at or below -99999990 are marker codes, not scores, and are skipped.
                if (v > -99999990) {
                    if (m_nColorNext == 1) {
                        if (nBestEval < v) {
                            nBestEval = v;
                            nBestPos = nPos;
                        }
                    } else {
                        if (nBestEval > v) {
                            nBestEval = v;
                            nBestPos = nPos;
                        }
                    }
                }
            }
            if (nBestPos == -1) {
                // Without any scored square, the square returned by the native search is kept as
                // the best move.
                m_recBestPos[m_nCur + 1] = max;
            } else {
                m_recBestPos[m_nCur + 1] = nBestPos;
            }

            //最善手とpRecordの手の評価値差から着手の評価を判定
            int nRecPos = m_pRecord[m_nCur + 1];
            int nV = (nRecPos == -1) ? -99999990 : m_recEvalTable[m_nCur + 1][nRecPos];
            // No mark is given when there is no scored best move, when no move follows (-1), when
            // the played square has a marker value, or when only one move was legal.
            if (nBestPos == -1 || nV <= -99999990 || movableCount == 1) {
                //評価値なし、置くところが１つのとき
                m_recEvalDecision[m_nCur + 1] = 0;
            } else {
                // nDiff is 0 for a best move and negative when worse, from the mover's view.
                // Ranges: 0 gives 4, -1 to -3 give 3, -4 and -5 give 0, -6 to -8 give 2, and -9 or
                // less give 1. Example: black's best is 10 and the played square scores 6, so
                // nDiff is -4 and there is no mark.
                int nDiff = (m_nColorNext == 1)		?
                        (nV - nBestEval) : (nBestEval - nV);
                if (nDiff > -9) {
                    if (nDiff > -6) {
                        if (nDiff == 0) {
                            m_recEvalDecision[m_nCur + 1] = 4;
                        } else if (nDiff >= -3) {
                            m_recEvalDecision[m_nCur + 1] = 3;
                        } else {	//記号なし
                            m_recEvalDecision[m_nCur + 1] = 0;
                        }
                    } else {		//△
                        m_recEvalDecision[m_nCur + 1] = 2;
                    }
                } else {			//×
                    m_recEvalDecision[m_nCur + 1] = 1;
                }
            }
            m_sKifAnalysis =  getKifAnalysisString();
            Logger.d(LOG_TAG, m_sKifAnalysis);
        }

        // Cleared before the stop check so that a waiting stopReversiAI can return.
        m_bAIThinking  = false;

        //待機中に停止された場合は中断扱い
        if(m_bAIStopCommand){
            // A stop that arrived during the one-second wait counts as an abort, so the move is
            // not played.
            Logger.i(LOG_TAG, "startSearch() ABORT(sleep後)");
            m_bAIStopCommand = false;
            return ABORT;
        }

        Logger.d(LOG_TAG, "startSearch() [思考ルーチン終了] bestPos:" + max);

        if (mode == 1) {
            hintPos = max;
        } else if (mode == 0) {
            move(max);
        }

        // Mode 3 leaves m_nAIMode at 3; the other modes reset it.
        if (mode != 3) {
            m_nAIMode = 0;
        }

        return max;
    }

    public void move(int nPos) {
        Logger.d(LOG_TAG, "move() POS:" + nPos);

        stopReversiAI();

        // Whole seconds since the last startTime, counted as at least 1.
        int time = (int)getTime();

        //最低1秒とする
        if (time == 0) time = 1;

        int n = getNumber() - 1;

        //移動前 盤面保存
        for (int i = 0 ; i < 64; i++) {
            m_PrevBoard[i] = board[i];
        }

        // The ply goes at getNumber() - 1 and the next slot becomes -1; setting m_nLast to it
        // drops any later plies from navigation.
        m_pRecord[n] = (byte)nPos;
        m_pRecord[n + 1] = -1;
        m_pRecordColor[n] = (byte)m_nColorNext;
        m_nCur = n;
        m_nLast = n;

        if (m_nColorNext == 1) {
            m_TotalTimeBlack += time;
        } else {
            m_TotalTimeWhite += time;
        }

        // Both totals are stored at every ply so changeRecord can restore them for any position.
        m_RecordTimeBlack[n] = m_TotalTimeBlack;
        m_RecordTimeWhite[n] = m_TotalTimeWhite;

        //盤面反映
        putDisc(nPos, m_nColorNext);

        //手番変更
        m_nColorNext = RevBoard.getRevColor(m_nColorNext);

        //移動可能手生成
        movableCount = allPutOK(movable, m_nColorNext);

        hintPos = -1;
        m_sKifAnalysis =  "";

        Logger.d(LOG_TAG, "move() 棋譜:" + getRecordString());

        updateStatus();
    }

    public boolean putDisc(int pos, int color) {
        // The board copy is refreshed after every native put, whatever put returns.
        boolean ret = put(pos, color);
        //ボード情報更新
        getBoard(board);
        return ret;
    }

    /**
     * True only when paused and it is a human's turn under the current game type.
     */
    public boolean isRestart(){

        if(m_nStatus == STATUS.PAUSE){
            if((m_nGameType == 0  &&  m_nColorNext == 1)  ||
                    (m_nGameType == 1 &&  m_nColorNext == 2)  ||
                    (m_nGameType == 2)){
                return true;
            }
        }

        return false;
    }

    /**
     * A pass adds nothing to the record; changeRecord recovers it from the stored colours.
     */
    public void pass() {

        Logger.d(LOG_TAG, "pass()");

        stopReversiAI();

        //手番変更
        m_nColorNext = RevBoard.getRevColor(m_nColorNext);

        //移動可能手生成
        movableCount = allPutOK(movable, m_nColorNext);

        hintPos = -1;
        m_sKifAnalysis =  "";

        updateStatus();
    }

    public void backRecord() {
        Logger.d(LOG_TAG, "backRecord()");
        m_nCur--;
        // Clamped so the initial position (-1) is the earliest reachable.
        if (m_nCur < -1) m_nCur = -1;

        changeRecord();
    }

    public void forwRecord() {
        Logger.d(LOG_TAG, "forwRecord()");
        m_nCur++;
        if (m_nCur > m_nLast) m_nCur = m_nLast;

        changeRecord();
    }

    public void firstRecord() {
        Logger.d(LOG_TAG, "firstRecord()");
        m_nCur = -1;

        changeRecord();
    }

    public void lastRecord() {
        Logger.d(LOG_TAG, "lastRecord()");
        m_nCur = m_nLast;

        changeRecord();
    }

    /**
     * nCur is not clamped here; callers must pass a value from -1 to m_nLast.
     */
    public void changeRecord(int nCur) {
        m_nCur =  nCur;

        changeRecord();
    }

    /**
     * 棋譜をm_nCurまで再生して盤面を再構築する
     *
     **/
    private void changeRecord() {

        // Replay resets the native board, so any running search is stopped first, and active play
        // is paused.
        stopReversiAI();

        if (m_nStatus == STATUS.WAITING || m_nStatus == STATUS.THINKING) {
            m_nStatus = STATUS.PAUSE;
        }

        setInitialBoard();

        for (int i = 0 ; i < 64; i++) {
            m_PrevBoard[i] = 0;
        }

        int n = 0;
        // Replays plies 0 to m_nCur with their recorded colours, so passed turns need no special
        // handling; m_PrevBoard ends as the board before the last replayed ply.
        while(n <= m_nCur) {

            //移動前 盤面保存
            for (int i = 0 ; i < 64; i++) {
                m_PrevBoard[i] = board[i];
            }

            int nColor = m_pRecordColor[n];

            putDisc(m_pRecord[n], nColor);
            n++;
        }

        if (m_nCur == -1) {
            m_nColorNext = 1;

            m_TotalTimeBlack = 0;
            m_TotalTimeWhite = 0;
        } else {
            // The side to move is the opponent of the last mover, and the loaded totals reflect
            // that ply.
            m_nColorNext = RevBoard.getRevColor(m_pRecordColor[m_nCur]);

            m_TotalTimeBlack = m_RecordTimeBlack[m_nCur];
            m_TotalTimeWhite = m_RecordTimeWhite[m_nCur];
        }

        movableCount = allPutOK(movable, m_nColorNext);
        // If that side has no legal move it is a pass, so the turn goes back to the other side.
        if (movableCount == 0) {
            m_nColorNext = RevBoard.getRevColor(m_nColorNext);
            movableCount = allPutOK(movable, m_nColorNext);
        }

        hintPos = -1;
        m_sKifAnalysis =  "";

        //評価値格納されているときデバッグ表示する
        if (m_recEvalTableValid[m_nCur + 1]) {

            // Debug dump of the stored evaluation grid, eight squares per row, with marker codes
            // shown as labels.
            for (int y = 0; y < 8; y++) {
                String s = "";
                for (int x = 0; x < 8; x++) {
                    int nV = m_recEvalTable[m_nCur + 1][x + y * 8];
                    if (nV == -99999998) {
                        s += "PCut";
                    } else if (nV == -99999997) {
                        s += "Cut ";
                    } else if (nV == -99999996) {
                        s += "One ";
                    } else if (nV == -99999995) {
                        s += "Bad ";
                    } else if (nV == -99999999) {
                        s += " ・ ";
                    } else {
                        s += String.format("%3d ", nV);
                    }
                }
                Logger.d(LOG_TAG, s);
            }

            m_sKifAnalysis =  getKifAnalysisString();

            Logger.d(LOG_TAG, m_sKifAnalysis);
        }

        startTime();
    }

    String getKifAnalysisString() {
        String s = "";
        int nEvalPos;
        String nPosStr = "";
        String nEvalStr = "";
        String nEvalPosStr = "";
        String sMarkup = "";
        String sOption = "";

        Logger.d(LOG_TAG, "getKifAnalysisString()");

        //最終手を選択しているときは次の手がない
        if(m_nCur == m_nLast){
            return "";
        }

        //評価値が格納されていない
        if (!m_recEvalTableValid[m_nCur + 1]) {
            return "";
        }

        nEvalPos = m_pRecord[m_nCur + 1];
        int[] nALL = m_recEvalTable[m_nCur + 1];
        //指し手の評価値
        int nEvalValue = nALL[nEvalPos];

        int bestPos = m_recBestPos[m_nCur + 1];

        if(bestPos != -1){

            int nEvalMax = nALL[bestPos];

            nPosStr = RevBoard.getIndexToString(nEvalPos);

            // Marker values print as "-" instead of a number.
            nEvalStr =
                    (nEvalValue <= -99999990) ? "-" : String.format("%d",nEvalValue);

            nEvalPosStr = RevBoard.getIndexToString(bestPos);

            int nDecision = m_recEvalDecision[m_nCur + 1];
            if (nDecision == 1) {
                sMarkup = "【×】";
            } else if (nDecision == 2) {
                sMarkup = "【△】";
            } else if (nDecision == 3) {
                sMarkup = "【○】";
            } else if (nDecision == 4) {
                sMarkup = "【◎】";
            } else if (nDecision == 0) {
                sMarkup = "【－】";
            }

            int nSearchMode = m_recSearchMode[m_nCur + 1];
            if (nSearchMode == 1) {
                sOption = " [" + m_Context.getString(R.string.rev_str_wld) + "]";
            } else if (nSearchMode == 2) {
                sOption = "[" + m_Context.getString(R.string.rev_str_exact) + "]";
            }

            //最善手と同じ点であった場合 or値が同じであった場合
            if ((nEvalPos == bestPos) || (nEvalValue == nEvalMax)) {
                s += m_Context.getString(R.string.rev_str_result1,sMarkup,nPosStr,nEvalStr,sOption);
            } else {
                s += m_Context.getString(R.string.rev_str_result2,sMarkup,nPosStr,nEvalStr,nEvalPosStr,nEvalMax,sOption);
            }
        }

        return s;
    }

    /**
     * getRecordString
     *
     * 黒は大文字、白は小文字で手順に並べる
     *
     **/
    String getRecordString() {

        Logger.d(LOG_TAG, "getRecordString()");

        String sRecord = "";
        int num = 0;
        // Each ply becomes two characters, column letter then row digit, uppercase for black and
        // lowercase otherwise; for example black at x=5, y=3 gives "F4".
        while(num <= m_nLast){
            int nRecPos = m_pRecord[num];
            int nColor = m_pRecordColor[num];

            int x = RevBoard.getIndexToX(nRecPos);
            int y = RevBoard.getIndexToY(nRecPos);

            if(nColor == 1){
                x += 'A';
            } else {
                x += 'a';
            }

            y += '1';

            char cX = (char)x;
            char cY = (char)y;
            sRecord += String.valueOf(cX) + String.valueOf(cY);
            num++;
        }

        Logger.d(LOG_TAG, "棋譜:" + sRecord);

        return sRecord;
    }

    /**
     * Loads a record string after the native isKIFString check: the game becomes human against
     * human and is reset, each pair is played, then the view returns to the start.
     */
    boolean setRecordString(String szReversi) {

        Logger.d(LOG_TAG, "setRecordString 棋譜:" + szReversi);

        if(!isKIFString(szReversi)) return false;

        m_nGameType = 2;

        m_nStatus = STATUS.GAME_END;

        init();

        //大文字に変換
        szReversi = szReversi.toUpperCase();

        int i = 0;
        int length = szReversi.length();
        while (i < length) {
            // Each move is read as a column letter and a row digit.
            int nX = szReversi.charAt(i++)-'A';
            int nY = szReversi.charAt(i++)-'1';

            int nPos = RevBoard.getXYToIndex(nX, nY);

            Logger.d(LOG_TAG, "x:" + nX + " y:" + nY + " nPos:" + nPos);

            putDisc(nPos, m_nColorNext);

            // put has already run, so the just-played ply is at getNumber() - 2.
            int  num = getNumber()-2;
            Logger.d(LOG_TAG, "num:" + num);

            m_pRecord[num] = (byte)nPos;
            m_pRecord[num + 1] = -1;
            m_pRecordColor[num] = (byte)m_nColorNext;
            m_nCur = num;
            m_nLast = num;

            //手番変更
            m_nColorNext = RevBoard.getRevColor(m_nColorNext);

            // If the next side cannot move, it passes back; if neither side can move, or isEnd is
            // true, parsing stops and the remaining characters are ignored.
            if (!isEnd()) {
                if (!isAnyWherePutOK(m_nColorNext)) {
                    //パスのため手番を戻す
                    m_nColorNext = RevBoard.getRevColor(m_nColorNext);
                    if (!isAnyWherePutOK(m_nColorNext)) break;
                }
            } else {
                break;
            }
        }

        // Rewinds to the initial position; with m_nStatus at GAME_END, changeRecord does not
        // switch to PAUSE.
        m_nCur = -1;

        changeRecord();

        return true;
    }
}
