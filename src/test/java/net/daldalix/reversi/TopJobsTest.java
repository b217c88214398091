/*
 * Starts the top screen in Robolectric and clicks through its buttons. Each screen that a click
 * starts is then started from the intent that Robolectric recorded, and its result is handed back
 * with receiveResult where the top screen waits for one. The game, app and preference store come
 * from the base class and are checked after each step. The ad and consent classes used here answer
 * through messages posted to the main looper, so some tests run the looper before checking them.
 * The last test calls ApiModelHelper's wrappers directly.
 */
package net.daldalix.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Region;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.impl.foreground.SystemForegroundService;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.google.android.gms.ads.AdView;
import com.ralnevan.insight.b.ApiModelHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The top screen's jobs and the screens it opens. */
public class TopJobsTest extends AppTestBase {

    /**
     * Each test builds the top screen the same way: through the base class's start, with an
     * explicit intent.
     */
    private TopActivity top() {
        return start(TopActivity.class, new Intent(app, TopActivity.class));
    }

    @Test
    public void startShowsTopScreenCountsTheStartAndFillsTheAdSlots() {
        TopActivity top = top();
        assertEquals("Ver2.0.0", text(top, R.id.txtVersionName));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertSame(game, app.revGame);
        // Preferences start empty in each Robolectric test, so this 1 is the start counted by
        // opening the screen.
        assertEquals(1, pref().getInt("APP_STARTUP_COUNT", 0));
        ViewGroup slot = top.findViewById(R.id.layoutAdmob);
        // Right after start the ad slot is empty. Only after 3 s of main-looper time is an AdView
        // in it, and by then the app-open manager exists.
        assertEquals(0, slot.getChildCount());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(slot.getChildAt(0) instanceof AdView);
        assertNotNull(app.appOpenManager);
    }

    @Test
    public void newGameFromTopStartsTheGameAndTheComputerPlays() {
        TopActivity top = top();
        top.findViewById(R.id.btnGameStart).performClick();
        Intent intent = shadowOf(top).getNextStartedActivityForResult().intent;
        assertEquals(NewGameActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<NewGameActivity> settings = controller(NewGameActivity.class, intent);
        NewGameActivity newGame = settings.get();
        assertEquals(20, ((Spinner) newGame.findViewById(R.id.spinnerLevelBlack)).getCount());
        ((RadioGroup) newGame.findViewById(R.id.radioGroupGameType)).check(R.id.radioGameType1);
        // Choosing type 1 enables black's level spinner.
        assertTrue(newGame.findViewById(R.id.spinnerLevelBlack).isEnabled());
        ((Spinner) newGame.findViewById(R.id.spinnerLevelBlack)).setSelection(1);
        newGame.findViewById(R.id.btnStart).performClick();
        assertTrue(newGame.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(newGame).getResultCode());
        assertEquals(1, game.m_nGameType);
        assertEquals(2, game.m_nLevelBlack);

        // Handing the new-game result back to the top screen makes it start MainActivity with MODE
        // 1.
        shadowOf(top).receiveResult(intent, Activity.RESULT_OK, shadowOf(newGame).getResultIntent());
        Intent main = shadowOf(top).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("MODE", 0));
        MainActivity activity = start(MainActivity.class, main);
        // The test itself makes no move, so black's 4 discs (2 at the start, 1 placed and 1
        // turned) come from the computer's first move. Waiting and settling let that move finish
        // before the game is seen WAITING.
        waitFor(() -> game.getNumber() == 2);
        settle(activity);
        assertEquals(STATUS.WAITING, game.m_nStatus);
        assertEquals(4, game.getColorNum(1));
    }

    @Test
    public void pasteLoadsARecordAndRefusesEmptyOrWrongText() {
        TopActivity top = top();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        top.findViewById(R.id.btnKifPaste).performClick();
        // An empty clipboard gives the no-data toast.
        assertEquals(app.getString(R.string.top_mess_no_data), ShadowToast.getTextOfLatestToast());

        // Z9 names no square, so the text is refused with its own toast and no screen starts.
        clipboard.setPrimaryClip(ClipData.newPlainText("kif", "F5d6Z9"));
        top.findViewById(R.id.btnKifPaste).performClick();
        assertEquals(app.getString(R.string.top_mess_not_match_type), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(top).getNextStartedActivity());

        clipboard.setPrimaryClip(ClipData.newPlainText("kif", "F5d6C3"));
        top.findViewById(R.id.btnKifPaste).performClick();
        assertEquals(app.getString(R.string.top_mess_read), ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("MODE", 0));
        MainActivity activity = start(MainActivity.class, intent);
        // Three moves load with MODE 2. The game opens at the start (m_nCur -1) with m_nLast 2,
        // the third move's index, so the turn text shows 0 and forward is enabled.
        assertEquals(-1, game.m_nCur);
        assertEquals(2, game.m_nLast);
        assertEquals(app.getString(R.string.main_mess_num, 0), text(activity, R.id.txtMessTurn));
        assertTrue(activity.findViewById(R.id.btnForward).isEnabled());
    }

    @Test
    public void resultsScreenListsEachLevelWithItsRate() {
        // Level 3 gets 2 wins, 1 loss and 4 draws.
        pref().edit().putInt("1_RESULT_WIN_3", 2).putInt("1_RESULT_LOSE_3", 1).putInt("1_RESULT_DRAW_3", 4).commit();
        TopActivity top = top();
        top.findViewById(R.id.btnResult).performClick();
        Intent intent = shadowOf(top).getNextStartedActivityForResult().intent;
        ResultActivity result = start(ResultActivity.class, intent);
        ListView list = result.findViewById(R.id.lstResult);
        assertEquals(21, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("レベル3", ((android.widget.TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.txtWin)).getText().toString());
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.txtLose)).getText().toString());
        assertEquals("4", ((android.widget.TextView) row.findViewById(R.id.txtDraw)).getText().toString());
        // The rate leaves draws out: 2 / (2 + 1) is 66.7 %, shown as 67 %, whereas counting draws
        // would give 2 / 7, about 29 %.
        assertEquals("67%", ((android.widget.TextView) row.findViewById(R.id.txtRate)).getText().toString());
        // Level 1 has no games, so its rate is blank rather than 0 %.
        View empty = list.getAdapter().getView(1, null, list);
        assertEquals("", ((android.widget.TextView) empty.findViewById(R.id.txtRate)).getText().toString());
        // Row n holds level n: row 3 is named レベル3, and row 20 takes entry 19 of level_array.
        assertEquals("レベル3", ((GameResult) list.getItemAtPosition(3)).name);
        assertEquals(app.getResources().getStringArray(R.array.level_array)[19], ((GameResult) list.getItemAtPosition(20)).name);
        result.findViewById(R.id.btnBack).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void settingsAreSavedAndTakeEffect() {
        TopActivity top = top();
        top.findViewById(R.id.btnSetting).performClick();
        Intent intent = shadowOf(top).getNextStartedActivityForResult().intent;
        SettingActivity setting = start(SettingActivity.class, intent);
        ((RadioGroup) setting.findViewById(R.id.rgKomaOto)).check(R.id.radioKomaOto_OFF);
        ((RadioGroup) setting.findViewById(R.id.rgKomaOtoType)).check(R.id.radioKomaOtoType_Pachi);
        ((RadioGroup) setting.findViewById(R.id.rgKomaImage)).check(R.id.radioKomaImage_Disc);
        ((RadioGroup) setting.findViewById(R.id.rgMovableMark)).check(R.id.radioMovableMark_OFF);
        ((Spinner) setting.findViewById(R.id.spinnerLevelHint)).setSelection(2);
        setting.findViewById(R.id.btnOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // Once the result is back, m_nLevelHint is 3 (position 2 + 1), and reading the store gives
        // the values chosen above: Pachi and Disc as type 1, movable marks off.
        shadowOf(top).receiveResult(intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());

        assertEquals(3, game.m_nLevelHint);
        assertFalse(pref().getBoolean("KOMA_OTO", true));
        app.readSettings();
        assertFalse(app.m_bKomaOto);
        assertEquals(1, app.m_nKomaOtoType);
        assertEquals(1, app.m_nKomaImgType);
        assertFalse(app.m_bMovableMark);
        assertEquals(3, app.m_nLevelHint);
    }

    @Test
    public void backKeyAsksBeforeQuitting() {
        TopActivity top = top();
        // Back does not quit at once. It opens a dialog whose adView is GONE.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(top.isFinishing());
        assertEquals(View.GONE, dialog().findViewById(R.id.adView).getVisibility());
        // The neutral button closes the dialog and the screen stays. A second back, answered with
        // the positive button, finishes it.
        clickDialog(Dialog.BUTTON_NEUTRAL);
        assertFalse(top.isFinishing());
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertTrue(top.isFinishing());
    }

    @Test
    public void linksOpenViewIntentsAndMarketFallsBackToTheWeb() {
        TopActivity top = top();
        top.findViewById(R.id.btnSendRequest).performClick();
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The request link is a VIEW intent whose data ends with ver=42.
        assertTrue(intent.getDataString().endsWith("ver=42"));

        // No store app: the market link cannot be opened, so the same page opens over https.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.daldalix.shogi&hl=ja"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities(true), Robolectric's startActivity throws when no activity resolves
        // the intent, so the market link fails. The browser is registered first so that the https
        // fallback can start.
        shadowOf(app).checkActivities(true);
        top.findViewById(R.id.layoutShogi).performClick();
        assertEquals(web.getData(), shadowOf(top).getNextStartedActivity().getData());
    }

    @Test
    public void appOpenAdIsFetchedOnStartAndShownWhenTheAppReturns() {
        // ProcessLifecycleOwner is one per JVM and follows only the first test's application, so
        // the host's part (the whole app going to the background and back) is played here.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Stopping the process first makes the later ON_START a real change of state, which is the
        // only kind that the process lifecycle's observers hear.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        ActivityController<TopActivity> controller = controller(TopActivity.class, new Intent(app, TopActivity.class));
        // The app-open ad is handed over through a posted message, so the looper is run before
        // isAdAvailable is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(app.appOpenManager.isAdAvailable());
        // On this first start an ad is ready, yet no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());

        // The order follows a real return from the background: the activity stops before the
        // process does and starts before the process does.
        controller.pause().stop();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        controller.start().resume();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // This time the full-screen ad dialog is showing.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        // After the dialog closes and the looper runs, an ad is available again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(app.appOpenManager.isAdAvailable());
    }

    @Test
    public void apiModelHelperWrapsPlatformObjects() {
        Uri uri = Uri.parse("content://media/external");
        // Each wrapper gives back the platform object built from its arguments: the trigger keeps
        // the URI, the remote user keeps the package, and one region gives a region count of 1.
        assertEquals(uri, ApiModelHelper.createTriggerContentUri(uri, 1).getUri());
        assertEquals("pkg", ApiModelHelper.createRemoteUserInfo("pkg", 1, 2).getPackageName());
        HashMap<Region, View> delegates = new HashMap<>();
        delegates.put(new Region(0, 0, 10, 10), new View(app));
        assertEquals(1, ApiModelHelper.createTouchDelegateInfo(delegates).getRegionCount());
        assertNotNull(ApiModelHelper.createDecoratedMediaCustomViewStyle());
        EditorInfo editorInfo = new EditorInfo();
        String[] types = {"image/png"};
        ApiModelHelper.setContentMimeTypes(editorInfo, types);
        // The array is set as it is, the same instance.
        assertSame(types, editorInfo.contentMimeTypes);
        AppLovinFullscreenActivity adActivity = Robolectric.buildActivity(AppLovinFullscreenActivity.class).setup().get();
        // The dispatcher returned is the activity's own.
        assertSame(adActivity.getOnBackInvokedDispatcher(), ApiModelHelper.getOnBackInvokedDispatcher(adActivity));

        app.getSystemService(NotificationManager.class)
                .createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        SystemForegroundService service = Robolectric.buildService(SystemForegroundService.class).get();
        // After the call through the wrapper, the service's last foreground notification is the
        // one built above.
        ApiModelHelper.startForeground(service, 7, notification, 0);
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
        ApiModelHelper.noOp();
    }
}
