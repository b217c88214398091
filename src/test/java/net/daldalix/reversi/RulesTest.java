/*
 * Drives the game object and the settings store directly, with no screen, through the game, app
 * and pref() members that the base class supplies. Records are loaded from move strings, stepped
 * with changeRecord and checked through the game's fields, while results, settings and start
 * counts are written and then read back from the preferences.
 */
package net.daldalix.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that the jobs rest on: records, analysis marks, results, settings. */
public class RulesTest extends AppTestBase {

    /**
     * A game whose last eight moves get every analysis mark: F1 ×, h1 none (4 worse), B3 ○, e1 △,
     * B8 ◎, a8 ×, A3 △, and f8 none (the only move).
     */
    static final String MARKS = "F5f6E6f4G6d7C3c5D3g4C6c4E8g7F3c7H4b2G5h3B4f2E7e3G8a4C2c8B5d6A2c1B1h8D1a5H2e2B7a6G3f7G2h5D2b6H7g1H6a1A7d8F1h1B3e1B8a8A3f8";

    @Test
    public void recordStringRoundTripsWithAPassAndReplaysIt() {
        // f8 and c1 are both lower case, so white moves twice, and black's pass between them is
        // written as no letters at all.
        String record = GameJobsTest.BEFORE_PASS + "f8c1E1";
        assertTrue(game.setRecordString(record));
        assertEquals(2, game.m_nGameType);
        // A loaded record opens at the start position (m_nCur -1) and keeps all 32 moves (last
        // index 31) for stepping forward.
        assertEquals(-1, game.m_nCur);
        assertEquals(31, game.m_nLast);
        assertEquals(record, game.getRecordString());
        // Showing move 29, white's f8, leaves white (2) to move again, because black has to pass
        // before c1.
        game.changeRecord(29);
        assertEquals(2, game.m_nColorNext);
        // F5 cannot be played twice, so the string is refused and the record already loaded stays
        // as it was.
        assertFalse(game.setRecordString("F5F5"));
        assertEquals(record, game.getRecordString());
    }

    @Test
    public void changeRecordRestoresClocksAndTheSideToMove() {
        game.m_nGameType = 2;
        game.startGame();
        game.move(37);
        game.move(43);
        game.move(18);
        // Showing move 1 pauses the game with black (1) to move and both clocks at 1, and
        // m_PrevBoard, the board before the shown move, still has that move's square 43 empty.
        game.changeRecord(1);
        assertEquals(STATUS.PAUSE, game.m_nStatus);
        assertEquals(1, game.m_nColorNext);
        assertEquals(1, game.m_TotalTimeBlack);
        assertEquals(1, game.m_TotalTimeWhite);
        assertEquals(0, game.m_PrevBoard[43]);
        // At -1, the start position, black's clock is back at 0. lastRecord shows the third move,
        // which is black's, so black's clock reads 2 and white (2) is next.
        game.changeRecord(-1);
        assertEquals(0, game.m_TotalTimeBlack);
        assertEquals(1, game.m_nColorNext);
        game.lastRecord();
        assertEquals(2, game.m_TotalTimeBlack);
        assertEquals(2, game.m_nColorNext);
    }

    @Test
    public void restartCutsTheRecordAtTheShownPosition() {
        assertTrue(game.setRecordString("F5d6C3d3C4"));
        game.changeRecord(1);
        // Restarting from move 1 drops every later move: m_nLast becomes 1, later record slots go
        // back to -1 and their colours to 0, so only "F5d6" is left and play waits for the next
        // move.
        game.restartGame(false);
        assertEquals(1, game.m_nLast);
        assertEquals(-1, game.m_pRecord[2]);
        assertEquals(0, game.m_pRecordColor[4]);
        assertFalse(game.m_bChangePlayer);
        assertEquals(STATUS.WAITING, game.m_nStatus);
        assertEquals("F5d6", game.getRecordString());
    }

    @Test
    public void analysisMarksFollowTheLossAgainstTheBestMove() {
        assertTrue(game.setRecordString(MARKS));
        game.m_nLevelHint = 5;
        int[] marks = {1, 0, 3, 2, 4, 1, 2, 0};
        // The codes are 0 none, 1 ×, 2 △, 3 ○, 4 ◎, in the order of the list on MARKS. Each pass
        // shows the position before move 52 + i and searches it, and that move's mark is then read
        // from m_recEvalDecision.
        for (int i = 0; i < marks.length; i++) {
            game.changeRecord(51 + i);
            game.startSearch(2);
            assertEquals("move " + (52 + i), marks[i], game.m_recEvalDecision[52 + i]);
        }
        // Showing move 55 puts the text for the next move, b8 with ◎ and -30, into m_sKifAnalysis.
        game.changeRecord(55);
        assertEquals("【◎】 b8:-30 [完全読み]", game.m_sKifAnalysis);
    }

    @Test
    public void resultsAreCountedPerComputerLevelForGamesAgainstTheComputer() {
        MainActivity activity = loadRecord("F5d6C3");
        game.m_nLevelBlack = 7;
        game.m_nLevelWhite = 5;
        game.m_nGameType = 0;
        // With type 0, a win (1) is counted under white's level 5; with type 1, the loss (-1) and
        // the draw are counted under black's level 7.
        activity.saveGameResult(1);
        game.m_nGameType = 1;
        activity.saveGameResult(-1);
        activity.saveGameResult(0);
        game.m_nGameType = 2;
        activity.saveGameResult(1);
        game.m_nGameType = 3;
        activity.saveGameResult(1);
        // The type 2, type 3 and swapped-player saves count nothing: WIN_5 stays 1, WIN_7 stays 0,
        // and there are six 1_RESULT_ keys in all.
        game.m_nGameType = 0;
        game.m_bChangePlayer = true;
        activity.saveGameResult(1);
        assertEquals(1, pref().getInt("1_RESULT_WIN_5", 0));
        assertEquals(1, pref().getInt("1_RESULT_LOSE_7", 0));
        assertEquals(1, pref().getInt("1_RESULT_DRAW_7", 0));
        assertEquals(0, pref().getInt("1_RESULT_WIN_7", 0));
        assertEquals(6, pref().getAll().keySet().stream().filter(k -> k.startsWith("1_RESULT_")).count());
    }

    @Test
    public void settingsHaveDefaultsAndKeepTheAnalysisLevel() {
        app.m_nLevelHint = 3;
        app.m_bMovableMark = false;
        // On an empty store, readSettings overwrites the 3 and the false set just before with the
        // defaults: m_bKomaOto on, types 0, movable marks on, hint level 19.
        app.readSettings();
        assertTrue(app.m_bKomaOto);
        assertEquals(0, app.m_nKomaOtoType);
        assertEquals(0, app.m_nKomaImgType);
        assertTrue(app.m_bMovableMark);
        assertEquals(19, app.m_nLevelHint);

        // 6 is stored, the field is then set to 1, and reading brings 6 back, so this level is
        // kept by the settings store.
        app.m_nLevelKifAnalysis = 6;
        app.writeSettings();
        app.m_nLevelKifAnalysis = 1;
        app.readSettings();
        assertEquals(6, app.m_nLevelKifAnalysis);
    }

    @Test
    public void verup170MovesOldResultsOnce() {
        pref().edit().putInt("RESULT_WIN_3", 2).putInt("RESULT_LOSE_3", 1).putInt("RESULT_DRAW_12", 4)
                .putInt("APP_STARTUP_COUNT", 9).commit();
        // Running it twice still leaves the old counts under the 1_ prefix, unchanged rather than
        // doubled, and removes the old keys, while APP_STARTUP_COUNT keeps its 9.
        app.verup170();
        app.verup170();
        assertEquals(2, pref().getInt("1_RESULT_WIN_3", 0));
        assertEquals(1, pref().getInt("1_RESULT_LOSE_3", 0));
        assertEquals(4, pref().getInt("1_RESULT_DRAW_12", 0));
        assertFalse(pref().contains("RESULT_WIN_3"));
        assertFalse(pref().contains("RESULT_DRAW_12"));
        assertEquals(9, pref().getInt("APP_STARTUP_COUNT", 0));
    }

    @Test
    public void reviewIsAskedAfterEnoughStartsOncePerVersion() {
        // Four starts do not yet ask and the fifth does. setReviewVersion stops the request, and a
        // stored version of 41, which differs from the one just stored, makes it ask again.
        for (int i = 0; i < 4; i++) app.setAppStartupCount();
        assertFalse(app.isReviewRequest());
        app.setAppStartupCount();
        assertTrue(app.isReviewRequest());
        app.setReviewVersion();
        assertFalse(app.isReviewRequest());
        pref().edit().putInt("REVIEW_VERSION", 41).commit();
        assertTrue(app.isReviewRequest());
    }
}
