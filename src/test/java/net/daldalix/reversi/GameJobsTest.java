/*
 * Drives MainActivity and the screens it opens as a user would, through AppTestBase's taps, menus
 * and dialogs, and checks both screen text and the shared game state. It covers playing and
 * refused squares, pass and game-end dialogs, the store review prompt, hints, stepping through and
 * cutting the record, restarting from a position, resigning and stopping, record analysis, the
 * evaluation graph, copying, sharing an image, leaving the screen and recreation. Loaded records
 * are stepped to their end with a long press on the forward button, and restartAs makes the round
 * trip through the new-game screen so play goes on from there with the chosen players. After a
 * move the computer may answer, tests wait with settle, because the search and the animation run
 * apart from the main looper.
 */
package net.daldalix.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The game screen's jobs, started as Top and the game screen start it. */
public class GameJobsTest extends AppTestBase {

    /** 59 moves of a game; black's H1 ends it 43 to 21. */
    static final String BEFORE_LAST = "E6f6G6c5C4e3D3g7F4c3B4e7B6g5F7c6D2b2D6a5F3f8G4e1F5a6C1c2G8h5C7d7A4h7D8b5E8h3B1e2A3b3A2a1G3c8B8b7A8h2A7h4D1h8G2g1H6f1F2";
    /** 27 moves; white's f8 leaves black without a move. */
    static final String BEFORE_PASS = "E6f6G6d6C6g7F4g5C4e3E2c7G4d2G8h8D7g3G2c5B7h6C2h2C3h4B6g1F2";

    /** Opens the new-game screen from the game screen's menu and returns with the chosen type. */
    private void restartAs(MainActivity activity, int radioId) {
        menu(activity, app.getString(R.string.main_menu_restart));
        // The menu starts the new-game screen for a result; Robolectric only records that intent,
        // so the test starts that screen itself.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(1, intent.getIntExtra("MODE", 0));
        NewGameActivity newGame = start(NewGameActivity.class, intent);
        // Opened from a game, the start button reads as restart.
        assertEquals(app.getString(R.string.newgame_btn_game_restart), ((TextView) newGame.findViewById(R.id.btnStart)).getText());
        ((RadioGroup) newGame.findViewById(R.id.radioGroupGameType)).check(radioId);
        newGame.findViewById(R.id.btnStart).performClick();
        // Hands the new-game screen's result back to the game screen as a return to it would.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(newGame).getResultIntent());
    }

    /** Loads BEFORE_LAST, goes to its last position and plays on as black against the computer. */
    private MainActivity toTheLastMove() {
        MainActivity activity = loadRecord(BEFORE_LAST);
        // A long press on forward steps to the record's end.
        activity.findViewById(R.id.btnForward).performLongClick();
        restartAs(activity, R.id.radioGameType0);
        assertEquals(STATUS.WAITING, game.m_nStatus);
        // (7, 0) is h1, the move BEFORE_LAST's comment says ends the game.
        tap(activity, RevBoard.getXYToIndex(7, 0));
        settle(activity);
        return activity;
    }

    @Test
    public void playPlacesAndFlipsTheComputerAnswersAndIllegalSquaresAreRefused() {
        // In type 0 a person plays black against the computer as white, as the names in the
        // game-end test show.
        MainActivity activity = newGame(0, 1, 1);
        assertEquals(STATUS.WAITING, game.m_nStatus);
        // a1 is not legal at the start: the message says so and no move is made.
        tap(activity, 0);
        assertEquals(app.getString(R.string.main_mess_cant_move), text(activity, R.id.txtMess));
        assertEquals(1, game.getNumber());

        // f5 is 37; it flips e5, which is 36.
        tap(activity, RevBoard.getXYToIndex(5, 4));
        assertEquals(1, game.board[RevBoard.getXYToIndex(5, 4)]);
        assertEquals(1, game.board[RevBoard.getXYToIndex(4, 4)]);
        // The sound pool is a private field of the screen; piyo02 is played while the sound type
        // keeps its default 0.
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool")).wasResourcePlayed(R.raw.piyo02));
        assertEquals(STATUS.THINKING, game.m_nStatus);
        // White's answer comes from the search thread; move number 3 means it was played.
        waitFor(() -> game.getNumber() == 3);
        settle(activity);
        assertEquals(STATUS.WAITING, game.m_nStatus);
        // Index 1, the second move, was made by white.
        assertEquals(2, game.m_pRecordColor[1]);
        assertEquals(app.getString(R.string.main_mess_num, 2), text(activity, R.id.txtMessTurn));
    }

    @Test
    public void passDialogHandsTheMoveBack() {
        MainActivity activity = loadRecord(BEFORE_PASS);
        activity.findViewById(R.id.btnForward).performLongClick();
        // Type 2 is a game between two people, so the test plays white's f8 itself.
        restartAs(activity, R.id.radioGameType2);
        tap(activity, RevBoard.getXYToIndex(5, 7));
        settle(activity);
        assertEquals(" " + app.getString(R.string.main_mess_pass), ((TextView) dialog().findViewById(R.id.txtTitle)).getText().toString());
        // Until the dialog is answered, black is still next.
        assertEquals(1, game.m_nColorNext);
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals(2, game.m_nColorNext);
        assertEquals(STATUS.WAITING, game.m_nStatus);
    }

    @Test
    public void gameEndDialogShowsTheCountsAndTheWinnerAndTweets() {
        // Installing the tweet app's package makes the tweet button appear and lets its intent
        // target that package.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.twitter.android"));
        MainActivity activity = toTheLastMove();
        Dialog end = dialog();
        assertEquals("黒[プレイヤー] : 43", ((TextView) end.findViewById(R.id.txtBlackDiscs)).getText().toString());
        assertEquals("白[レベル1] : 21", ((TextView) end.findViewById(R.id.txtWhiteDiscs)).getText().toString());
        assertEquals(app.getString(R.string.main_mess_result_black, "プレイヤー"), ((TextView) end.findViewById(R.id.txtMess)).getText().toString());
        // The players were changed when the game was restarted, so nothing is counted.
        assertEquals(0, pref().getInt("1_RESULT_WIN_1", 0));

        // The neutral button is the tweet action.
        clickDialog(Dialog.BUTTON_NEUTRAL);
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.main_mess_tweet_hash)));
        assertEquals(STATUS.GAME_END, game.m_nStatus);
        // After tweeting the game stays ended, and the latest dialog is one with a level spinner.
        assertTrue(dialog().findViewById(R.id.spinnerLevel) != null);
    }

    @Test
    public void reviewRequestAfterAWinOpensTheStoreOncePerVersion() {
        // Five startups reach the review threshold, and no version has been stored yet, so the win
        // below brings the prompt.
        pref().edit().putInt("APP_STARTUP_COUNT", 5).commit();
        MainActivity activity = toTheLastMove();
        // Closing the game-end dialog brings up the review prompt.
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals(" " + app.getString(R.string.main_mess_review), ((TextView) dialog().findViewById(R.id.txtTitle)).getText().toString());
        clickDialog(Dialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        // setReviewVersion has stored this build's code, so the prompt will not return in this
        // version.
        assertFalse(app.isReviewRequest());
        assertTrue(dialog().findViewById(R.id.spinnerLevel) != null);
    }

    @Test
    public void hintMarksTheBestSquare() {
        MainActivity activity = newGame(2, 1, 1);
        // A low level keeps the search short.
        game.m_nLevelHint = 2;
        activity.findViewById(R.id.btnHint).performClick();
        // hintPos stays -1 until the search sets it.
        waitFor(() -> game.hintPos != -1);
        settle(activity);
        assertTrue(game.isPutOK(game.hintPos, 1));
        assertEquals(app.getString(R.string.main_mess_result_hint), text(activity, R.id.txtMess));
    }

    @Test
    public void reviewSteppingPausesAndATapPlaysOn() {
        MainActivity activity = newGame(2, 1, 1);
        // f5, d6 and c3, played alternately by the two people.
        int[] moves = {RevBoard.getXYToIndex(5, 4), RevBoard.getXYToIndex(3, 5), RevBoard.getXYToIndex(2, 2)};
        for (int move : moves) {
            tap(activity, move);
            settle(activity);
        }
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(STATUS.PAUSE, game.m_nStatus);
        // After three moves m_nLast is 2; one step back shows index 1, and -1 means before the
        // first move.
        assertEquals(1, game.m_nCur);
        assertTrue(text(activity, R.id.txtMess).startsWith(app.getString(R.string.main_mess_stopping)));
        activity.findViewById(R.id.btnBack).performLongClick();
        assertEquals(-1, game.m_nCur);
        // At the start back is disabled, as forward is at the end.
        assertFalse(activity.findViewById(R.id.btnBack).isEnabled());
        activity.findViewById(R.id.btnForward).performClick();
        assertEquals(0, game.m_nCur);
        // Tapping the message steps forward like the forward button.
        activity.findViewById(R.id.txtMess).performClick();
        assertEquals(1, game.m_nCur);
        activity.findViewById(R.id.btnForward).performLongClick();
        assertEquals(2, game.m_nCur);
        assertFalse(activity.findViewById(R.id.btnForward).isEnabled());
        // A swipe to the right steps back one move.
        fling(activity, 1);
        assertEquals(1, game.m_nCur);
        menu(activity, app.getString(R.string.main_menu_first_record));
        assertEquals(-1, game.m_nCur);
        menu(activity, app.getString(R.string.main_menu_last_record));
        assertEquals(2, game.m_nCur);
        // Back to index 1, where black plays the third move.
        activity.findViewById(R.id.btnBack).performClick();

        // Paused on black's turn in a game between two people: a tap plays on and cuts the record.
        tap(activity, RevBoard.getXYToIndex(2, 4));
        // c5 replaced the old c3 at index 2 and later moves were dropped, so the record ends
        // there.
        assertEquals(2, game.m_nLast);
        assertEquals(RevBoard.getXYToIndex(2, 4), game.m_pRecord[2]);
        assertEquals(STATUS.WAITING, game.m_nStatus);
    }

    @Test
    public void restartFromAReviewedPositionPlaysOnAgainstTheComputer() {
        MainActivity activity = loadRecord("F5d6C3d3C4");
        // Three steps forward show the position after c3, with white to play.
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.btnForward).performClick();
        restartAs(activity, R.id.radioGameType0);
        assertEquals(2, game.m_nLast);
        // White is now the computer, so it starts thinking at once and the players count as
        // changed.
        assertTrue(game.m_bChangePlayer);
        assertEquals(STATUS.THINKING, game.m_nStatus);
        // The move number reaches 5 when the computer's answer is played.
        waitFor(() -> game.getNumber() == 5);
        settle(activity);
        assertEquals(STATUS.WAITING, game.m_nStatus);
    }

    @Test
    public void resignCountsALossAndComputerGamesOfferStop() {
        // The person loses to the computer at level 4, so the loss is counted under that level
        // with the 1_ prefix.
        MainActivity activity = newGame(0, 1, 4);
        menu(activity, app.getString(R.string.main_str_resign));
        // The negative button cancels, and play goes on.
        clickDialog(Dialog.BUTTON_NEGATIVE);
        assertEquals(STATUS.WAITING, game.m_nStatus);
        menu(activity, app.getString(R.string.main_str_resign));
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals(STATUS.GAME_END, game.m_nStatus);
        assertEquals(1, pref().getInt("1_RESULT_LOSE_4", 0));

        // Type 3 has two computers, so there is no resign item, only stop.
        MainActivity computers = newGame(3, 1, 1);
        assertFalse(hasMenu(computers, app.getString(R.string.main_str_resign)));
        menu(computers, app.getString(R.string.main_str_stop));
        clickDialog(Dialog.BUTTON_POSITIVE);
        // settle waits for the search that was running when the game stopped.
        settle(computers);
        assertEquals(STATUS.GAME_END, game.m_nStatus);
    }

    @Test
    public void recordAnalysisEvaluatesEveryMoveAndCanBeStopped() throws InterruptedException {
        MainActivity activity = loadRecord(BEFORE_LAST + "H1");
        menu(activity, app.getString(R.string.main_menu_auto_analysis));
        Dialog analyze = dialog();
        ((Spinner) analyze.findViewById(R.id.spinnerLevel)).setSelection(0);
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewEvalGraph).getVisibility());
        // When the run is done, the completion dialog replaces the analysis dialog.
        waitFor(() -> dialog() != analyze);
        assertEquals(0, game.m_nAIMode);
        assertEquals(" " + app.getString(R.string.main_mess_complete_analysis), ((TextView) dialog().findViewById(R.id.txtTitle)).getText().toString());
        clickDialog(Dialog.BUTTON_POSITIVE);
        // Every position from 0 to m_nLast was evaluated.
        for (int i = 0; i <= game.m_nLast; i++) assertTrue("move " + i, game.m_recEvalTableValid[i]);
        assertEquals(-1, game.m_nCur);
        assertTrue(text(activity, R.id.txtMess), text(activity, R.id.txtMess).contains("e6:"));

        // From the current position, at a level that takes a while: the menu button stops it.
        activity.findViewById(R.id.btnForward).performClick();
        menu(activity, app.getString(R.string.main_menu_auto_analysis));
        ((Spinner) dialog().findViewById(R.id.spinnerLevel)).setSelection(19);
        ((RadioGroup) dialog().findViewById(R.id.rgStart)).check(R.id.radioStartCurrent);
        clickDialog(Dialog.BUTTON_POSITIVE);
        waitFor(() -> game.m_nAIMode == 3);
        Thread.sleep(100); // the user stops a search that is running, not one about to start
        activity.findViewById(R.id.btnMenu).performClick();
        // Pressing the menu button during the run asks whether to stop; the positive button
        // confirms.
        clickDialog(Dialog.BUTTON_POSITIVE);
        waitFor(() -> game.m_nAIMode == 0 && !game.m_bAIThinking);
        // The run stopped before reaching index 5.
        assertTrue(game.m_nCur < 5);
        assertTrue(hasMenu(activity, app.getString(R.string.main_menu_auto_analysis)));
    }

    @Test
    public void analyzeButtonChecksTheMovePlayedHere() {
        MainActivity activity = loadRecord("F5d6C3d3C4");
        game.m_nLevelHint = 2;
        // After one step forward the hint button becomes an analyze button for the move shown.
        activity.findViewById(R.id.btnForward).performClick();
        assertEquals(app.getString(R.string.main_btn_analyze), text(activity, R.id.btnHint));
        activity.findViewById(R.id.btnHint).performClick();
        // d6 is move index 1, which is why that table must now be valid.
        waitFor(() -> text(activity, R.id.txtMess).contains(" d6:"));
        assertTrue(game.m_recEvalTableValid[1]);
        assertEquals(game.m_sKifAnalysis, text(activity, R.id.txtMess));
    }

    @Test
    public void evalGraphShowsHidesAndMovesThroughTheRecord() {
        MainActivity activity = loadRecord("F5d6C3d3C4");
        View graph = activity.findViewById(R.id.viewEvalGraph);
        assertEquals(View.GONE, graph.getVisibility());
        menu(activity, app.getString(R.string.main_menu_eval_graph) + " " + app.getString(R.string.main_str_show));
        assertEquals(View.VISIBLE, graph.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Drawn at its laid-out size first, so a touch at the right edge picks the last move.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, graph.getWidth() - 1, 10, 0));
        assertEquals(game.m_nLast, game.m_nCur);
        menu(activity, app.getString(R.string.main_menu_eval_graph) + " " + app.getString(R.string.main_str_hide));
        assertEquals(View.GONE, graph.getVisibility());
    }

    @Test
    public void copyPutsTheRecordOnTheClipboard() {
        MainActivity activity = newGame(2, 1, 1);
        tap(activity, RevBoard.getXYToIndex(5, 4));
        settle(activity);
        tap(activity, RevBoard.getXYToIndex(3, 5));
        settle(activity);
        menu(activity, app.getString(R.string.main_menu_copy_kif));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("F5d6", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.main_mess_copy_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheBoardImageThroughTheProvider() {
        // Installing the messaging app's package makes its menu item appear; the tweet item stays
        // hidden because its package is not installed here.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("jp.naver.line.android"));
        MainActivity activity = loadRecord("F5d6C3");
        assertFalse(hasMenu(activity, app.getString(R.string.main_menu_sns_tweet)));
        menu(activity, app.getString(R.string.main_menu_sns_send_app));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // The image is served by the app's FileProvider, whose path cache the base class clears.
        assertEquals("net.daldalix.reversi.provider", image.getAuthority());
        assertTrue(image.getPath().endsWith("/result.png"));

        menu(activity, app.getString(R.string.main_menu_sns_line));
        Intent line = shadowOf(activity).getNextStartedActivity();
        assertTrue(line.getDataString(), line.getDataString().startsWith("line://msg/image/"));

        // A view not laid out yet has no image: the user is told, and nothing is sent.
        assertEquals("画面イメージが保存できませんでした", PostSNS.sendIntent(activity, new View(activity)));
        // Nothing was started after the failure.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyAndTopMenuAskBeforeReturningOk() {
        MainActivity activity = newGame(2, 1, 1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(" " + app.getString(R.string.main_mess_close_title), ((TextView) dialog().findViewById(R.id.txtTitle)).getText().toString());
        // The negative button keeps the screen open.
        clickDialog(Dialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        menu(activity, app.getString(R.string.main_menu_top));
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void recreatedScreenGoesOnWithTheGame() {
        ActivityController<MainActivity> controller =
                controller(MainActivity.class, newGameIntent(0, 1, 1));
        // The tap sets off the computer's search, and the screen is rebuilt while it runs; the
        // game lives in the application, so the answer still lands on the new screen.
        tap(controller.get(), RevBoard.getXYToIndex(5, 4));
        assertEquals(STATUS.THINKING, game.m_nStatus);
        controller.recreate();
        MainActivity activity = controller.get();
        waitFor(() -> game.getNumber() == 3);
        settle(activity);
        assertEquals(RevBoard.getXYToIndex(5, 4), game.m_pRecord[0]);
        assertEquals(STATUS.WAITING, game.m_nStatus);
    }

    private void fling(MainActivity activity, int right) {
        View board = activity.findViewById(R.id.viewRevBoard);
        long t = SystemClock.uptimeMillis();
        float y = board.getHeight() / 2f;
        // Starts 20 px in and moves 50 px per step to 200 px within 50 ms, a fast swipe; right set
        // to 1 goes rightward and -1 leftward.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 4; i++) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + right * i * 50, y, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20 + right * 200, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // The package manager shadow is given an ApplicationInfo with the same name, so the
        // installed package can be found.
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
