/*
 * Checks the game engine directly on the shared RevGame with no screen open: the start position
 * and its legal moves, flipping in every direction, a pass that does not end the game, refusal of
 * bad records, exact endgame values written to the per-move tables, the opening book at the lowest
 * level, and stopping a running search. Records are loaded with setRecordString and placed with
 * lastRecord or changeRecord before a move or search.
 */
package net.daldalix.reversi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The native engine's rules, through RevGame as the screens use it. */
public class EngineTest extends AppTestBase {

    /** A game whose last move, white's f6, closes lines in all eight directions. */
    static final String BEFORE_F6 = "E6f4G3d6C5b6C3e3C6c7B7f5A6b2D8d7E8a8F2e2B8c4D3a7F1e1F3c8A5h3B5a4G6b3A3d1B1e7G2b4H2h1G1c2C1h7F7g4H5a2D2g7G8h4F8h6G5a1h8";

    @Test
    public void startPositionMovesAndFlipsInEveryDirection() {
        assertEquals(1, game.getNumber());
        // With index x + y * 8, 27 is d4 and 36 is e5 (white, 2); 28 and 35 are e4 and d5 (black,
        // 1).
        assertEquals(2, game.board[27]);
        assertEquals(1, game.board[28]);
        assertEquals(1, game.board[35]);
        assertEquals(2, game.board[36]);
        // Only the first movableCount entries of movable count.
        assertArrayEquals(new int[] {19, 26, 37, 44}, java.util.Arrays.copyOf(game.movable, game.movableCount));
        // a1 is refused for black and the move number stays 1.
        assertFalse(game.putDisc(0, 1));
        assertEquals(1, game.getNumber());

        assertTrue(game.setRecordString(BEFORE_F6));
        game.lastRecord();
        assertEquals(2, game.m_nColorNext);
        int white = game.getColorNum(2);
        // f6 is 5 + 5 * 8 = 45; it is not on an edge, so all eight neighbours below are on the
        // board.
        int f6 = RevBoard.getXYToIndex(5, 5);
        game.move(f6);
        int flipped = 0;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (dx != 0 || dy != 0) assertEquals(2, game.board[f6 + dx + dy * 8]);
            }
        }
        // m_PrevBoard holds the board before the move, so each black-to-white change is one flip.
        for (int i = 0; i < 64; i++) if (game.m_PrevBoard[i] == 1 && game.board[i] == 2) flipped++;
        // White grows by the placed disc plus every flip.
        assertEquals(white + 1 + flipped, game.getColorNum(2));
        assertTrue(flipped >= 8);
        assertEquals(61, game.getNumber());
        assertTrue(game.isEnd());
    }

    @Test
    public void passIsNotAnEnd() {
        assertTrue(game.setRecordString(GameJobsTest.BEFORE_PASS + "f8"));
        game.lastRecord();
        // Black has no square but white has, so the game goes on with white to play.
        assertFalse(game.isAnyWherePutOK(1));
        assertTrue(game.isAnyWherePutOK(2));
        assertFalse(game.isEnd());
        assertEquals(2, game.m_nColorNext);
    }

    @Test
    public void recordCheckRefusesWhatIsNoLegalGameAndLeavesTheBoard() {
        // 37 is f5; the board is changed so the checks below can show that isKIFString leaves it
        // as it was.
        game.move(37);
        byte[] before = game.board.clone();
        for (String wrong : new String[] {"", "F5d", "F5d9", "F5x6", "F5F5", "F5e6",
                GameJobsTest.BEFORE_LAST + "H1A1"}) {
            // The message names the record that was wrongly accepted.
            assertFalse(wrong, game.isKIFString(wrong));
        }
        assertTrue(game.isKIFString("f5D6c3"));
        assertTrue(game.isKIFString(GameJobsTest.BEFORE_PASS + "f8c1E1"));
        // Checking records left the game at move 2.
        assertEquals(2, game.getNumber());
        game.setInitialBoard();
        assertEquals(1, game.getNumber());
        // The record still holds f5, so rebuilding up to index 0 gives the board saved after that
        // move.
        game.changeRecord(0);
        assertArrayEquals(before, game.board);
    }

    @Test
    public void exactEndgameValuesFillTheTable() {
        // Two empties, black to move: A3 then f8 ends 20 to 44 (-24); F8 then a3 ends 23 to 41
        // (-18), worked out square by square.
        assertTrue(game.setRecordString(RulesTest.MARKS));
        game.changeRecord(57);
        game.m_nLevelHint = 5;
        game.startSearch(2);
        int[] table = game.m_recEvalTable[58];
        for (int i = 0; i < 64; i++) {
            // 16 is a3 (0 + 2 * 8) and 61 is f8 (5 + 7 * 8); every other square must keep the
            // table's untouched value.
            if (i == 16) assertEquals(-24, table[i]);
            else if (i == 61) assertEquals(-18, table[i]);
            else assertEquals(-99999999, table[i]);
        }
        assertEquals(61, game.m_recBestPos[58]);
        assertEquals(2, game.m_recSearchMode[58]);
        assertEquals("【△】 a3:-24 (最善 f8:-18) [完全読み]", game.m_sKifAnalysis);

        // At the live position no move follows: the values are kept with no mark.
        assertTrue(game.setRecordString(RulesTest.MARKS.substring(0, 116)));
        game.lastRecord();
        game.startSearch(2);
        assertEquals(-18, game.m_recEvalTable[58][61]);
        assertEquals(0, game.m_recEvalDecision[58]);
        assertFalse(game.m_bAIThinking);
    }

    @Test
    public void computerPlaysTheBookLine() {
        assertTrue(game.setRecordString("F5d6C3d3C4"));
        game.lastRecord();
        game.m_nLevelHint = 1;
        game.startSearch(1);
        // Left to itself, the lowest level answers elsewhere; the book's only line here goes on f4.
        assertNotEquals(29, game.hintPos);
        game.m_nLevelWhite = 1;
        // With white at level 1 the search plays the book move and stores it as the record's sixth
        // move, index 5.
        assertEquals(29, game.startSearch(0));
        assertEquals(29, game.m_pRecord[5]);
    }

    @Test
    public void stopAbortsARunningSearchAtOnceAndTheNextOneRuns() throws Exception {
        // 40 characters are 20 moves, a middle position where a level 20 search runs long enough
        // to be stopped.
        assertTrue(game.setRecordString(RulesTest.MARKS.substring(0, 40)));
        game.lastRecord();
        game.m_nLevelHint = 20;
        int[] result = new int[1];
        Thread search = new Thread(() -> result[0] = game.startSearch(1));
        search.start();
        while (!game.m_bAIThinking) Thread.sleep(1);
        Thread.sleep(300);
        long start = System.currentTimeMillis();
        game.stopReversiAI();
        search.join();
        // The stop must end the search within a second.
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertEquals(RevGame.ABORT, result[0]);
        assertEquals(-1, game.hintPos);

        game.m_nLevelHint = 1;
        // A search started after the abort still returns a legal move for the side to play.
        assertTrue(game.isPutOK(game.startSearch(1), game.m_nColorNext));
    }
}
