/*
 * Base for Robolectric tests that drive the app's screens as a user would. Each test gets the
 * application and its shared RevGame, starts activities through controllers that are taken down
 * afterward, and stops any search still running. Helpers set the game fields the new-game screen
 * would set before starting MainActivity with a MODE extra, tap squares by working out their
 * screen position, and open the popup menu or press dialog buttons, idling the main looper so
 * posted work runs. Because the computer's search runs on another thread and moves animate on a
 * timer, waitFor polls a condition while idling, and settle waits for both to finish.
 */
package net.daldalix.reversi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;
import androidx.startup.InitializationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts screens as the app does and waits for the search thread and the animation timer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected RevApplication app;
    protected RevGame game;
    /**
     * Every screen started through controller() is listed here so tearDownActivities can take it
     * down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpApp() {
        // Creates the androidx startup provider, which runs the registered initializers as a real
        // process start would.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // Each test is a new process to the app, with its own files folder; FileProvider keeps the
        // paths of the first one it saw.
        ((HashMap<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        app = (RevApplication) RuntimeEnvironment.getApplication();
        // The same game object the screens use, so tests set its fields and read results directly.
        game = app.revGame;
    }

    @After
    public void tearDownActivities() {
        for (ActivityController<?> controller : controllers) {
            // A screen already destroyed by the test is skipped rather than taken through its
            // lifecycle again.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        // No search thread may outlive the test.
        game.stopReversiAI();
    }

    protected <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start and resume until it is shown.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller;
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    /** The game screen as Top starts it after the new-game screen (MODE 1). */
    protected MainActivity newGame(int type, int levelBlack, int levelWhite) {
        return start(MainActivity.class, newGameIntent(type, levelBlack, levelWhite));
    }

    protected Intent newGameIntent(int type, int levelBlack, int levelWhite) {
        // Only fills the game fields and builds the intent; starting it is left to the caller, so
        // a test can keep the controller, as the recreation test does.
        game.m_nGameType = type;
        game.m_nLevelBlack = levelBlack;
        game.m_nLevelWhite = levelWhite;
        return new Intent(app, MainActivity.class).putExtra("MODE", 1);
    }

    /** The game screen as Top starts it after a record was pasted (MODE 2). */
    protected MainActivity loadRecord(String record) {
        // The record must load before the screen starts, so a bad record fails here and not inside
        // the screen.
        assertTrue(game.setRecordString(record));
        return start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("MODE", 2));
    }

    protected void waitFor(BooleanSupplier condition) {
        // 30 seconds at most; each pass first runs work queued on the main thread, such as results
        // posted back by the search, then checks.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A real sleep lets the search thread go on between checks.
            sleep(10);
        }
    }

    /** Waits until no search runs and the move animation's last tick (after its frame 0) has run. */
    protected void settle(MainActivity activity) {
        // One check can pass in the short gap between a move and the search or animation it sets
        // off; passing twice with 100 ms between lets that next step start and be waited for too.
        for (int i = 0; i < 2; i++) {
            waitFor(() -> !game.m_bAIThinking && activity.animCounter == 0);
            sleep(100);
        }
        // Runs anything the last tick posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers and lambdas need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    protected AlertDialog dialog() {
        // Fails the test when no dialog has been shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    protected void clickDialog(int which) {
        // which is one of the Dialog.BUTTON_ constants.
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the game screen's menu and picks the item whose title starts with the given text. */
    protected void menu(MainActivity activity, String title) {
        PopupMenu popup = openMenu(activity);
        MenuItem item = menuItem(popup, title);
        if (item == null) throw new AssertionError("no menu item " + title);
        // Calls the listener directly, as picking the item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean hasMenu(MainActivity activity, String title) {
        PopupMenu popup = openMenu(activity);
        boolean found = menuItem(popup, title) != null;
        // Dismissed so checking for an item leaves no popup open.
        popup.dismiss();
        return found;
    }

    private static PopupMenu openMenu(MainActivity activity) {
        activity.findViewById(R.id.btnMenu).performClick();
        // The latest popup is the one this click opened.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static MenuItem menuItem(PopupMenu popup, String title) {
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // Matched by prefix, so a title with extra text after it, such as the graph item's
            // show or hide word, still matches.
            if (item.getTitle().toString().startsWith(title)) return item;
        }
        return null;
    }

    /** Taps a square of the board as a finger does. */
    protected void tap(MainActivity activity, int pos) {
        RevBoardView board = activity.findViewById(R.id.viewRevBoard);
        // Drawn once into an offscreen bitmap, as a board on screen would have been, before it is
        // touched.
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
        float density = activity.getResources().getDisplayMetrics().density;
        // Square size is the view width less a 25 dp frame, plus 1, over 8; the grid starts 20 dp
        // in. Example: width 1000 px at density 1 gives 976 / 8 = 122, so square 0's centre is at
        // 20 + 61 = 81.
        float cell = (board.getWidth() - 25 * density + 1) / 8;
        float x = 20 * density + cell * (RevBoard.getIndexToX(pos) + 0.5f);
        float y = 20 * density + cell * (RevBoard.getIndexToY(pos) + 0.5f);
        long t = SystemClock.uptimeMillis();
        // Down, then up 50 ms later at the same point, makes a tap.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
