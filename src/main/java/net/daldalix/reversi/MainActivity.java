/*
 * Runs the main reversi game screen. It connects the board view, the evaluation graph, the buttons
 * and the message area to one RevGame instance held by RevApplication. A computer or analysis move
 * goes from startSearch, which hands a mode to RevSearchBackground, to recvSearchEnd. For game
 * moves this leads to postMove, which starts a 30 ms animation timer; when that countdown ends,
 * the timer callback opens the game-end or pass dialog or starts the next search. The UI-thread
 * timer callbacks share dialogActive, animCounter and display with the rest of the class and skip
 * work while a dialog is open. Each change to game state is followed by updateDisp so that labels
 * and button enablement match the status.
 */
package net.daldalix.reversi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

//============================================================================
//概要    : 主画面
//         ・オセロの盤面を表示する。
//         ・操作ボタンで対戦設定、一手戻す・進む、ヒント、投了・停止などの操作を行う。
//============================================================================

public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
	private static final String LOG_TAG = "Rev#MainActivity";

	// アプリ全体で共有とする項目
	private RevApplication revApp = null;
	/**
	 * Taken from RevApplication in onCreate. It lives on the application object, so the position,
	 * status and AI mode are still there when this activity is recreated, and the resume branch in
	 * onCreate relies on that.
	 */
	private RevGame revGame = null;

	// 効果音
	private SoundPool soundPool;
	/**
	 * Maximum number of streams the SoundPool may play at once.
	 */
	final int SOUND_POOL_MAX = 4;
	/**
	 * Holds two loaded sound IDs. postMove indexes this array with revApp.m_nKomaOtoType, so that
	 * setting must be 0 or 1 or play will throw.
	 */
	private int[] soundIDMove = new int[2];

	// アニメ用
	private Timer timerAnim = null;
	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity.
	 * Timer ticks are posted through it so that view work runs on that thread.
	 */
	private Handler handlerAnim = new Handler();
	/**
	 * Animation frame countdown. startAnimationTimer sets it to 9 and each tick lowers it toward
	 * 0. While it is nonzero the clock timer skips its updates, and changeRecord forces it back to
	 * 0.
	 */
	public int animCounter = 0;

	// 時間表示更新用 タイマー
	private Timer timerTime = null;
	/**
	 * Posts the 500 ms clock ticks from the timer thread back to the UI thread.
	 */
	private Handler handlerTime = new Handler();

	// リクエストコードとレスポンスコード
	private final int RC_SETTING    = 0;
	/**
	 * onActivityResult uses these request codes to tell a new-game result from a restart result.
	 * The settings code is matched there but does nothing.
	 */
	private final int RC_NEW_GAME   = 1;
	private final int RC_RESTART    = 2;

	// AdMob
	private AdView m_admobView = null;

	/**
	 * messDialog takes one of these modes. The mode chooses what its positive button does and
	 * which extra buttons are added.
	 */
	public static final int DIALOG_MODE_PASS  = 1;
	public static final int DIALOG_MODE_GAMEEND = 2;
	public static final int DIALOG_MODE_TORYO = 3;
	public static final int DIALOG_MODE_STOP = 4;
	public static final int DIALOG_MODE_NOP = 5;
	public static final int DIALOG_MODE_STOP_KIF_ANALYSIS = 6;
	public static final int DIALOG_MODE_START_KIF_ANALYSIS = 7;
	public static final int DIALOG_MODE_CLOSE = 8;
	public static final int DIALOG_MODE_REVIEW_REQUEST = 9;

	/**
	 * Every dialog method sets this to true and every one of their button handlers clears it. Both
	 * timers skip their ticks while it is true, so the animation countdown stops and resumes only
	 * after the dialog closes.
	 */
	private boolean dialogActive = false; // ダイアログ表示中
	/**
	 * A pre-inflated dialog body with its own AdView, shared by all ad dialogs. After a dialog
	 * that used it is dismissed, it is destroyed and inflated again, except on close, where the
	 * activity finishes.
	 */
	private View viewMessDialogAD = null; // AdMob付きのダイアログView

	/**
	 * True only between onResume and onPause or onNewIntent. postMove checks it so the move sound
	 * is played only while the screen is visible.
	 */
	private boolean display = false;      // 表示中

	// SNS
	private boolean twitterAppInstalled = false;
	/**
	 * Filled once in onCreate. These flags decide whether the tweet and LINE entries appear in the
	 * popup menu and whether the game-end dialog gets a tweet button.
	 */
	private boolean lineAppInstalled    = false;

	// メニューID
	private final int MENU_TORYO       = 1;
	/**
	 * Item IDs for the popup built in btnMenuClick. The click listener matches them in its switch,
	 * so each must stay unique.
	 */
	private final int MENU_FIRST_RECORD       = 2;
	private final int MENU_LAST_RECORD        = 3;
	private final int MENU_RESTART     = 4;
	private final int MENU_COPY_KIF    = 5;
	private final int MENU_SAVE_KIF    = 6;
	private final int MENU_SNS_TWEET   = 7;
	private final int MENU_SNS_LINE    = 8;
	private final int MENU_SNS_SEND_APP = 9;
	private final int MENU_KIF_SEND_APP = 10;
	private final int MENU_KIF_RESTORE  = 11;
	private final int MENU_AUTO_ANALYSIS= 12;
	private final int MENU_EVAL_GRAPH   = 13;
	private final int MENU_SETTING      = 14;
	private final int MENU_TOP          = 15;
	private final int MENU_GAME_START   = 16;

	//------------------------------------------------------------------------
	//概要  : onCreate
	//------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each onCreate runs three things in order: view wiring and sound loading, banner setup,
		// and then starting or resuming the game according to the saved continue flag and the MODE
		// extra.
		super.onCreate(savedInstanceState);

		Logger.d(LOG_TAG, "\u5bfe\u5c40\u753b\u9762 onCreate()");

		// viewの取得
		setContentView(R.layout.activity_main);

		// ステータスバーを消す
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// アクションバーを表示させない
		getActionBar().hide();

		// ダイアログ表示中ではない
		dialogActive = false;

		// 表示中ではない
		display = false;

		// 画面密度取得
		float density = getResources().getDisplayMetrics().density;

		// キー、イベントの設定
		Button button = (Button) findViewById(R.id.btnMenu);
		// The menu button opens the popup menu. While an analysis is running after game end, it
		// opens the stop-analysis confirmation instead.
		button.setOnClickListener(this);

		// The back button has two actions: a click steps one move back and a long press jumps to
		// the start position.
		ImageButton imgButton = (ImageButton) findViewById(R.id.btnBack);
		imgButton.setOnClickListener(this);
		imgButton.setOnLongClickListener(this);

		imgButton = (ImageButton) findViewById(R.id.btnForward);
		imgButton.setOnClickListener(this);
		imgButton.setOnLongClickListener(this);

		button = (Button) findViewById(R.id.btnHint);
		button.setOnClickListener(this);

		// Tapping the message area also steps forward one move, but only when stopped or ended
		// (see onClick).
		TextView textView = (TextView) findViewById(R.id.txtMess);
		textView.setOnClickListener(this);

		//----------------------------------------------------------------
		// 効果音
		//----------------------------------------------------------------
		// コマ音用のサウンドプールを作成
		soundPool = new SoundPool(SOUND_POOL_MAX, AudioManager.STREAM_MUSIC, 0);
		// コマ音のロード
		soundIDMove[0] = soundPool.load(getApplicationContext(), R.raw.piyo02, 1);
		// SoundPool.load returns its ID at once and loads in the background, so a play call made
		// very soon after startup may not sound.
		soundIDMove[1] = soundPool.load(getApplicationContext(), R.raw.pachi, 1);

		//================================================================
		// アプリケーションデータ
		//================================================================
		// アプリケーションデータの取得
		revApp = (RevApplication) getApplication();
		// オセロゲームの実体
		revGame = revApp.revGame;

		//================================================================
		// 盤面の表示
		//================================================================
		// View設定用のインスタンスを取得
		RevBoardView revBoardView = (RevBoardView) findViewById(R.id.viewRevBoard);
		// 盤面データを渡す
		revBoardView.setRevGame(revApp, revGame);
		// MainActivityを渡す
		revBoardView.setMainActivity(this);

		//================================================================
		// 評価グラフの表示
		//================================================================
		EvalGraphView evalGraphView = (EvalGraphView)findViewById(R.id.viewEvalGraph);
		// The graph gets both the game and this activity. changeDispEvalGraph then applies the
		// stored visibility flag before any branch below resets it.
		evalGraphView.setRevGame(revGame, this);
		changeDispEvalGraph(); // 表示状態を反映

		//================================================================
		// 中断からの復帰かどうか（フラグは一度だけ参照してクリア）
		//================================================================
		boolean bContinue = revApp.m_bMainActivityContinue;
		// The flag is read once and cleared at once, so only this creation sees it. onStop sets it
		// again whenever the activity stops without finishing.
		revApp.m_bMainActivityContinue = false;
		Logger.i(LOG_TAG, "m_bMainActivityContinue:" + bContinue);

		// 画面更新
		updateDisp();

		// 対局時間計測用タイマーの開始（常時起動）
		startTimeTimer();

		//----------------------------------------------------------------
		// 音量ボタンでメディア音量を調整する
		//----------------------------------------------------------------
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//----------------------------------------------------------------
		// AdMobの設定
		//----------------------------------------------------------------
		Logger.d(LOG_TAG, "AdMob\u30d0\u30ca\u30fc\u4f5c\u6210");
		// The banner is created in code, not in the layout, so its adaptive size can be set before
		// it is added to layoutAdmob.
		m_admobView = new AdView(this);
		m_admobView.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); // リリース用：広告ID

		//----------------------------------------------------------------
		// AdMobのバナー設定
		//----------------------------------------------------------------
		AdSize adSize = Util.getAdaptiveBannerAdSize(this); // 推奨サイズを取得
		Logger.d(LOG_TAG, "adSize : " + adSize);
		// The size must be set before loadAd is called further down.
		m_admobView.setAdSize(adSize);

		// バナー表示場所
		LinearLayout layoutAdmob = (LinearLayout) findViewById(R.id.layoutAdmob);

		// バナーのフォーカスを避けるためFOCUS_BLOCK_DESCENDANTS
		m_admobView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		// バナーを追加
		layoutAdmob.addView(m_admobView);

		// バナーと同じサイズでLinearLayoutの縦高さを変更
		ViewGroup.LayoutParams params = layoutAdmob.getLayoutParams();
		// The adaptive size is given in dp, so it is converted to pixels with the screen density.
		// For example, a 50 dp banner at density 2.0 gives a 100 px container.
		params.height = (int) (adSize.getHeight()*density);

		// リクエストの発行
		AdRequest adRequest = new AdRequest.Builder().build();
		// バナーのリクエストのセット
		m_admobView.loadAd(adRequest);

		// 終了確認ダイアログ用の広告を事前に準備
		makeViewMessDialogAD();

		//----------------------------------------------------------------
		// SNS
		//----------------------------------------------------------------
		twitterAppInstalled = PostSNS.isTwitterAppInstalled(this); // twitter投稿有効
		// These checks run once, so an app installed while this screen is open is noticed only on
		// the next creation.
		lineAppInstalled    = PostSNS.isLineAppInstalled(this);    // LINE投稿有効

		//================================================================
		// 対局開始
		//================================================================
		int nMode = getIntent().getIntExtra("MODE", 9);
		// The default 9 matches none of the branches below. Without the continue flag and without
		// MODE 1 or 2, no game is started and no graph flag is reset.
		Logger.d(LOG_TAG, "MODE:" + nMode);

		// Resuming takes priority over MODE, so a recreated activity keeps the existing game
		// instead of starting a new one.
		if (bContinue == true) // 中断・復帰
		{
			Logger.d(LOG_TAG, "\u7d99\u7d9a\u30e2\u30fc\u30c9");

			// 棋譜解析中
			if (revGame.m_nAIMode == 3) {
				Logger.d(LOG_TAG, "\u68cb\u8b5c\u89e3\u6790\u518d\u958b");
				// Analysis restarts from the current record position. Because the next branch is
				// an else-if, the clock and game continuation are not touched in this case.
				startSearch(3);
			}
			// 対局中
			else if (revGame.m_nStatus == STATUS.THINKING || revGame.m_nStatus == STATUS.WAITING) {
				// An interrupted hint (1) or single-move review (2) search is not restarted. The
				// mode is cleared to 0 so the game continues as a normal turn.
				if (revGame.m_nAIMode == 1 || revGame.m_nAIMode == 2)
				{
					Logger.d(LOG_TAG, "\u30d2\u30f3\u30c8\u4e2d\u307e\u305f\u306f\u691c\u8a0e\u4e2d\u3060\u3063\u305f\u306e\u3092\u30af\u30ea\u30a2");
					revGame.m_nAIMode = 0;
				}

				// continueGame runs before the redraw and updateDisp so both show the restored
				// state. A search is started again only when the side to move is a computer, that
				// is, when the status is THINKING.
				revGame.continueGame(); // 再開処理
				revBoardView.redraw();
				updateDisp();

				// 対局時間計測再開
				revGame.startTime();

				// 思考中の場合：再開
				if( revGame.m_nStatus == STATUS.THINKING )
				{
					// 思考開始
					startSearch( 0 );
				}
			}
		}
		else if (nMode == 1) // 新規対局
		{
			// 対局中断時の評価グラフを非表示に初期化
			revApp.m_bEvalGraph = false;
			// A new game always starts with the graph hidden, whatever the interrupted game had
			// shown.
			changeDispEvalGraph();

			// 対局開始
			revGame.startGame();
			revBoardView.redraw();
			updateDisp();

			// 対局時間計測開始
			revGame.startTime();

			// 思考中の場合：思考開始
			if( revGame.m_nStatus == STATUS.THINKING )
			{
				// startGame leaves the status THINKING when the computer moves first, so its
				// search must start here. Otherwise the game waits for a tap.
				startSearch( 0 );
			}
		}
		else if (nMode == 2)
		{
			// 対局中断時の評価グラフを非表示に初期化
			revApp.m_bEvalGraph = false;
			// Mode 2 only hides the graph. The game in revGame is left as it is, and no clock or
			// search is started.
			changeDispEvalGraph();
		}
	}

	//------------------------------------------------------------------------
	//概要  : onNewIntent
	//------------------------------------------------------------------------
	@Override
	public void onNewIntent(Intent intent)
	{
		Logger.d(LOG_TAG, "onNewIntent()");
		// The display flag is cleared here; onResume sets it again.
		super.onNewIntent(intent);

		// 表示中ではない
		display = false;
	}

	//------------------------------------------------------------------------
	//概要  : onResume
	//------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		Logger.d(LOG_TAG, "onResume()");
		super.onResume();

		// Admobバナー再開処理
		if (m_admobView != null) {
			// Resumes the banner that onPause paused.
			m_admobView.resume();
		}

		// 表示可能
		display = true;
	}

	//------------------------------------------------------------------------
	//概要  : onPause
	//------------------------------------------------------------------------
	@Override
	public void onPause()
	{
		Logger.d(LOG_TAG, "onPause()");

		// Admobバナー停止処理
		if (m_admobView != null) {
			// The banner is paused and the display flag cleared before super.onPause, so the move
			// sound is muted from here on.
			m_admobView.pause();
		}

		// 表示不可
		display = false;

		super.onPause();
	}

	//------------------------------------------------------------------------
	//概要  : onStop
	//------------------------------------------------------------------------
	@Override
	public void onStop()
	{
		Logger.d(LOG_TAG, "onStop()");

		// No timer or search is stopped here. Background search results and ticks can still arrive
		// while stopped; only sound is gated on display.
		super.onStop();

		// 表示不可
		display = false;

		// 完全終了なら
		boolean bFinishing = isFinishing();
		Logger.d(LOG_TAG, "bFinishing:" + bFinishing);
		// Reset to false first, then set to true only when the activity is not finishing. A later
		// onCreate then resumes the game only after a stop that was not a finish, such as a
		// configuration change.
		revApp.m_bMainActivityContinue = false;
		if( bFinishing == false )
		{
			// 再開モードへ
			revApp.m_bMainActivityContinue = true;
		}
	}

	//------------------------------------------------------------------------
	//概要  : onDestroy
	//------------------------------------------------------------------------
	@Override
	public void onDestroy()
	{
		Logger.d(LOG_TAG, "onDestroy()");

		// Admobの破棄
		if (m_admobView != null) {
			// Destroys both AdViews: the banner and the one inside the prepared dialog view.
			m_admobView.destroy();
		}
		// 終了確認ダイアログ用の広告の破棄
		if (viewMessDialogAD != null) {
			((AdView) viewMessDialogAD.findViewById(R.id.adView)).destroy();
		}
		// 効果音の解放
		if (soundPool != null) {
			// Releases the SoundPool that was created in onCreate.
			soundPool.release();
		}

		// Timers are cancelled and dropped so no further ticks are scheduled after destroy. purge
		// removes the cancelled tasks from each timer queue.
		if (timerAnim != null) {
			timerAnim.cancel();
			timerAnim.purge();
			timerAnim = null;
		}
		if (timerTime != null) {
			timerTime.cancel();
			timerTime.purge();
			timerTime = null;
		}

		// AIモードの設定一時保管、AI停止、設定戻し
		if (revGame != null) {
			// The AI mode is saved before stopReversiAI and written back after it, whatever that
			// call does to the field. onCreate's resume branch reads it, and mode 3 restarts
			// analysis.
			int nAIMode = revGame.m_nAIMode;
			revGame.stopReversiAI();
			revGame.m_nAIMode = nAIMode;
		}

		super.onDestroy();
	}

	//------------------------------------------------------------
	// 戻るキーを検出して終了確認ダイアログを表示する
	//------------------------------------------------------------
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){

		// キーを押し切った時(UP)ではなく、押し始め(DOWN)
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			//----------------------------------------------------------------
			// 戻るキー
			//----------------------------------------------------------------
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				// Back is handled on ACTION_DOWN and consumed, so the default finish does not run.
				// The user must confirm in the close dialog, which carries an ad.
				Logger.d(LOG_TAG, "dispatchKeyEvent()\u3000\u30d0\u30c3\u30af\u30ad\u30fc\u304c\u62bc\u3055\u308c\u305f");

				// メッセージダイアログ表示
				messDialog(getString(R.string.main_mess_close_title), getString(R.string.main_mess_close_mess), MainActivity.DIALOG_MODE_CLOSE, true);

				return true;
			}
		}

		// All other keys, and every key-up event, go through normal dispatch.
		return super.dispatchKeyEvent(event);
	}

	//------------------------------------------------------------
	//概要    : onClick
	//------------------------------------------------------------
	@Override
	public void onClick( View v )
	{
		//----------------------------------------------------------------
		// メニュー
		//----------------------------------------------------------------
		if( v.getId() == R.id.btnMenu )
		{
			// All four controls share this one listener and are told apart by view ID.
			btnMenuClick( v );
		}
		//----------------------------------------------------------------
		// 一手戻す
		//----------------------------------------------------------------
		else if( v.getId() == R.id.btnBack )
		{
			// Mode -1 goes through changeRecord so the redraw, button refresh and animation reset
			// happen as well.
			changeRecord( -1, 0 );
		}
		//----------------------------------------------------------------
		// 一手進む
		//----------------------------------------------------------------
		else if( v.getId() == R.id.btnForward )
		{
			changeRecord( 1, 0 );
		}
		//----------------------------------------------------------------
		// ヒント
		//----------------------------------------------------------------
		else if( v.getId() == R.id.btnHint )
		{
			// [ヒント・解析]ボタンのクリック無効化
			Button btnHint = (Button) findViewById(R.id.btnHint);
			// The button is disabled at once so a second search cannot start while one is running.
			// The next updateDisp enables it again according to status.
			btnHint.setEnabled(false);

			// After game end the same button reads as analyze and runs a mode 2 review of the
			// shown position; otherwise it runs a mode 1 hint for the side to move.
			if( revGame.m_nStatus == STATUS.GAME_END )
			{
				setMessage( getString(R.string.main_mess_analyzing_move) );
				startSearch( 2 ); // 検討用の探索
			}
			else
			{
				setMessage( getString(R.string.main_mess_analyzing_hint) );
				startSearch( 1 ); // ヒント
			}
		}
		//----------------------------------------------------------------
		// [メッセージ]欄をクリック
		//----------------------------------------------------------------
		else if( v.getId() == R.id.txtMess )
		{
			Logger.d(LOG_TAG, "[\u30e1\u30c3\u30bb\u30fc\u30b8]\u6b04\u30af\u30ea\u30c3\u30af");

			// A tap advances only when the game is stopped or ended and no analysis is running.
			// This keeps a tap from moving the record under an active search.
			if( (revGame.m_nStatus == STATUS.GAME_END || revGame.m_nStatus == STATUS.PAUSE)
					 && revGame.m_nAIMode != 3 )
			{
				// 一手進める
				changeRecord( 1, 0 );
			}
			else
			{
				Logger.i(LOG_TAG, "\u691c\u8a0e\u30e2\u30fc\u30c9\u30fb\u505c\u6b62\u4e2d\u3067\u306a\u3044 STATUS:"+revGame.m_nStatus);
			}
		}
	}

	//------------------------------------------------------------
	//概要    : onLongClick
	//------------------------------------------------------------
	@Override
	public boolean onLongClick( View v )
	{
		//----------------------------------------------------------------
		// 一手戻すボタン長押し
		//----------------------------------------------------------------
		if( v.getId() == R.id.btnBack )
		{
			Logger.d(LOG_TAG, "[\u623b\u308b]\u30dc\u30bf\u30f3\u9577\u62bc\u3057 \u21d2 \u958b\u59cb\u5c40\u9762\u306b\u623b\u308b");
			// firstRecord is called here, and changeRecord(-9) calls it again before redrawing.
			// The second call starts from the start position.
			revGame.firstRecord();
			changeRecord( -9, 0 );
		}
		else if( v.getId() == R.id.btnForward )
		{
			Logger.d(LOG_TAG, "[\u9032\u3080]\u30dc\u30bf\u30f3\u9577\u62bc\u3057 \u21d2 \u7d42\u4e86\u5c40\u9762\u306b\u9032\u3080");
			changeRecord( 9, 0 );
		}

		// Returning true consumes the long press, so no single-step click follows it.
		return true;
	}

	//================================================================
	//概要    : onActivityResult
	//================================================================
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		Logger.d(LOG_TAG, "onActivityResult() requestCode:" + requestCode + " resultCode:" + resultCode);

		switch( requestCode )
		{
		case RC_SETTING:
			// The settings result needs no handling here.
			break;

		//----------------------------------------------------------------
		// 新規対局
		//----------------------------------------------------------------
		case RC_NEW_GAME:
			// The new-game screen sets the game type and levels on the shared revGame itself, so
			// only RESULT_OK needs checking. The log line reads the new values from revGame.
			if( resultCode == RESULT_OK )
			{
				data.getExtras();
				Logger.d(LOG_TAG, "\u5bfe\u5c40\u30bf\u30a4\u30d7:" + revGame.m_nGameType + " \u9ed2\u30ec\u30d9\u30eb:" + revGame.m_nLevelBlack + " \u767d\u30ec\u30d9\u30eb:" + revGame.m_nLevelWhite);
				
				// 対局中断時の評価グラフを非表示に初期化
				revApp.m_bEvalGraph = false;
				changeDispEvalGraph();

				// 対局開始
				revGame.startGame();

				// These steps follow the same order as onCreate's new-game branch: hide the graph,
				// start, redraw, update the display, start the clock, then search if the computer
				// moves first.
				RevBoardView revBoardView = (RevBoardView) findViewById(R.id.viewRevBoard);
				revBoardView.redraw();

				updateDisp();

				// 対局時間計測開始
				revGame.startTime();

				// 思考中の場合：思考開始
				if( revGame.m_nStatus == STATUS.THINKING )
				{
					startSearch( 0 );
				}
			}
			break;
		//----------------------------------------------------------------
		// 再開
		//----------------------------------------------------------------
		case RC_RESTART:
			if( resultCode == RESULT_OK )
			{
				Bundle extras = data.getExtras();
				// getBoolean gives false when the extra is missing. The value is passed to
				// restartGame.
				boolean bChange = extras.getBoolean("CHANGE");
				Logger.d(LOG_TAG,  "\u5bfe\u5c40\u30bf\u30a4\u30d7:" + revGame.m_nGameType + " \u9ed2\u30ec\u30d9\u30eb:" + revGame.m_nLevelBlack + " \u767d\u30ec\u30d9\u30eb:" + revGame.m_nLevelWhite + " \u5909\u66f4:" + bChange );

				// 対局中断時の評価グラフを非表示に初期化
				revApp.m_bEvalGraph = false;
				changeDispEvalGraph();
				
				// 対局再開
				revGame.restartGame(bChange);

				// The redraw comes after restartGame so the board reflects the restarted position.
				RevBoardView revBoardView = (RevBoardView) findViewById(R.id.viewRevBoard);
				revBoardView.redraw();

				updateDisp();

				// 対局時間計測開始
				revGame.startTime();

				// 思考中の場合：思考開始
				if( revGame.m_nStatus == STATUS.THINKING )
				{
					startSearch( 0 );
				}
			}
			// A cancelled new-game or restart screen leaves the current game untouched.
			break;
		default:
			break;
		}
	}

	//------------------------------------------------------------
	//概要   : フォーカス変化時に呼ばれる
	//------------------------------------------------------------
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Logger.d(LOG_TAG, "onWindowFocusChanged()");

		super.onWindowFocusChanged(hasFocus);
		// Views have real heights only after layout. Gaining focus is the first point where the
		// message height can be worked out from the scroll area.
		txtMessSizeChange();
	}

	//------------------------------------------------------------
	//概要   : 情報エリアの縦幅をメッセージ行数から設定
	//------------------------------------------------------------
	private void txtMessSizeChange()
	{
		Logger.d(LOG_TAG, "txtMessSizeChange()");

		float density = getResources().getDisplayMetrics().density;
		// The height estimate uses 22 dp per text line, converted to pixels with the screen
		// density.
		int dpPerLine = 22; // 一行あたりの高さ(dp)

		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollMess);
		int heightScroll = scrollView.getHeight(); // スクロール欄高さpixel

		// 表示行数
		TextView tx = (TextView) findViewById(R.id.txtMess);
		int numLine = tx.getLineCount();
		// For example, 3 lines at density 2.0 give 3*22*2 = 132 px.
		int heightInfo  = (int)(numLine*dpPerLine*density); // 想定高さpixel
		// getLineCount is 0 before the text is laid out, so 1000 px is used as the height instead.
		if( heightInfo == 0 ) {
			heightInfo = 1000; // 行数が取れない場合は大きめに
		}
		if( heightInfo < heightScroll )
		{
			// The text is never shorter than its scroll area. For example, 132 px in a 300 px area
			// becomes 300 px.
			heightInfo = heightScroll; // 高さはスクロール欄以上に
		}

		Logger.d(LOG_TAG, "\u884c\u6570:" + numLine + " heightInfo:" + heightInfo + " heightScroll:" + heightScroll);

		// TextViewの高さ変更
		tx.setHeight( heightInfo );
	}

	//------------------------------------------------------------
	//概要    : メニューボタンがクリックされた
	//------------------------------------------------------------
	public void btnMenuClick( View v )
	{
		// 棋譜解析の停止の場合、ダイアログだけ表示して何もしない
		if( revGame.m_nStatus == STATUS.GAME_END && revGame.m_nAIMode == 3 )
		{
			// During analysis after game end, the menu button acts as a stop button: it shows only
			// the stop confirmation and builds no popup.
			messDialog( getString(R.string.main_mess_stop_analysis), getString(R.string.main_mess_stop_analysis_mess), DIALOG_MODE_STOP_KIF_ANALYSIS);
			return;
		}

		// ポップアップする、アクティビティとビューを指定してインスタンスを生成
		PopupMenu popup = new PopupMenu( this, v );

		// An empty string means that no resign or stop entry is added.
		String textS;

		//----------------------------------------------------------------
		// 投了・停止
		//----------------------------------------------------------------
		if( revGame.m_nStatus == STATUS.GAME_END )
		{
			// A finished game has nothing to resign.
			textS = "";
		}
		else if( revGame.m_nGameType != 3 )
		{
			// Game type 3 is computer against computer, so the entry is labelled stop instead of
			// resign.
			textS = getString(R.string.main_str_resign);
		}
		else
		{
			textS = getString(R.string.main_str_stop);
		}

		if( textS.equals("") == false )
		{
			popup.getMenu().add( 0, MENU_TORYO, 0, textS );
		}

		//----------------------------------------------------------------
		// 開始局面に戻る
		//----------------------------------------------------------------
		if( revGame.m_nCur != -1 )
		{
			// m_nCur is -1 at the start position, so this entry appears only when a move has been
			// shown.
			popup.getMenu().add( 0, MENU_FIRST_RECORD, 0, getString(R.string.main_menu_first_record) );
		}

		//----------------------------------------------------------------
		// 終了局面に進む
		//----------------------------------------------------------------
		if( revGame.m_nCur != revGame.m_nLast )
		{
			// This entry appears only when the shown position is not the last recorded one.
			popup.getMenu().add( 0, MENU_LAST_RECORD, 0, getString(R.string.main_menu_last_record) );
		}

		//----------------------------------------------------------------
		// [新規対局]起動
		//----------------------------------------------------------------
		if( revGame.m_nStatus == STATUS.GAME_END )
		{
			popup.getMenu().add( 0, MENU_GAME_START, 0, getString(R.string.main_menu_game_start) );
		}

		//----------------------------------------------------------------
		// 対局再開
		//----------------------------------------------------------------
		if( (revGame.m_nStatus == STATUS.PAUSE || revGame.m_nStatus == STATUS.GAME_END) && revGame.isEnd() == false )
		{
			// Restart is offered only when play is halted and the board itself is not finished, so
			// a game can continue from a reviewed position.
			popup.getMenu().add( 0, MENU_RESTART, 0, getString(R.string.main_menu_restart) );
		}

		//----------------------------------------------------------------
		// 棋譜コピー
		//----------------------------------------------------------------
		if( revGame.m_nLast != -1 )
		{
			// m_nLast is -1 when no moves are recorded, so there is nothing to copy.
			popup.getMenu().add( 0, MENU_COPY_KIF, 0, getString(R.string.main_menu_copy_kif) );
		}

		//----------------------------------------------------------------
		// SNSへの投稿 ……twitterアプリが入っていない場合非表示に
		//----------------------------------------------------------------
		if( twitterAppInstalled )
		{
			popup.getMenu().add( 0, MENU_SNS_TWEET, 0, getString(R.string.main_menu_sns_tweet) );
		}

		//----------------------------------------------------------------
		// SNSへの投稿 ……LINEアプリが入っていない場合非表示に
		//----------------------------------------------------------------
		if( lineAppInstalled )
		{
			popup.getMenu().add( 0, MENU_SNS_LINE, 0, getString(R.string.main_menu_sns_line) );
		}

		//----------------------------------------------------------------
		// 他アプリへ送信する
		//----------------------------------------------------------------
		popup.getMenu().add(0, MENU_SNS_SEND_APP, 0, getString(R.string.main_menu_sns_send_app));

		//----------------------------------------------------------------
		// 棋譜解析の起動
		//----------------------------------------------------------------
		if(     revGame.m_nStatus == STATUS.GAME_END &&
				(revGame.m_nLast != -1)              &&
				revGame.m_nAIMode != 3 )
		{
			// Analysis needs a finished game with at least one recorded move, and no analysis
			// already running.
			popup.getMenu().add( 0, MENU_AUTO_ANALYSIS, 0, getString(R.string.main_menu_auto_analysis) );
		}

		//----------------------------------------------------------------
		// 局面グラフ
		//----------------------------------------------------------------
		if(     revGame.m_nStatus == STATUS.GAME_END &&
				(revGame.m_nLast != -1) )
		{
			// The label shows the action the tap will perform: hide when the graph is shown, show
			// when it is hidden.
			textS = getString( revApp.m_bEvalGraph ? R.string.main_str_hide : R.string.main_str_show );
			popup.getMenu().add( 0, MENU_EVAL_GRAPH, 0, getString(R.string.main_menu_eval_graph)+" "+textS );
		}

		//----------------------------------------------------------------
		// トップ画面に戻る
		//----------------------------------------------------------------
		popup.getMenu().add( 0, MENU_TOP, 0, getString(R.string.main_menu_top) );

		//----------------------------------------------------------------
		// メニュー項目表示
		//----------------------------------------------------------------
		popup.show();

		//----------------------------------------------------------------
		// メニュークリック時の処理
		//----------------------------------------------------------------
		popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener()
		{
			// The listener is attached right after show. Item clicks are delivered on the UI
			// thread after this method returns, so the listener is in place by then.
			@Override
			public boolean onMenuItemClick( MenuItem item )
			{
				Logger.d(LOG_TAG, "\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7\u30e1\u30cb\u30e5\u30fc\u3000" + item.getTitle() + " id:" + item.getItemId() );

				switch( item.getItemId() )
				{
				//----------------------------------------------------------------
				// 投了・停止
				//----------------------------------------------------------------
				case MENU_TORYO:
					Logger.d(LOG_TAG, "\u6295\u4e86/\u505c\u6b62");

					// 対戦モードで異なる
					if( revGame.m_nGameType != 3 )
					{
						// Resign and stop use separate modes. Only DIALOG_MODE_TORYO records a
						// loss when confirmed; both then end the game.
						messDialog( getString(R.string.main_mess_stop_game), getString(R.string.main_str_resign)+getString(R.string.main_mess_do_query), MainActivity.DIALOG_MODE_TORYO );
					}
					else
					{
						messDialog( getString(R.string.main_mess_stop_game), getString(R.string.main_str_stop)+getString(R.string.main_mess_do_query), MainActivity.DIALOG_MODE_STOP );
					}
					break;
				//----------------------------------------------------------------
				// 開始局面に戻る
				//----------------------------------------------------------------
				case MENU_FIRST_RECORD:
					Logger.d(LOG_TAG, "\u958b\u59cb\u5c40\u9762\u306b\u623b\u308b");
					// The redraw and button refresh for this item and for MENU_LAST_RECORD come
					// after the switch.
					revGame.firstRecord();
					break;
				//----------------------------------------------------------------
				// 終了局面に進む
				//----------------------------------------------------------------
				case MENU_LAST_RECORD:
					Logger.d(LOG_TAG, "\u7d42\u4e86\u5c40\u9762\u306b\u9032\u3080");
					revGame.lastRecord();
					break;
				//----------------------------------------------------------------
				// 現在の局面から再開
				//----------------------------------------------------------------
				case MENU_RESTART:
					Logger.d(LOG_TAG, "\u73fe\u5728\u306e\u5c40\u9762\u304b\u3089\u518d\u958b\u3059\u308b");
					// Opens the new-game screen in restart mode; its result comes back through
					// onActivityResult under RC_RESTART.
					openNewGameActivity_Restart();
					break;
				//----------------------------------------------------------------
				// クリップボードに棋譜をコピー
				//----------------------------------------------------------------
				case MENU_COPY_KIF:
					{
						Logger.d(LOG_TAG, "\u30af\u30ea\u30c3\u30d7\u30dc\u30fc\u30c9\u306b\u68cb\u8b5c\u3092\u30b3\u30d4\u30fc");
						// The record string comes from revGame and goes onto the clipboard.
						String s = revGame.getRecordString();
						Util.setClipboard( getApplicationContext(), s );

						// メッセージ
						Util.toast( getApplicationContext(), getString(R.string.main_mess_copy_clipboard) );
					}
					break;
				//----------------------------------------------------------------
				// この局面をツイートする
				//----------------------------------------------------------------
				case MENU_SNS_TWEET:
					Logger.d(LOG_TAG, "\u3053\u306e\u5c40\u9762\u3092\u30c4\u30a4\u30fc\u30c8\u3059\u308b");

					// The tweet, LINE and share entries all capture the board layout view. They
					// differ only in the PostSNS method called.
					boardTweet();
					break;
				
				//----------------------------------------------------------------
				// この局面をLINEで送る
				//----------------------------------------------------------------
				case MENU_SNS_LINE:
					Logger.d(LOG_TAG, "\u3053\u306e\u5c40\u9762\u3092LINE\u3067\u9001\u308b");

					postLineBoard();
					break;
				//----------------------------------------------------------------
				// 他アプリへ送信する
				//----------------------------------------------------------------
				case MENU_SNS_SEND_APP:
					Logger.d(LOG_TAG, "\u3053\u306e\u5c40\u9762\u3092\u4ed6\u306e\u30a2\u30d7\u30ea\u3078\u9001\u308b");

					sendIntentAppBoard();
					break;

				//----------------------------------------------------------------
				// 棋譜解析
				//----------------------------------------------------------------
				case MENU_AUTO_ANALYSIS:
					Logger.d(LOG_TAG, "\u68cb\u8b5c\u89e3\u6790");

					// The analysis options dialog is opened here; the search itself starts only
					// from its start button.
					kifAnalyzeDialog();

					break;
				//----------------------------------------------------------------
				// 評価グラフの表示切り替え
				//----------------------------------------------------------------
				case MENU_EVAL_GRAPH:
					Logger.d(LOG_TAG, "\u5f62\u52e2\u8a55\u4fa1\u30b0\u30e9\u30d5\u306e\u8868\u793a\u5207\u308a\u66ff\u3048");
					// Flips the application-wide graph flag and applies it to the view.
					revApp.m_bEvalGraph = !revApp.m_bEvalGraph;
					changeDispEvalGraph();
					break;
				//----------------------------------------------------------------
				// トップ画面に戻る
				//----------------------------------------------------------------
				case MENU_TOP:
					Logger.d(LOG_TAG, "\u30c8\u30c3\u30d7\u753b\u9762\u306b\u623b\u308b");
					// 終了確認ダイアログを表示
					messDialog( getString(R.string.main_mess_close_title), getString(R.string.main_mess_close_mess), MainActivity.DIALOG_MODE_CLOSE, true );
					break;
				//----------------------------------------------------------------
				// 新規対局
				//----------------------------------------------------------------
				case MENU_GAME_START:
					Logger.d(LOG_TAG, "\u65b0\u898f\u5bfe\u5c40");
					// Opens the new-game screen; the result is handled under RC_NEW_GAME.
					openNewGameActivity_NewGame();
					break;
				}

				// [戻る][進む]操作ボタン表示更新
				if( item.getItemId() == MENU_FIRST_RECORD || item.getItemId() == MENU_LAST_RECORD )
				{
					// Only these two items move the record, so only they need the board and
					// buttons refreshed.
					RevBoardView revBoardView = (RevBoardView) findViewById(R.id.viewRevBoard);
					revBoardView.redraw();
					updateDisp();
				}

				// Returning true marks the item click as handled.
				return true;
			}
		});
	}

	//------------------------------------------------------------
	//概要    : 盤面Viewのレイアウト再計算を要求
	//------------------------------------------------------------
	public void requestLayout()
	{
		RevBoardView revBoardView = (RevBoardView) findViewById(R.id.viewRevBoard);
		// Forwards a layout pass to the board view. changeDispEvalGraph calls this after showing
		// or hiding the graph so the board is measured again for the new space.
		revBoardView.requestLayout();
	}

	//------------------------------------------------------------
	//概要   : 探索の開始
	//------------------------------------------------------------
	public void startSearch( int nAIMode )
	{
		Logger.d(LOG_TAG, "startSearch() mode:" + nAIMode);

		// 探索スレッドの開始
		RevSearchBackground revSearchBackground = new RevSearchBackground( revGame, this );
		// Each search uses a new RevSearchBackground. The modes used in this class are 0 game
		// move, 1 hint, 2 single-move review and 3 analysis step; they match the branches of
		// recvSearchEnd.
		revSearchBackground.execute( nAIMode );
	}

	//------------------------------------------------------------
	//概要   : 探索終了の通知
	//------------------------------------------------------------
	public void recvSearchEnd( int nAIMode, int bestPos )
	{
		Logger.d(LOG_TAG, "recvSearchEnd() mode:" + nAIMode + " bestPos:" + bestPos );

		// 念のため
		if( bestPos == RevGame.ABORT )
		{
			// A bestPos of RevGame.ABORT returns at once. There is then no message, no
			// redraw, no next move and no next analysis step.
			return;
		}

		// ヒントの場合
		if( nAIMode == 1 )
		{
			// ヒント
			setMessage( getString(R.string.main_mess_result_hint) );

			// ヒント表示に必要なだけ redraw
			RevBoardView revBoardView = (RevBoardView) findViewById(R.id.viewRevBoard);
			// Only the board is redrawn; updateDisp is not called. The hint button disabled by the
			// click therefore stays disabled until the next full display update.
			revBoardView.redraw();
		}
		else if( nAIMode == 2 )
		{
			// [一手検討]
			setMessage( revGame.m_sKifAnalysis );
			// A review shows the analysis text that the search left in m_sKifAnalysis.
			RevBoardView revBoardView = (RevBoardView) findViewById(R.id.viewRevBoard);
			revBoardView.redraw(); // ヒント表示に必要なだけ redraw
		}
		// 棋譜解析
		else if( nAIMode == 3 )
		{
			// Each analysis step moves the record on by one position, so the next search examines
			// the position after the move just analysed.
			revGame.forwRecord(); // すすめる

			// 次の手番が解析対象でなければさらに進める
			if( revGame.m_nCur != revGame.m_nLast )
			{
				// If the side to move next is not an analysis target, one more move is skipped.
				// For example, with only black targeted and white (2) to move next, forwRecord
				// runs again so the next search is on a black move.
				if( revGame.m_nColorNext == 1 && revGame.m_bTargetBlack == false
						|| revGame.m_nColorNext == 2 && revGame.m_bTargetWhite == false )
				{
					revGame.forwRecord();
				}
			}

			// The board and info area are refreshed after each step so the graph and move count
			// follow the analysis.
			RevBoardView revBoardView = (RevBoardView) findViewById(R.id.viewRevBoard);
			revBoardView.redraw(); // ヒント表示に必要なだけ redraw
			updateDisp();

			if( revGame.m_nCur == revGame.m_nLast )
			{
				// The mode is cleared before the dialog and updateDisp, so the menu button leaves
				// stop mode and the buttons return to review state.
				revGame.m_nAIMode = 0; // 解析終了

				// ダイアログを表示
				messDialog( getString(R.string.main_mess_complete_analysis), getString(R.string.main_mess_complete_analysis_mess), DIALOG_MODE_NOP);

				// 解析完了後、最初に戻す
				revGame.firstRecord();
				// After the analysis the record goes back to the start position and the display is
				// refreshed to show it.
				updateDisp();
			}
			else
			{
				// 棋譜解析の別の局面を検討
				startSearch( 3 );
			}
		}
		// 対局
		else
		{
			// 次の動作へ
			postMove();
		}
	}

	//================================================================
	//概要    : 探索後の後処理　一手指した後の結果、一手指した場合も呼ばれる
	//================================================================
	public void postMove()
	{
		// Called after every move, whether the move came from the computer search or was placed
		// from the board. It starts the animation whose final tick decides what happens next.
		Logger.d(LOG_TAG, "postMove()");

		// アニメーション中に画面更新
		if( revGame.m_nCur == -1 )
		{
			// 開始局面なのでアニメ無しで再描画
			RevBoardView revBoardView = (RevBoardView) findViewById(R.id.viewRevBoard);
			// At the start position there is no move to animate, so the board is only redrawn.
			// Without a timer, the end, pass or next-search check in the timer does not run from
			// here.
			revBoardView.redraw();
		}
		else
		{
			// アニメーションタイマー開始
			startAnimationTimer();
		}

		// updateDisp runs at once, so counts and status change before the animation ends.
		updateDisp();

		// 表示中なら
		if( display )
		{
			// 対局音
			if (revApp.m_bKomaOto) {
				int komaOto = revApp.m_nKomaOtoType;
				// The chosen move sound plays at volume 0.3 on both channels, with priority 0, no
				// loop and normal rate.
				soundPool.play(soundIDMove[komaOto], 0.3f, 0.3f, 0, 0, 1.0f);
			}
		}
	}

	//================================================================
	//概要    : 対戦結果を保存
	//引数    : result 勝敗 -1:負け 、0:引き分け、1:勝ち
	//================================================================
	public void saveGameResult( int result )
	{
		Logger.d(LOG_TAG, "saveGameResult() result:" + result );

		// 対局者が途中で変更されたら登録しない
		if( revGame.m_bChangePlayer == true )
		{
			Logger.d(LOG_TAG, "\u5bfe\u5c40\u8005\u306b\u5909\u66f4\u304c\u3042\u3063\u305f\u306e\u3067\u767b\u9332\u3057\u306a\u3044");
			// The tally is skipped when the players were changed during the game.
			return;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		SharedPreferences.Editor editor = pref.edit();

		// 対局タイプごとにCOMのレベルを保存キーにする
		int level;
		// The computer's level is used as the key, so results are grouped by the opponent's
		// strength.
		switch( revGame.m_nGameType )
		{
		case 0:  // 黒：プレイヤー 白：COM
			// Game type 0 has a human black player, so the white computer level is used.
			level = revGame.m_nLevelWhite;
			break;
		case 1:  // 黒：COM 白：プレイヤー
			level = revGame.m_nLevelBlack;
			break;
		case 2:  // 人対人
		case 3:  // COM対COM
			Logger.d(LOG_TAG, "\u4eba\u5bfe\u4eba\u3001COM\u5bfeCOM\u306f\u767b\u9332\u3057\u306a\u3044");
			// Human against human and computer against computer games return without writing
			// anything.
			return;
		default:
			// Any other game type is counted under level 1.
			level = 1;
			break;
		}

		// 対戦成績数の取得
		int win = pref.getInt("1_RESULT_WIN_"+level, 0);
		int lose = pref.getInt("1_RESULT_LOSE_"+level, 0);
		int draw = pref.getInt("1_RESULT_DRAW_"+level, 0);
		// Any result other than -1, 0 or 1 writes the three counts back unchanged.
		if( result == -1 )
		{
			lose++;
		}
		else if( result == 0 )
		{
			draw++;
		}
		else if( result == 1 )
		{
			win++;
		}

		// 保存
		editor.putInt("1_RESULT_WIN_"+level, win);
		editor.putInt("1_RESULT_LOSE_"+level, lose);
		editor.putInt("1_RESULT_DRAW_"+level, draw);

		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	//================================================================
	//概要    : ダイアログの表示
	//引数    : mess メッセージ
	//引数    : mode 呼び元の処理種類、
	//================================================================
	public void messDialog( String title, String mess, int mode )
	{
		// Without the ad flag, the dialog uses a freshly inflated message layout.
		messDialog( title, mess, mode, false );
	}
	public void messDialog( String title, String mess, int mode, final boolean ad )
	{
		Logger.d(LOG_TAG, "messDialog() title:" + title + " mess:" + mess + " mode:" + mode + " ad:" + ad );

		// This is set before the dialog is built, so both timers skip ticks from now until a
		// button clears it.
		dialogActive = true; // ダイアログ表示中

		final AlertDialog.Builder builder = new AlertDialog.Builder( this );

		//////////////////////////////////////////////////////////////////////
		// ダイアログ表示中に勝手にクリアしないように
		//////////////////////////////////////////////////////////////////////
		builder.setCancelable(false);

		View view = null;
		// A plain dialog inflates a new layout each time. An ad dialog reuses viewMessDialogAD and
		// rebuilds it first if an earlier close set it to null.
		if( !ad )
		{
			//////////////////////////////////////////////////////////////////////
			// ダイアログにTextViewでメッセージ表示
			//////////////////////////////////////////////////////////////////////
			LayoutInflater factory = LayoutInflater.from( this );
			view = factory.inflate(R.layout.dialog_message, null);
		}
		else
		{
			// ダイアログにAdView
			if( viewMessDialogAD == null ) // AdMob付きのダイアログのViewが無い場合
			{
				makeViewMessDialogAD();
			}
			view = viewMessDialogAD;
		}

		// 画面の表示
		builder.setView(view);

		// ----------------------------------------------------------------
		// タイトル
		// ----------------------------------------------------------------
		TextView tx = (TextView) view.findViewById(R.id.txtTitle);
		// Both layouts must have txtTitle and txtMess. The title gets a leading space.
		tx.setText( " "+title );

		// ----------------------------------------------------------------
		// メッセージ
		// ----------------------------------------------------------------
		tx = (TextView) view.findViewById(R.id.txtMess);
		tx.setText( mess );

		//////////////////////////////////////////////////////////////////////
		// ＯＫ
		//////////////////////////////////////////////////////////////////////
		String messButton;
		// Only the review request gets a custom positive label; every other mode uses "OK".
		if( mode == DIALOG_MODE_REVIEW_REQUEST )
		{
			messButton = getString(R.string.main_btn_review);
		}
		else
		{
			messButton = "OK";
		}

		builder.setPositiveButton( messButton, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Logger.d(LOG_TAG, "messDialog OK\u30dc\u30bf\u30f3 \u30af\u30ea\u30c3\u30af");

				// Cleared first so that any dialog opened below sets the flag again for itself.
				dialogActive = false; // ダイアログ終了

				// 勝敗の登録
				if( mode == DIALOG_MODE_TORYO )
				{
					// A resign is saved as a loss before endGame. saveGameResult still ignores
					// games that are not human against computer.
					saveGameResult( -1 );
				}

				// モードごとの処理
				if( mode == DIALOG_MODE_PASS )
				{
					// After the pass the clock restarts. A search starts only if the side now to
					// move is the computer.
					revGame.pass();

					RevBoardView revBoardView = (RevBoardView) findViewById(R.id.viewRevBoard);
					revBoardView.redraw();
					updateDisp();

					// 対局時間計測再開
					revGame.startTime();

					// 思考中の場合：思考開始
					if( revGame.m_nStatus == STATUS.THINKING )
					{
						startSearch( 0 );
					}
				}
				else if( mode == DIALOG_MODE_GAMEEND || mode == DIALOG_MODE_TORYO || mode == DIALOG_MODE_STOP )
				{
					// A finished, resigned or stopped game is ended, and analysis is offered only
					// if the record has at least one move.
					revGame.endGame();
					updateDisp();

					// 棋譜解析モード
					if( revGame.m_nLast != -1 )
					{
						kifAnalyzeDialog();
					}
				}
				else if( mode == DIALOG_MODE_STOP_KIF_ANALYSIS )
				{
					// Stops the running analysis search. The following updateDisp shows the
					// result.
					revGame.stopSearch();
					updateDisp();
				}
				else if( mode == DIALOG_MODE_CLOSE )
				{
					// On close the ad view is destroyed and not rebuilt, because the activity
					// finishes.
					if( ad )
					{
						AdView adView = (AdView) viewMessDialogAD.findViewById( R.id.adView );
						adView.destroy();
						viewMessDialogAD = null;
					}

					// 結果を設定
					Intent intent = new Intent();
					// RESULT_OK is returned to whichever screen started this one before finishing.
					setResult( Activity.RESULT_OK, intent );

					// 画面終了
					finish();
				}
				else if( mode == DIALOG_MODE_REVIEW_REQUEST )
				{
					// レビュー依頼済みを記録
					revApp.setReviewVersion();

					// Google Playのアプリの表示
					try
					{
						// The store app is tried first. If no activity can open that URI, the
						// catch block opens the same listing as a web page.
						Uri uri = Uri.parse("market://details?id=net.daldalix.reversi");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
					catch( ActivityNotFoundException e )
					{
						Logger.i(LOG_TAG, "GooglePlay\u304c\u958b\u3051\u306a\u3044\u306e\u3067\u30d6\u30e9\u30a6\u30b6\u3067\u8d77\u52d5");

						// 代替処理　ウェブをブラウザで開く
						Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=net.daldalix.reversi&hl=ja");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}

					// 棋譜解析モード
					kifAnalyzeDialog();
				}

				// 広告付きダイアログのViewを作り直す
				if( ad && mode != DIALOG_MODE_CLOSE )
				{
					// For every other ad dialog the used view is destroyed and a new one is
					// inflated with a new ad request, so the next ad dialog gets a view that has
					// no parent.
					AdView adView = (AdView) viewMessDialogAD.findViewById( R.id.adView );
					adView.destroy();
					viewMessDialogAD = null;

					makeViewMessDialogAD();
				}
			}
		});

		//////////////////////////////////////////////////////////////////////
		// キャンセル
		//////////////////////////////////////////////////////////////////////
		if( mode == DIALOG_MODE_TORYO || mode == DIALOG_MODE_STOP || mode == DIALOG_MODE_STOP_KIF_ANALYSIS || mode == DIALOG_MODE_CLOSE )
		{
			// Cancel is added only for confirmations. Pass, game-end, no-op and review dialogs
			// cannot be dismissed without their own buttons, since cancelable is false.
			builder.setNegativeButton( getString(R.string.cmn_btn_cancel) ,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Logger.d(LOG_TAG, "messDialog \u30ad\u30e3\u30f3\u30bb\u30eb\u30dc\u30bf\u30f3 \u30af\u30ea\u30c3\u30af");

					// AdMob表示には必要
					if( ad )
					{
						// Cancelling also rebuilds the ad view so the next ad dialog gets a fresh
						// one.
						AdView adView = (AdView) viewMessDialogAD.findViewById( R.id.adView );
						adView.destroy();
						viewMessDialogAD = null;

						makeViewMessDialogAD();
					}

					dialogActive = false; // ダイアログ終了
				}
			});
		}

		//////////////////////////////////////////////////////////////////////
		// お客様の声
		//////////////////////////////////////////////////////////////////////
		if( mode == DIALOG_MODE_REVIEW_REQUEST )
		{
			// Declining the review goes straight on to the analysis options, as the other review
			// choices do.
			builder.setNeutralButton( getString(R.string.main_btn_no) ,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Logger.d(LOG_TAG, "messDialog \u300c\u3044\u3044\u3048\u300d\u30dc\u30bf\u30f3 \u30af\u30ea\u30c3\u30af");

					dialogActive = false; // ダイアログ終了

					// 棋譜解析モード
					kifAnalyzeDialog();
				}
			});
			// The negative slot carries a send-request action. It records the review as handled,
			// opens the request form in a browser with the app's version code, and then continues
			// to analysis.
			builder.setNegativeButton( getString(R.string.main_btn_send_request) ,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Logger.d(LOG_TAG, "messDialog \u300c\u8981\u671b\u3092\u9001\u308b\u300d\u30dc\u30bf\u30f3 \u30af\u30ea\u30c3\u30af");

					dialogActive = false; // ダイアログ終了

					// レビュー依頼済みを記録
					revApp.setReviewVersion();

					// 要望フォームをブラウザで開く
					Uri uri = Uri.parse("https://www.appmaker.example/inquiry/form.php?app=2&os=1&ver="+revApp.getVersionCode());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

					// 棋譜解析モード
					kifAnalyzeDialog();
				}
			});
		}

		// Each call builds and shows a new dialog.
		builder.show();
	}

	//------------------------------------------------------------
	//概要    : 棋譜解析ダイアログ
	//------------------------------------------------------------
	public void kifAnalyzeDialog()
	{
		Logger.d(LOG_TAG, "kifAnalyzeDialog()" );

		// The options dialog blocks the timers like the other dialogs until start or cancel is
		// tapped.
		dialogActive = true; // ダイアログ表示中

		final AlertDialog.Builder builder = new AlertDialog.Builder( this );

		//////////////////////////////////////////////////////////////////////
		// ダイアログ表示中に勝手にクリアしないように
		//////////////////////////////////////////////////////////////////////
		builder.setCancelable(false);

		LayoutInflater factory = LayoutInflater.from(this);
		// A new layout is inflated each time, so the checkbox and radio states below always start
		// from these defaults.
		final View view      = factory.inflate(R.layout.dialog_kif_analyze, null);

		// 画面の表示
		builder.setView(view);

		//////////////////////////////////////////////////////////////////////
		// 設定
		//////////////////////////////////////////////////////////////////////
		// 最後に使ったレベル
		int  level = revApp.m_nLevelKifAnalysis;

		// レベル 解析レベルの選択
		Spinner spinnerLevel = (Spinner) view.findViewById(R.id.spinnerLevel);
		// The stored level counts from 1 and the spinner position from 0, so level 1 maps to
		// position 0.
		spinnerLevel.setSelection(level-1, false);

		// 検討対象
		CheckBox chkTargetBlack = (CheckBox) view.findViewById(R.id.chkTargetBlack);
		// By default only the human player's colour is checked. Both colours are checked for human
		// against human or computer against computer, and any other game type keeps the layout's
		// defaults.
		CheckBox chkTargetWhite = (CheckBox) view.findViewById(R.id.chkTargetWhite);

		// 対局ごとで検討対象
		switch( revGame.m_nGameType )
		{
		case 0: // 黒：プレイヤー
			chkTargetBlack.setChecked( true  );
			chkTargetWhite.setChecked( false );
			break;
		case 1: // 白：プレイヤー
			chkTargetBlack.setChecked( false );
			chkTargetWhite.setChecked( true  );
			break;
		case 2: // 人対人
		case 3: // COM対COM
			chkTargetBlack.setChecked( true  );
			chkTargetWhite.setChecked( true  );
			break;
		}

		// 開始局面
		RadioGroup rgStart = (RadioGroup) view.findViewById( R.id.rgStart );
		// The analysis starts from the first position by default.
		rgStart.check( R.id.radioStartFirst );

		//////////////////////////////////////////////////////////////////////
		// キャンセル
		//////////////////////////////////////////////////////////////////////
		builder.setNegativeButton( getString(R.string.cmn_btn_cancel) ,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Logger.i(LOG_TAG, "\u300c\u30ad\u30e3\u30f3\u30bb\u30eb\u300d\u30dc\u30bf\u30f3 \u30af\u30ea\u30c3\u30af");
				// Cancel only closes the dialog; the game stays ended and no analysis starts.
				dialogActive = false; // ダイアログ終了
			}
		});


		//////////////////////////////////////////////////////////////////////
		// 開始
		//////////////////////////////////////////////////////////////////////
		builder.setPositiveButton( getString(R.string.main_btn_start) ,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Logger.i(LOG_TAG, "\u300c\u958b\u59cb\u300d\u30dc\u30bf\u30f3 \u30af\u30ea\u30c3\u30af");

				dialogActive = false; // ダイアログ終了

				// 解析レベルの選択
				int  level = spinnerLevel.getSelectedItemPosition()+1;
				// The chosen level is stored on the application object and saved with
				// writeSettings, so it becomes the default next time.
				revApp.m_nLevelKifAnalysis = level;
				// 設定保存
				revApp.writeSettings();

				// 検討対象
				boolean bTargetBlack = chkTargetBlack.isChecked();
				boolean bTargetWhite = chkTargetWhite.isChecked();
				// If no colour is checked, both colours are analysed.
				if( bTargetBlack == false && bTargetWhite == false )
				{
					bTargetBlack = true;
					bTargetWhite = true;
				}

				// 開始局面
				int startRecord = ((RadioButton) view.findViewById( R.id.radioStartFirst )).isChecked() ? 0 : 1; // 0:最初から 1:現局面から

				// The settings are logged, then passed on to startKifAnalysis.
				Logger.i(LOG_TAG, "\u89e3\u6790\u30ec\u30d9\u30eb:" + level + " \u5bfe\u8c61:" + bTargetBlack + " " + bTargetWhite + " \u958b\u59cb\u5c40\u9762:" + startRecord);

				// 解析開始
				startKifAnalysis( level, bTargetBlack, bTargetWhite, startRecord );
			}
		});
		// The dialog stays open until one of its two buttons is tapped.
		builder.show();
	}

	//------------------------------------------------------------
	//概要    : 終局ダイアログ
	//------------------------------------------------------------
	public void gameEndDialog()
	{
		Logger.d(LOG_TAG, "gameEndDialog()" );

		// The timers stay blocked while the result is shown, so the animation and the clock stay
		// still.
		dialogActive = true; // ダイアログ表示中

		final AlertDialog.Builder builder = new AlertDialog.Builder( this );

		//////////////////////////////////////////////////////////////////////
		// ダイアログ表示中に勝手にクリアしないように
		//////////////////////////////////////////////////////////////////////
		builder.setCancelable(false);

		LayoutInflater factory = LayoutInflater.from(this);
		final View view        = factory.inflate(R.layout.dialog_game_end, null);

		// 画面の表示
		builder.setView(view);

		TextView tx;

		//////////////////////////////////////////////////////////////////////
		// タイトル
		//////////////////////////////////////////////////////////////////////
		tx = (TextView) view.findViewById(R.id.txtTitle);
		// The title text is the same string used for the stop-game confirmation.
		tx.setText( " "+getString(R.string.main_mess_stop_game) );

		//////////////////////////////////////////////////////////////////////
		// プレイヤー
		//////////////////////////////////////////////////////////////////////
		String[] levelS = getResources().getStringArray(R.array.level_array);
		// Level labels are indexed with level minus 1, so level 1 reads entry 0.
		String  blackS;
		String  whiteS;
		switch( revGame.m_nGameType )
		{
		case 3:
			blackS = levelS[revGame.m_nLevelBlack-1];
			whiteS = levelS[revGame.m_nLevelWhite-1];
			break;
		case 2:
			blackS = getString(R.string.cmn_str_player);
			whiteS = getString(R.string.cmn_str_player);
			break;
		case 1:
			blackS = levelS[revGame.m_nLevelBlack-1];
			whiteS = getString(R.string.cmn_str_player);
			break;
		case 0:
			blackS = getString(R.string.cmn_str_player);
			whiteS = levelS[revGame.m_nLevelWhite-1];
			break;
		default:
			// An unknown game type shows empty player labels.
			blackS = "";
			whiteS = "";
			break;
		}

		//////////////////////////////////////////////////////////////////////
		// スコア
		//////////////////////////////////////////////////////////////////////
		int numBlack = revGame.getColorNum( 1 );
		// Disc counts for black (1) and white (2) decide the winner shown below.
		int numWhite = revGame.getColorNum( 2 );

		tx = (TextView) view.findViewById(R.id.txtBlackDiscs);
		// Each line reads as the colour name followed by the format text, for example "[Player] :
		// 40".
		tx.setText( getString(R.string.cmn_str_black)+String.format("[%s] : %d",blackS,numBlack) );
		tx = (TextView) view.findViewById(R.id.txtWhiteDiscs);
		tx.setText( getString(R.string.cmn_str_white)+String.format("[%s] : %d",whiteS,numWhite) );

		//////////////////////////////////////////////////////////////////////
		// メッセージ
		//////////////////////////////////////////////////////////////////////
		// 結果メッセージ
		TextView txtMess = (TextView) view.findViewById( R.id.txtMess );

		// 勝利画像
		ImageView imgWin = (ImageView) view.findViewById( R.id.imgWin );

		int result;

		if( numBlack == numWhite )
		{
			txtMess.setText( getString(R.string.main_mess_result_draw) );
			// On a draw the winner picture is hidden.
			imgWin.setVisibility( View.INVISIBLE );
		}
		else if( numBlack > numWhite )
		{
			txtMess.setText( getString(R.string.main_mess_result_black, blackS) );
			imgWin.setImageResource( R.drawable.hiyoko_red );
		}
		else
		{
			txtMess.setText( getString(R.string.main_mess_result_white, whiteS) );
			imgWin.setImageResource( R.drawable.hiyoko_yellow );
		}

		// プレイヤーから見た勝敗
		if( revGame.m_nGameType == 1 ) // 白：プレイヤー
		{
			// 引き分け以外で設定
			if( numBlack != numWhite ) {
				// With a human white player (type 1), more black discs mean a loss (-1), and fewer
				// mean a win (1).
				if (numBlack > numWhite) {
					result = -1;
				} else {
					result = 1;
				}
			}
			else
			{
				result = 0;
			}
		}
		else if( revGame.m_nGameType == 0 ) // 黒：プレイヤー
		{
			// 引き分け以外で設定
			if( numBlack != numWhite )
			{
				// With a human black player (type 0), more black discs mean a win.
				if (numBlack > numWhite) {
					result = 1;
				} else {
					result = -1;
				}
			}
			else
			{
				result = 0;
			}
		}
		else
		{
			// Other game types use 0, but saveGameResult returns early for them anyway.
			result = 0;
		}

		//////////////////////////////////////////////////////////////////////
		// 勝敗の登録
		//////////////////////////////////////////////////////////////////////
		saveGameResult( result );

		//////////////////////////////////////////////////////////////////////
		// ＯＫ
		//////////////////////////////////////////////////////////////////////
		final int gameResult = result;
		// A final copy of the result is made so the listener can read it.
		builder.setPositiveButton( "OK" ,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Logger.d(LOG_TAG, "gameEndDialog() OK\u30dc\u30bf\u30f3 \u30af\u30ea\u30c3\u30af");

				// The game is ended only when a button is tapped, not when the dialog opens. The
				// tally, however, is saved while the dialog is built.
				dialogActive = false; // ダイアログ終了

				// 終了時処理
				revGame.endGame();

				updateDisp();

				// 勝利で、レビュー依頼が必要な場合
				if( gameResult == 1 && revApp.isReviewRequest() )
				{
					// After a win, a review request may be shown first. Each of its buttons,
					// except any taken by an external app switch, then leads to the analysis
					// dialog.
					messDialog( getString(R.string.main_mess_review), getString(R.string.main_mess_review_mess), DIALOG_MODE_REVIEW_REQUEST );
				}
				else
				{
					// Otherwise the analysis options follow at once.
					kifAnalyzeDialog();
				}
			}
		});

		//////////////////////////////////////////////////////////////////////
		// その他（ツイート）
		//////////////////////////////////////////////////////////////////////
		if( twitterAppInstalled )
		{
			builder.setNeutralButton( getString(R.string.main_btn_tweet) ,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Logger.d(LOG_TAG, "gameEndDialog() \u30c4\u30a4\u30fc\u30c8\u30dc\u30bf\u30f3 \u30af\u30ea\u30c3\u30af");
					// The result tweet captures this dialog's view, scores included. The remaining
					// steps match the OK button except that no review request is made.
					resultTweet( view );

					dialogActive = false; // ダイアログ終了

					// 終了時処理
					revGame.endGame();

					updateDisp();

					// 棋譜解析
					kifAnalyzeDialog();
				}
			});
		}
		else
		{
			// Without the app, the dialog has only its OK button.
			Logger.d(LOG_TAG, "Twitter\u516c\u5f0f\u30a2\u30d7\u30ea\u304c\u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u3055\u308c\u3066\u3044\u306a\u3044");
		}

		builder.show();
	}

	//------------------------------------------------------------
	//概要    : 結果ツイートボタンがクリックされた
	//------------------------------------------------------------
	public void resultTweet( View view )
	{
		// 投稿内容
		String mess = getString(R.string.main_mess_tweet_hash) + " " + getString(R.string.main_mess_result)+"\n";

		// PostSNS returns text to show to the user, or null when there is nothing to report.
		String sRet = PostSNS.postTwitter( this, mess, view );
		if( sRet != null )
		{
			// メッセージ
			Util.toast( this, sRet );
		}
	}

	//------------------------------------------------------------
	//概要    : 盤面ツイートボタンがクリックされた
	//------------------------------------------------------------
	public void boardTweet()
	{
		// 投稿内容
		String mess = getString(R.string.main_mess_tweet_hash)+"\n";

		// 投稿
		String sRet = PostSNS.postTwitter( this, mess, findViewById(R.id.layoutBoard) );
		// Board posts capture layoutBoard rather than the whole screen.
		if( sRet != null )
		{
			// メッセージ
			Util.toast( this, sRet );
		}
	}

	//------------------------------------------------------------
	//概要    : LINEで盤面ボタンがクリックされた
	//------------------------------------------------------------
	public void postLineBoard()
	{
		// Same pattern: a non-null return is shown as a toast.
		String sRet = PostSNS.postLine( this, findViewById(R.id.layoutBoard) );
		if( sRet != null )
		{
			// メッセージ
			Util.toast( this, sRet );
		}
	}

	//------------------------------------------------------------
	//概要    : 盤面を他アプリへ送るボタンがクリックされた
	//------------------------------------------------------------
	public void sendIntentAppBoard()
	{
		// Shares the board capture through an intent to other apps.
		String sRet = PostSNS.sendIntent( this, findViewById(R.id.layoutBoard) );
		if( sRet != null )
		{
			// メッセージ
			Util.toast( this, sRet );
		}
	}

	//------------------------------------------------------------
	//概要    : メッセージの設定
	//引数    : mess メッセージ
	//------------------------------------------------------------
	public void setMessage( String mess )
	{
		TextView tx = (TextView) findViewById(R.id.txtMess);
		// The new text is set before the height is recalculated, because the line count depends on
		// it.
		tx.setText( mess );

		// 情報欄縦幅調整
		txtMessSizeChange();

		// 手番画像を消す
		ImageView img = (ImageView) findViewById(R.id.imgTurn);
		// A free-form message replaces the turn display, so the turn image is removed from the
		// layout.
		img.setVisibility( View.GONE );
	}

	//------------------------------------------------------------
	//概要    : 画面表示の更新
	//------------------------------------------------------------
	public void updateDisp()
	{
		// レベル
		String[] levelS = getResources().getStringArray(R.array.level_array);
		String  blackS;
		String  whiteS;

		// 終了時で、かつ、棋譜が無い場合
		if( revGame.m_nStatus == STATUS.GAME_END && revGame.m_nLast == -1 )
		{
			// Before any move of a finished or empty game, both names show a full-width dash.
			blackS = "\uff0d";
			whiteS = "\uff0d";
		}
		else
		{
			switch( revGame.m_nGameType )
			{
			case 2:
				blackS = getString(R.string.cmn_str_player);
				whiteS = getString(R.string.cmn_str_player);
				break;
			case 0:
				blackS = getString(R.string.cmn_str_player);
				// Level labels are indexed with level minus 1, just as in gameEndDialog.
				whiteS = levelS[revGame.m_nLevelWhite-1];
				break;
			case 1:
				blackS = levelS[revGame.m_nLevelBlack-1];
				whiteS = getString(R.string.cmn_str_player);
				break;
			case 3:
				blackS = levelS[revGame.m_nLevelBlack-1];
				whiteS = levelS[revGame.m_nLevelWhite-1];
				break;
			default:
				blackS = "\uff0d";
				whiteS = "\uff0d";
				break;
			}
		}

		// COM/プレイヤー
		TextView txComBlack = (TextView) findViewById( R.id.txtBlackName );
		// The first match of the escaped literal in the label is replaced with "Lv" before it is
		// shown.
		txComBlack.setText( getString(R.string.cmn_str_black)+":"+blackS.replaceFirst("\u30ec\u30d9\u30eb", "Lv") );

		TextView txComWhite = (TextView) findViewById( R.id.txtWhiteName );
		txComWhite.setText( getString(R.string.cmn_str_white)+":"+whiteS.replaceFirst("\u30ec\u30d9\u30eb", "Lv") );


		ImageView imgTurn = (ImageView) findViewById(R.id.imgTurn);
		String imgTurnS;
		// The turn text and image both follow m_nColorNext: black when it is 1, white for any
		// other value.
		if( revGame.m_nColorNext == 1 )
			imgTurnS = getString(R.string.cmn_str_black);
		else
			imgTurnS = getString(R.string.cmn_str_white);

		int resID;
		if( revGame.m_nColorNext == 1 )
			resID = R.drawable.hiyoko_red;
		else
			resID = R.drawable.hiyoko_yellow;

		// 画面表示
		String mess;
		// The message area text is chosen from the game status.
		switch( revGame.m_nStatus )
		{
		//----------------------------------------------------------------
		// プレイヤーの局面
		//----------------------------------------------------------------
		case WAITING:
			// Waiting means a human is to move, so the turn prompt is shown.
			imgTurn.setVisibility( View.VISIBLE ); // 表示
			imgTurn.setImageResource( resID );

			// ターン表示
			mess = imgTurnS + getString(R.string.main_mess_player_turn);

			break;
		//----------------------------------------------------------------
		// 思考中
		//----------------------------------------------------------------
		case THINKING:
			// ターン表示
			imgTurn.setVisibility( View.VISIBLE ); // 表示
			imgTurn.setImageResource( resID);

			// blackS is reused here for the thinking side's level label. With white to move at
			// level 3, it reads levelS[2].
			blackS = levelS[(revGame.m_nColorNext==1 ? revGame.m_nLevelBlack : revGame.m_nLevelWhite)-1];

			mess = imgTurnS+" ["+ blackS +"] "+getString(R.string.main_mess_thinking);

			break;
		//----------------------------------------------------------------
		// 中断中
		//----------------------------------------------------------------
		case PAUSE:
			// ターン表示
			imgTurn.setVisibility( View.VISIBLE ); // 表示
			imgTurn.setImageResource( resID);

			mess = getString(R.string.main_mess_stopping);

			// 中断でも続きが打てる場合
			if( revGame.isRestart() )
			{
				// The tap-to-restart hint is added only when isRestart reports that play can
				// continue.
				mess += getString(R.string.main_mess_tap_restart);
			}
			break;
		//----------------------------------------------------------------
		// ゲーム終了
		//----------------------------------------------------------------
		case GAME_END:
			// An ended game shows an empty message unless an analysis is running or analysis text
			// is available.
			mess = "";
			imgTurn.setVisibility( View.GONE );

			// 棋譜解析
			if( revGame.m_nAIMode == 3 )
			{
				mess = getString(R.string.main_mess_analyzing);
			}
			else if( revGame.m_sKifAnalysis.equals("") == false )
			{
				mess = revGame.m_sKifAnalysis;
			}

			break;
		default:
			mess = "";
			break;
		}

		TextView txtMess = (TextView) findViewById(R.id.txtMess);
		// The height is recalculated after each change of text.
		txtMess.setText( mess );

		// 情報欄縦幅調整
		txtMessSizeChange();

		// 手数
		int num = revGame.getNumber() - 1;
		TextView txtMessTurn = (TextView) findViewById( R.id.txtMessTurn );
		// getNumber is reduced by 1 before it is shown as the move count.
		txtMessTurn.setText( getString(R.string.main_mess_num,num) );

		// 石数
		int numBlack = revGame.getColorNum( 1 );
		int numWhite = revGame.getColorNum( 2 );
		String numBlackS = String.format( "%d", numBlack);
		String numWhiteS = String.format( "%d", numWhite);

		TextView txtBlack = (TextView) findViewById(R.id.txtMessDiscBlack);
		txtBlack.setText( numBlackS );
		TextView txtWhite = (TextView) findViewById(R.id.txtMessDiscWhite);
		txtWhite.setText( numWhiteS );

		// タイム
		int timeBlack = revGame.m_TotalTimeBlack;
		int timeWhite = revGame.m_TotalTimeWhite;

		// Totals are shown as minutes and seconds. For example, 125 s gives "02:05"; minutes are
		// not capped, so 6000 s gives "100:00".
		String timeBlackS = String.format( "%02d:%02d", timeBlack/60, timeBlack%60);
		String timeWhiteS = String.format( "%02d:%02d", timeWhite/60, timeWhite%60);
		TextView txtTimeBlack = (TextView) findViewById(R.id.txtMessTimeBlack);
		txtTimeBlack.setText( timeBlackS );
		TextView txtTimeWhite = (TextView) findViewById(R.id.txtMessTimeWhite);
		txtTimeWhite.setText( timeWhiteS );

		//----------------------------------------------------------------
		// ボタン
		//----------------------------------------------------------------

		// 投了・メニューボタン
		Button btnMenu = (Button)      findViewById( R.id.btnMenu  );

		// 戻す・ボタン
		ImageButton btnBack = (ImageButton) findViewById( R.id.btnBack  );

		// 進むボタン
		ImageButton btnForward = (ImageButton) findViewById( R.id.btnForward );

		// ヒントボタン
		Button btnHint = (Button)      findViewById( R.id.btnHint  );

		// Button enablement follows the same status split as the message text above.
		switch( revGame.m_nStatus )
		{
		//----------------------------------------------------------------
		// プレイヤーの局面
		//----------------------------------------------------------------
		case WAITING:
			// 投了・メニューボタン
			btnMenu.setEnabled( true );
			btnMenu.setText( getString(R.string.cmn_btn_menu) );

			// 戻す・ボタン 一手以上の時有効
			if( revGame.m_nCur > -1 )
			{
				// Back needs at least one shown move; m_nCur is -1 at the start.
				btnBack.setEnabled( true );
			}
			else
			{
				btnBack.setEnabled( false );
			}

			// 進むボタン 後の手がない場合は無効
			btnForward.setEnabled( false );

			// ヒントボタン
			btnHint.setEnabled( true );
			break;
		//----------------------------------------------------------------
		// 思考中
		//----------------------------------------------------------------
		case THINKING:
			// 投了・停止ボタン
			btnMenu.setEnabled( true );
			btnMenu.setText( getString(R.string.cmn_btn_menu) );

			// 戻す・ボタン 一手以上の時有効
			if( revGame.m_nCur > -1 )
			{
				btnBack.setEnabled( true );
			}
			else
			{
				btnBack.setEnabled( false );
			}

			// 進むボタン 後の手がない場合は無効
			btnForward.setEnabled( false );

			// ヒントボタン
			btnHint.setEnabled( false );
			// Hints are disabled while the computer is thinking.
			break;
		//----------------------------------------------------------------
		// 中断中
		//----------------------------------------------------------------
		case PAUSE:
			// 投了・停止ボタン
			btnMenu.setEnabled( true );
			btnMenu.setText( getString(R.string.cmn_btn_menu) );

			// 戻す・ボタン 一手以上の時有効
			if( revGame.m_nCur > -1 )
			{
				btnBack.setEnabled( true );
			}
			else
			{
				btnBack.setEnabled( false );
			}

			// 中断で後の手がある場合は有効
			if( revGame.m_nCur < revGame.m_nLast )
			{
				// When stopped, forward is enabled only if recorded moves remain after the shown
				// one.
				btnForward.setEnabled( true );
			}
			else
			{
				btnForward.setEnabled( false );
			}

			// 中断でも続きが打てる場合
			if( revGame.isRestart() )
			{
				// The hint button follows the same isRestart check as the message text.
				btnHint.setEnabled( true );
			}
			else
			{
				btnHint.setEnabled( false );
			}
			break;
		//----------------------------------------------------------------
		// ゲーム終了
		//----------------------------------------------------------------
		case GAME_END:
			// 投了・メニューボタン
			btnMenu.setEnabled( true );

			// 棋譜解析中の場合
			if( revGame.m_nAIMode == 3 )
			{
				// メニューボタンで止められる
				btnMenu.setText( getString(R.string.cmn_btn_stop) );

				// 戻る、進むボタンは無効
				btnBack.setEnabled( false );
				// During analysis only the menu button, now labelled stop, remains usable.
				btnForward.setEnabled( false );

				// ヒントボタン
				btnHint.setEnabled( false );
			}
			else
			{
				// 投了・停止ボタン
				btnMenu.setText( getString(R.string.cmn_btn_menu) );

				// 戻す・ボタン 一手以上の時有効
				if( revGame.m_nCur > -1 )
				{
					btnBack.setEnabled( true );
				}
				else
				{
					btnBack.setEnabled( false );
				}

				// 進むボタン 後の手がある場合は有効
				if( revGame.m_nCur < revGame.m_nLast )
				{
					btnForward.setEnabled( true );
				}
				else
				{
					btnForward.setEnabled( false );
				}

				// ヒントボタン 最終の場合、無効
				if( revGame.m_nCur == revGame.m_nLast )
				{
					// A review needs a recorded move after the shown one, so the button is off at
					// the last position.
					btnHint.setEnabled( false );
				}
				else
				{
					btnHint.setEnabled( true );
				}
			}
			break;
		default:
			break;
		}

		// ゲーム終了時はボタンタイトルを[解析]に変更
		if( revGame.m_nStatus == STATUS.GAME_END )
		{
			// The label is set after the switch so it applies whatever branch ran. The
			// last-position check is repeated here as well.
			btnHint.setText( getString(R.string.main_btn_analyze) );

			// 最終の場合、無効
			if( revGame.m_nCur == revGame.m_nLast )
			{
				btnHint.setEnabled( false );
			}
		}
		else
		{
			btnHint.setText( getString(R.string.main_btn_hint) );

			// 終了の場合、無効
			if( revGame.isEnd() )
			{
				// Outside the ended state, a finished board disables the hint button even if the
				// switch above enabled it.
				btnHint.setEnabled( false );
			}
		}

		// 形勢評価グラフ
		if( revApp.m_bEvalGraph )
		{
			EvalGraphView evalGraphView = (EvalGraphView)findViewById(R.id.viewEvalGraph);
			// The graph is redrawn only when it is visible.
			evalGraphView.redraw();
		}
	}

	//------------------------------------------------------------
	//概要    : 対局時間表示の更新
	//------------------------------------------------------------
	public void updateTimeDisp()
	{
		// タイム
		int time = (int) revGame.getTime(); // 秒
		// The running time of the current turn is added to the stored total of the side to move.
		// For example, a black total of 60 plus 15 elapsed seconds gives 75, shown as "01:15".
		int timeBlack = revGame.m_TotalTimeBlack;
		int timeWhite = revGame.m_TotalTimeWhite;

		if( revGame.m_nColorNext == 1 )
		{
			timeBlack += time;
		}
		else
		{
			timeWhite += time;
		}

		String timeBlackS = String.format( "%02d:%02d", timeBlack/60, timeBlack%60);
		String timeWhiteS = String.format( "%02d:%02d", timeWhite/60, timeWhite%60);
		TextView txtTimeBlack = (TextView) findViewById(R.id.txtMessTimeBlack);
		txtTimeBlack.setText( timeBlackS );
		TextView txtTimeWhite = (TextView) findViewById(R.id.txtMessTimeWhite);
		txtTimeWhite.setText( timeWhiteS );
	}

	//------------------------------------------------------------
	//概要   : 盤面の再描画
	//------------------------------------------------------------
	public void boardRedraw()
	{
		// Redraws only the board; callers that also need the labels and buttons refreshed call
		// updateDisp separately.
		Logger.d(LOG_TAG, "boardRedraw()");

		// 盤面の再表示
		RevBoardView revBoardView = (RevBoardView) findViewById(R.id.viewRevBoard);
		revBoardView.redraw();
	}

	//------------------------------------------------------------
	//概要   : 評価グラフの画面表示の切り替え
	//------------------------------------------------------------
	public void changeDispEvalGraph()
	{
		EvalGraphView evalGraphView = (EvalGraphView)findViewById(R.id.viewEvalGraph);
		// GONE rather than INVISIBLE gives the graph's space back to the layout. The board is then
		// measured again through requestLayout.
		if( revApp.m_bEvalGraph )
		{
			evalGraphView.setVisibility( View.VISIBLE ); // 表示
		}
		else
		{
			evalGraphView.setVisibility( View.GONE ); // 非表示
		}

		// 表示切り替えに伴うレイアウト再計算
		requestLayout();
	}

	//------------------------------------------------------------
	//概要   : 棋譜分析開始
	//引数   : kifAnalysisLevel 解析レベル
	//引数   : targetBlack 解析対象 黒か？
	//引数   : targetWhite 解析対象 白か？
	//引数   : startRecord 開始局面 0:最初から、1:現在の局面から
	//------------------------------------------------------------
	public void startKifAnalysis( int kifAnalysisLevel, boolean targetBlack, boolean targetWhite, int startRecord )
	{
		Logger.d(LOG_TAG, "startKifAnalysis()");

		// 棋譜分析の設定
		revGame.m_nKifAnalysisLevel = kifAnalysisLevel;
		// These fields are read by the analysis searches and by the skip test in recvSearchEnd.
		revGame.m_bTargetBlack = targetBlack; // 解析対象
		revGame.m_bTargetWhite = targetWhite; // 解析対象

		// 棋譜分析時、グラフを表示する
		revApp.m_bEvalGraph = true;
		// The graph is always shown once analysis starts, whatever the user chose before.
		changeDispEvalGraph();

		// 最初から
		if( startRecord == 0 )
		{
			// 先頭に戻す
			revGame.firstRecord();
		}

		// 次の手が解析対象でなければ進める
		if( revGame.m_bTargetBlack == false && revGame.m_pRecordColor[revGame.m_nCur+1]==1
				|| revGame.m_bTargetWhite == false && revGame.m_pRecordColor[revGame.m_nCur+1]==2 )
		{
			// すすめる
			revGame.forwRecord();
		}

		// 開始局面最終の場合何もしない
		if( revGame.m_nCur == revGame.m_nLast )
		{
			// If the next move belongs to a colour that is not a target, one move is skipped
			// first; m_pRecordColor[m_nCur+1] is the colour of the move after the shown position,
			// index 0 at the start. If that leaves the last position shown, only the display is
			// refreshed and no search starts.
			updateDisp();
			return;
		}

		//----------------------------------------------------------------
		// 探索開始
		//----------------------------------------------------------------
		startSearch( 3 );
	}

	//------------------------------------------------------------
	//概要   : 新規対局 NewGameActivityの起動
	//------------------------------------------------------------
	private void openNewGameActivity_NewGame()
	{
		Logger.d(LOG_TAG, "openNewGameActivity_NewGame() \u65b0\u898f\u5bfe\u5c40\u30e2\u30fc\u30c9");
		Intent intent = new Intent( MainActivity.this, NewGameActivity.class );
		// MODE 0 asks the new-game screen for a fresh game.
		intent.putExtra("MODE", 0 );
		startActivityForResult( intent, RC_NEW_GAME );
	}

	//------------------------------------------------------------
	//概要   : 再開 NewGameActivityの起動
	//------------------------------------------------------------
	private void openNewGameActivity_Restart()
	{
		Logger.d(LOG_TAG, "openNewGameActivity_Restart() \u518d\u958b\u30e2\u30fc\u30c9");
		Intent intent = new Intent( MainActivity.this, NewGameActivity.class );
		// MODE 1 asks the new-game screen for a restart from the current position.
		intent.putExtra("MODE", 1 );
		startActivityForResult( intent, RC_RESTART );
	}

	//------------------------------------------------------------
	//概要   : 指定局面に移動
	//引数   : mode 移動の種類 -1:一手戻す 1:一手進む -9:開始局面 9:終了局面 0:指定局面
	//引数   : pos  mode=0 の時に使う局面位置
	//------------------------------------------------------------
	public void changeRecord( int mode, int pos )
	{
		Logger.d(LOG_TAG, "changeRecord() dir:" + mode + " pos:" + pos);

		// mode is matched exactly and pos is used only for mode 0. Any other mode moves nothing,
		// but still redraws and resets the animation.
		if     ( mode == -1 ) { revGame.backRecord();	 }
		else if( mode ==  1 ) { revGame.forwRecord();	 }
		else if( mode ==-9 )  { revGame.firstRecord(); }
		else if( mode == 9 )  { revGame.lastRecord();	 }
		else if( mode == 0 )  { revGame.changeRecord( pos ); }

		// 盤面更新
		boardRedraw();

		// The buttons are refreshed because back and forward depend on the new position.
		updateDisp(); // ボタン表示更新

		// The counter is reset and the animation timer stopped. A record jump during an animation
		// therefore cancels the pending end, pass or next-search step, and the clock timer
		// resumes.
		animCounter = 0;
		if( timerAnim != null )
		{
			timerAnim.cancel();
			timerAnim.purge();
			timerAnim = null;
		}
	}

	//------------------------------------------------------------
	//概要   : AdMob付きのダイアログのView生成
	//------------------------------------------------------------
	public void makeViewMessDialogAD()
	{
		Logger.d(LOG_TAG, "makeViewMessDialogAD()");

		LayoutInflater factory = LayoutInflater.from( this );
		// The view is only prepared here and is attached when an ad dialog is shown. The ad is
		// requested at once so it can load before then.
		viewMessDialogAD = factory.inflate(R.layout.dialog_query_app_finish, null);

		AdView adView = (AdView) viewMessDialogAD.findViewById( R.id.adView );
		final AdRequest adRequest = new AdRequest.Builder().build();
		// Each new view makes its own ad request.
		adView.loadAd( adRequest );
	}

	//------------------------------------------------------------
	//概要    : アニメーションタイマーの開始
	//------------------------------------------------------------
	private void startAnimationTimer()
	{
		Logger.d(LOG_TAG, "startAnimationTimer()");

		// With a start value of 9 the board gets ten frames, 9 down to 0, before the follow-up
		// step runs.
		animCounter = 9;
		if( timerAnim != null )
		{
			timerAnim.cancel();
			timerAnim.purge();
		}
		// The daemon timer thread does not keep the process alive. A previous timer was cancelled
		// just above, so only one animation runs at a time.
		timerAnim = new Timer(true); // デーモンスレッドのタイマー
		timerAnim.schedule(
				new TimerTask()
				{
					@Override
					public void run()
					{
						// Ticks are posted to handlerAnim so that view calls and game checks run
						// on the UI thread.
						handlerAnim.post(
								new Runnable()
								{
									public void run()
									{
										Logger.d(LOG_TAG, "AnimationTimer animCounter:" + animCounter );

										// ダイアログ表示中は処理しない
										if( dialogActive )
										{
											// A tick during an open dialog is skipped without
											// lowering the counter, so the animation resumes from
											// the same frame after the dialog.
											return;
										}

										RevBoardView revBoardView = (RevBoardView) findViewById(R.id.viewRevBoard);
										// The board draws the frame for the current counter value.
										revBoardView.anim( animCounter );

										// アニメーション更新
										if( animCounter > 0 )
										{
											animCounter--;
										}
										else if( timerAnim == null )
										{
											// 停止済みのタイマーから呼ばれた場合は何もしない
											Log.w(getClass().getSimpleName(), "AnimationTimer \u30bf\u30a4\u30de\u30fc\u304c\u505c\u6b62\u3057\u3066\u3044\u308b\u306e\u306b\u547c\u3070\u308c\u305f \u21d2 \u305d\u306e\u307e\u307eReturn");
										}
										else
										{
											// Reached on the tick that sees 0 while the timer
											// still exists. With no dialog open, ticks run at 100,
											// 130 and so on up to 370 ms, and the tick at 370 ms
											// stops the timer.
											Logger.d(LOG_TAG, "AnimationTimer \u30bf\u30a4\u30de\u30fc\u505c\u6b62");

											// アニメーションのタイマー停止
											timerAnim.cancel();
											// The timer is stopped and set to null. A tick already
											// posted can still arrive afterwards and then only
											// logs a warning.
											timerAnim.purge();
											timerAnim = null;

											// 盤面が終了
											if( revGame.isEnd() )
											{
												// The position is checked in order: a finished board
												// first, then a side with no legal move, and
												// otherwise the next turn starts.
												gameEndDialog();
											}
											// パスの場合
											else if( revGame.isMovable() == false )
											{
												// The pass dialog's OK button applies the pass and
												// continues play.
												messDialog( getString(R.string.main_mess_pass), getString(R.string.main_mess_pass_mess), MainActivity.DIALOG_MODE_PASS );
											}
											else
											{
												// 対局時間計測開始
												revGame.startTime();

												// 思考中の場合：思考開始
												if( revGame.m_nStatus == STATUS.THINKING )
												{
													// The next computer search starts only here, after
													// the animation has finished, so the board is never
													// analysed mid-animation.
													startSearch( 0 );
												}

												Logger.d(LOG_TAG, "AnimationTimer END");
											}
										}
									}
								}
								);
					}
				},100,30);
	}

	//------------------------------------------------------------
	//概要   : 時間更新用タイマーの開始
	//------------------------------------------------------------
	private void startTimeTimer()
	{
		Logger.d(LOG_TAG, "startTimeTimer()");

		if( timerTime != null )
		{
			timerTime.cancel();
			timerTime.purge();
		}
		// The clock updates every 500 ms after a 500 ms delay and runs for the whole life of the
		// activity.
		timerTime = new Timer(true); // デーモンスレッドのタイマー
		timerTime.schedule(
				new TimerTask()
				{
					@Override
					public void run()
					{
						// Ticks are skipped during dialogs, during animation, when no game is set,
						// and outside the waiting and thinking states, so stopped or ended games
						// show their stored totals.
						handlerTime.post(
								new Runnable()
								{
									public void run()
									{
										// ダイアログ表示中なら処理しない
										if( dialogActive )
											return;

										// アニメーション中なら処理しない
										if( animCounter != 0 )
											return;

										// Gameが有効？
										if( revGame == null )
											return;

										// 思考中あるいは待機中の時だけ更新
										if( revGame.m_nStatus == STATUS.WAITING || revGame.m_nStatus == STATUS.THINKING )
											updateTimeDisp();
									}
								}
								);
					}
				},500,500);
	}

	//------------------------------------------------------------
	//概要    : 広告バナーの高さを返す
	//------------------------------------------------------------
	public int getAdHeight()
	{
		if( m_admobView == null )
		{
			return 0;
		}
		// Returns 0 when no banner exists. getHeight also gives 0 before the first layout pass.
		return m_admobView.getHeight();
	}
}
