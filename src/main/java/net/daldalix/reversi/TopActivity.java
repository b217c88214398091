/*
 * Start screen of the reversi app. onCreate takes the shared RevGame from the application object,
 * recreating it if it is gone, then reads settings, counts a startup and routes every button to
 * onClick. It next runs the User Messaging Platform consent flow, and three seconds later calls
 * showAd if ads may be requested. showAd shows at most one of three top slots (two promotion
 * panels or a top banner) plus a bottom banner, and the lifecycle methods resume, pause and
 * destroy those banners. Clicks start sub-screens with request codes that onActivityResult
 * matches, and the back key opens a quit dialog.
 */
package net.daldalix.reversi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Random;

/**
 * Registered as the click listener for every button and promotion panel, so onClick tells them
 * apart by view id.
 */
public class TopActivity extends Activity implements View.OnClickListener {

	private static final String LOG_TAG = "Rev#TopActivity";
	/**
	 * Read by the consent callbacks and by the delayed ad task, so it must be set in onCreate
	 * before either can run.
	 */
	private ConsentInformation m_consentInformation;

	/**
	 * The application subclass that holds state shared across screens, including the current
	 * RevGame and the settings.
	 */
	private RevApplication revApp = null;

	/**
	 * Mirrors revApp.revGame; each place that recreates the game assigns both fields so they stay
	 * the same object.
	 */
	private RevGame revGame = null;

	// リザルトコード
	public static final int RC_NEW_GAME = 0;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult, together with
	 * RC_NEW_GAME above.
	 */
	public static final int RC_GAME = 1;
	public static final int RC_RESULT = 2;
	public static final int RC_SETTING = 3;

	// AdMob関連
	private AdView m_admobViewTop = null;
	/**
	 * Both banners stay null until showAd runs, so every lifecycle method null-checks them.
	 */
	private AdView m_admobView = null;

	/**
	 * The market: URI opens the store app; the matching https URL is the fallback when no activity
	 * can handle market:.
	 */
	private final String URL_GOOGLE_PLAY_SHOGI = "market://details?id=net.daldalix.shogi";
	private final String URL_GOOGLE_PLAY_SHOGI_BROWSER = "https://play.google.com/store/apps/details?id=net.daldalix.shogi&hl=ja";

	private final String URL_GOOGLE_PLAY_TAIJU = "market://details?id=net.daldalix.taijukanri";
	private final String URL_GOOGLE_PLAY_TAIJU_BROWSER = "https://play.google.com/store/apps/details?id=net.daldalix.taijukanri&hl=ja";


	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * delayed ad task runs on the UI thread.
	 */
	private final Handler m_handlerTimer = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		//全画面とする（通知欄非表示）
		getActionBar().hide();
		// Local switch for debug logging only; it does not change behaviour.
		final boolean D = true;

		//--------------------------------------------------
		//アプリ変数初期化
		//--------------------------------------------------
		this.revApp = (RevApplication) this.getApplication();
		// When the application object holds no game, a new one is made and a toast tells the user
		// the game state could not be restored.
		if( this.revApp.revGame == null ){

			//RevGame オブジェクトが null になってしまった場合、再作成する
			Logger.d(LOG_TAG, "RevGameオブジェクトがnull ⇒ 再作成");
			this.revApp.revGame = new RevGame(this.getApplicationContext());

			Util.toast(this, "対局情報が復元できませんでした");

		}
		// Taken after the null check so the local field never starts out null.
		this.revGame = this.revApp.revGame;


		this.revApp.verup170();

		this.revApp.readSettings();			//設定読み込み
		// Must follow readSettings so the game gets the freshly loaded hint level;
		// onActivityResult repeats this after the settings screen.
		this.revGame.m_nLevelHint = this.revApp.m_nLevelHint;		//難易度セット

		this.revApp.setAppStartupCount();		//アプリの起動回数を+1カウント

		((Button)this.findViewById(R.id.btnGameStart)).setOnClickListener(this);
		((Button)this.findViewById(R.id.btnKifPaste)).setOnClickListener(this);
		((Button)this.findViewById(R.id.btnResult)).setOnClickListener(this);
		((Button)this.findViewById(R.id.btnAppURL)).setOnClickListener(this);
		((Button)this.findViewById(R.id.btnSendRequest)).setOnClickListener(this);
		((ImageButton)this.findViewById(R.id.btnSetting)).setOnClickListener(this);
		((Button)this.findViewById(R.id.btnSKIURL)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.txtVersionName)).setText("Ver" + this.revApp.getVersionName());

		// Initial promotion state before showAd decides: the weight panel is hidden, and the shogi
		// panel is shown and clickable.
		this.findViewById(R.id.layoutTaijuKanri).setVisibility(View.GONE);
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.layoutShogi);
		layout.setVisibility(View.VISIBLE);
		layout.setOnClickListener(this);


		//--------------------------------------------------
		//GDPR 対応
		//--------------------------------------------------

		// User Messaging Platformのライブラリをインスタンス化
		Logger.d(LOG_TAG, "gdpr1");
		m_consentInformation = UserMessagingPlatform.getConsentInformation(this);

		// GDPR設定 同意を求めるか
		//---------------------------------------------------------------
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();

		if(D) Logger.d(LOG_TAG, "gdpr2");
		// Asynchronous. On success it loads and shows the consent form only if one is needed, and
		// when the form closes or fails it starts ads if consent now allows them. A failed update
		// is only logged.
		m_consentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> {
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(
							this,
							consentFormError -> {
								if(D) Logger.d(LOG_TAG, "gdpr3");
								if (consentFormError != null) {
									if(D) Logger.d(LOG_TAG, String.format(
											"Consent gathering failed. %s: %s",
											consentFormError.getErrorCode(),
											consentFormError.getMessage()));
								}
								// GDPR対応の同意を受け取り次第、広告をリクエストする
								if (m_consentInformation.canRequestAds()) {
									this.revApp.initAd();
								}
							}
					);
				},
				consentFormError ->
						Logger.i(LOG_TAG, String.format("UMP GDPR Error %s: %s", consentFormError.getErrorCode(), consentFormError.getMessage())));

		if(D) Logger.d(LOG_TAG, "gdpr4");
		// Also checked at once, because consent kept from an earlier session can already allow ads
		// before the update returns; initAd can therefore run twice in one onCreate.
		if (m_consentInformation.canRequestAds()) {
			this.revApp.initAd();
		}
		// ---------------------------


		//3秒後に広告表示
		this.m_handlerTimer.postDelayed(new Runnable() {
			// Runs 3000 ms after onCreate and rechecks consent at that moment; onDestroy removes
			// it if the activity goes first.
			@Override
			public void run() {
				if(D) Logger.d(LOG_TAG, "gdpr5");
				if (m_consentInformation.canRequestAds()) {
					showAd();
				}
			}
		}, 3000);
	} //onCreate

	/**
	 * AdMob広告を表示する
	 */
	public void showAd(){
		Logger.d(LOG_TAG, "showAd()");

		// Screen height in dp is pixels divided by density. For example, 1920 px at density 3.0
		// gives 640 dp, which passes the 530 dp checks below, while 1280 px at 2.75 gives about
		// 465 dp, so no top slot is shown.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float den = metrics.density;
		float heightDp = metrics.heightPixels / den;
		Logger.i(LOG_TAG, "heightDp:" + heightDp);

		// Checked by each slot in turn (weight panel, shogi panel, top banner), so at most one of
		// the three becomes visible.
		boolean bShown = false;
		final boolean D = true;

		Random rand = new Random();									//乱数を取得
		LinearLayout layout = null;
		int nTry = 0;


		layout = (LinearLayout)this.findViewById(R.id.layoutTaijuKanri);
		// nextInt(10) yields 0 to 9, so the panel has a 1 in 10 chance, and only when the
		// advertised app is not installed.
		nTry = rand.nextInt(10);
		if( nTry == 0  &&  !bShown  &&  heightDp >= 530  &&  !this.isTaijuKanriInstalled(this)){	//体重管理・・・宣伝
			if(D) Logger.d(LOG_TAG, "体重管理 ⇒ 表示");
			layout.setVisibility(View.VISIBLE);
			layout.setOnClickListener(this);
			bShown = true;
		}else{
			if(D) Logger.d(LOG_TAG, "体重管理 ⇒ 非表示");
			layout.setVisibility(View.GONE);
		}


		layout = (LinearLayout)this.findViewById(R.id.layoutShogi);
		// Needs !bShown, so it is hidden whenever the weight panel won. When both are eligible its
		// chance is 9/10 × 1/10 = 9/100.
		nTry = rand.nextInt(10);
		if( nTry == 0  &&  !bShown  &&  heightDp >= 530  &&  !this.isPiyoShogiInstalled(this)){	//ぴよ将棋・・・宣伝
			if(D) Logger.d(LOG_TAG, "ぴよ将棋 ⇒ 表示");
			layout.setVisibility(View.VISIBLE);
			layout.setOnClickListener(this);
			bShown = true;
		}else{
			if(D) Logger.d(LOG_TAG, "ぴよ将棋 ⇒ 非表示");
			layout.setVisibility(View.GONE);
		}



			layout = (LinearLayout)this.findViewById(R.id.layoutAdmobTop);
		// nextInt(1) always returns 0, so the top banner shows whenever neither panel was shown
		// and the screen is at least 530 dp tall.
		nTry = rand.nextInt(1);
		if( nTry == 0  &&  !bShown  &&  heightDp >= 530){	//AdMob広告(上部)
			if(D) Logger.d(LOG_TAG, "AdMob(上部) ⇒ 表示");
			layout.setVisibility(View.VISIBLE);

			//AdMob広告を表示する
			this.m_admobViewTop = new AdView(this);					// Admob広告を作成
			this.m_admobViewTop.setAdUnitId("ca-app-pub-0000000000000000/0000000000");			// 広告ユニットIDを設定
			// Adaptive banner size computed from the screen width in dp, so the banner spans the
			// full width in the current orientation.
			AdSize adSize = Util.getAdaptiveBannerAdSize(this);
			if(D) Logger.d(LOG_TAG, "adSize : " + adSize + " H:" + adSize.getHeight());

			//ビュー設定
			this.m_admobViewTop.setAdSize(adSize);

			//広告枠サイズ設定 dp単位に変換しPixel単位で設定
			ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
			// The ad height is in dp and layout params take pixels. For example, 60 dp at density
			// 2.0 becomes 120 px, sizing the container before the banner is added.
			int heightPixel = (int) (adSize.getHeight() * den);
			layoutParams.height = heightPixel;


			// Blocks focus from moving into the ad's child views.
			this.m_admobViewTop.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);		// 子Viewにフォーカスを渡さない
			layout.addView(this.m_admobViewTop);
			AdRequest admobRequestTop = new AdRequest.Builder().build();
			this.m_admobViewTop.loadAd(admobRequestTop);
			bShown = true;

		}else{
			if(D) Logger.d(LOG_TAG, "AdMob(上部) ⇒ 非表示");
			layout.setVisibility(View.GONE);
		}

		//AdMob広告
		this.m_admobView = new AdView(this);					// Admob広告を作成
		// The bottom banner in layoutAdmob is built on every call, whatever the screen height and
		// whichever top slot was chosen.
		this.m_admobView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");			// 広告ユニットIDを設定
		AdSize adSize = Util.getAdaptiveBannerAdSize(this);
		if(D) Logger.d(LOG_TAG, "adSize : " + adSize);
		this.m_admobView.setAdSize(adSize);
		this.m_admobView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);			// 子Viewにフォーカスを渡さない
		layout = (LinearLayout)findViewById(R.id.layoutAdmob);
		layout.addView(this.m_admobView);
		AdRequest admobRequest = new AdRequest.Builder().build();
		this.m_admobView.loadAd(admobRequest);
	}//showAd()

	public void onResume() {
		Logger.d(LOG_TAG, "onResume()");
		super.onResume();
		// Null checks cover onResume running before the delayed showAd has created the banners.
		if( this.m_admobView != null ) this.m_admobView.resume();				// admob広告
		if( this.m_admobViewTop != null ) this.m_admobViewTop.resume();			// admob広告（上部）

	}//onResume()


	public void onPause() {
		Logger.d(LOG_TAG, "onPause()");

		// Banners are paused before super.onPause, the reverse of onResume's order.
		if( this.m_admobView != null ) this.m_admobView.pause();				// admob広告
		if( this.m_admobViewTop != null ) this.m_admobViewTop.pause();			// admob広告（上部）

		super.onPause();

	}//onPause()


	public void onStop() {
		Logger.d(LOG_TAG, "onStop()");
		super.onStop();
	}//onStop()

	public void onDestroy() {
		Logger.d(LOG_TAG, "onDestroy()");

		if( this.m_admobView != null ) this.m_admobView.destroy();				// admob広告
		if( this.m_admobViewTop != null ) this.m_admobViewTop.destroy();			// admob広告（上部）
		// Drops the pending showAd so it cannot run and build views for a destroyed activity.
		this.m_handlerTimer.removeCallbacksAndMessages(null);				// 3秒後の広告表示を取り消す

		super.onDestroy();
	}//onDestroy()


	/**
	 * キーが押された時の処理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final boolean D = true;

		// Only the key-down of the back key is intercepted. It opens the quit dialog and is
		// reported as handled; every other event goes to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					//---------------------------------------------
					//バックキーが押された
					//---------------------------------------------
					if(D) Logger.d(LOG_TAG, "dispatchKeyEvent()　バックキーが押された");
					this.queryAppFinish();
					return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}//dispatchKeyEvent()

	/**
	 * 画面にタッチした時
	 *
	 */
	@Override
	public void onClick(View v) {

		//RevGame オブジェクトが失われていた場合は再作成する
		if( this.revApp.revGame == null ){
			// Same recovery as in onCreate but without a toast, so later branches can use revGame
			// without a null check.
			Logger.i(LOG_TAG, "RevGameオブジェクトがnull ⇒ 再作成");
			this.revGame = new RevGame(getApplicationContext());
			this.revApp.revGame =  this.revGame;
		}

		if(v.getId() == R.id.btnGameStart){

			//-----------------------------------------------------------
			//対局設定画面を起動する
			//-----------------------------------------------------------
			Intent intent = new Intent(this, NewGameActivity.class);
			startActivityForResult(intent, RC_NEW_GAME);		//画面から戻ってくることを期待した遷移 ⇒ onActivityResult 参照


		}else if(v.getId() == R.id.btnKifPaste){

			//-----------------------------------------------------------
			//クリップボードから棋譜を読み込む
			//-----------------------------------------------------------
			Logger.i(LOG_TAG, "[クリップボードから棋譜を読み込む]ボタンクリック");

			//クリップボードから棋譜データ読み込み
			String clipStr = Util.getClipboard(getApplicationContext());

			// An empty clipboard, or one with no text, shows a message and starts nothing.
			if(clipStr == null || clipStr.equals("")){
				Util.toast(this, this.getString(R.string.top_mess_no_data));
				return;
			}

			//棋譜データ セット
			if( this.revGame.setRecordString(clipStr) == false ){
				// A false result from setRecordString means the text was not accepted as a game
				// record, so the game screen is not opened.
				Util.toast(this, this.getString(R.string.top_mess_not_match_type));
				return;
			}

			//トースト表示
			Util.toast(this,  this.getString(R.string.top_mess_read));

			//モード設定(読み込み)
			Intent intent = new Intent(this, MainActivity.class);
			// MODE 2 starts the game screen with the loaded record; the new-game path in
			// onActivityResult uses MODE 1 instead.
			intent.putExtra("MODE", 2);

			//対局画面を起動する
			startActivityForResult(intent, RC_GAME);		//画面から戻ってくることを期待した遷移 ⇒ onActivityResult 参照

		}else if(v.getId() == R.id.btnResult){

			//-----------------------------------------------------------
			//対戦成績画面を起動する
			//-----------------------------------------------------------
			Logger.i(LOG_TAG, "[対戦成績]ボタンクリック");
			Intent intent = new Intent(this, ResultActivity.class);
			startActivityForResult(intent, RC_RESULT);		//画面から戻ってくることを期待した遷移 ⇒ onActivityResult 参照

		}else if(v.getId() == R.id.btnSetting){

			//-----------------------------------------------------------
			//アプリ設定画面を起動する
			//-----------------------------------------------------------
			Logger.i(LOG_TAG, "[設定]ボタンクリック");
			Intent intent = new Intent(this, SettingActivity.class);
			startActivityForResult(intent, RC_SETTING);		//画面から戻ってくることを期待した遷移 ⇒ onActivityResult 参照

		}else if(v.getId() == R.id.btnAppURL){

			Logger.i(LOG_TAG, "[製作者の他のアプリ]ボタンクリック");
			final String URL = "https://play.google.com/store/apps/developer?id=Example-Developer&hl=ja";
			Uri uri = Uri.parse(URL);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}else if(v.getId() == R.id.btnSendRequest){

			Logger.i(LOG_TAG, "[要望を送る]ボタンクリック");
			// The app's version code is added as a query parameter of the request form URL.
			final String URL = "https://www.app-maker.example/inquiry/form.php?app=2&os=1&ver=" + this.revApp.getVersionCode();
			Uri uri = Uri.parse(URL);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}else if(v.getId() == R.id.btnSKIURL){

			Logger.i(LOG_TAG, "[このアプリについて]ボタンクリック");
			final String URL = "https://www.app-maker.example/android/hiyoko_rev.html";
			Uri uri = Uri.parse(URL);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}else if(v.getId() == R.id.layoutShogi){

			Logger.i(LOG_TAG, "[ぴよ将棋]クリック");
			// Tries the store app first; if no activity handles market:, ActivityNotFoundException
			// falls back to the https store page in a browser.
			try{
				final String URL = this.URL_GOOGLE_PLAY_SHOGI;
				Uri uri = Uri.parse(URL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}catch(ActivityNotFoundException e){
				Logger.i(LOG_TAG, "GooglePlayが開けないのでブラウザで起動");
				final String URL = this.URL_GOOGLE_PLAY_SHOGI_BROWSER;
				Uri uri = Uri.parse(URL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

		}else if(v.getId() == R.id.layoutTaijuKanri){

			Logger.i(LOG_TAG, "[体重管理]クリック");
			try{
				final String URL = this.URL_GOOGLE_PLAY_TAIJU;
				Uri uri = Uri.parse(URL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}catch(ActivityNotFoundException e){
				Logger.i(LOG_TAG, "GooglePlayが開けないのでブラウザで起動");
				final String URL = this.URL_GOOGLE_PLAY_TAIJU_BROWSER;
				Uri uri = Uri.parse(URL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

		}
	}//onClick()

	/**
	 * アクティビティからの戻り
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(LOG_TAG, "onActivityResult() requestCode:" + requestCode + " resultCode:" + resultCode);

		//RevGame オブジェクトが失われていた場合は再作成する
		if( this.revApp.revGame == null ){
			Logger.i(LOG_TAG, "RevGameオブジェクトがnull ⇒ 再作成");
			this.revGame = new RevGame(getApplicationContext());
			this.revApp.revGame =  this.revGame;
		}

		//------------------------------------------
		// 対局設定画面から戻ってきた時
		//------------------------------------------
		if( requestCode == RC_NEW_GAME ){

			// Any result other than RESULT_OK, such as backing out of the setup screen, leaves the
			// user on this screen.
			if(resultCode == RESULT_OK){

				Logger.i(LOG_TAG, "対局設定画面から戻ってきた");
				// Cleared before the game screen is started in new-game mode.
				this.revApp.m_bMainActivityContinue = false;
				//----------------------------------------------
				//対局画面起動
				//----------------------------------------------
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("MODE", 1);
				//対局画面を起動する
				startActivityForResult(intent, RC_GAME);		//画面から戻ってくることを期待した遷移 ⇒ onActivityResult 参照


			}else{
				Logger.i(LOG_TAG, "戻り値が RESULT_OK ではなかった");
				//処理なし
			}

		//------------------------------------------
		//対局画面から戻ってきた時
		//------------------------------------------
		}else if( requestCode == RC_GAME ){

			Logger.i(LOG_TAG, "対局画面から戻ってきた");

		//------------------------------------------
		//対戦成績画面から戻ってきた時
		//------------------------------------------
		}else if( requestCode == RC_RESULT ){

			Logger.i(LOG_TAG, "対戦成績画面から戻ってきた");

		//------------------------------------------
		//設定画面から戻ってきた時
		//------------------------------------------
		}else if( requestCode == RC_SETTING ){

			Logger.i(LOG_TAG, "設定画面から戻ってきた");
			// Copied again from the application's settings after the settings screen, in case the
			// level changed there.
			this.revGame.m_nLevelHint = this.revApp.m_nLevelHint;		//難易度セット

		}
	}//onActivityResult()

		/**
		 * アプリ終了確認ダイアログ
		 */
	public void queryAppFinish(){
		Logger.d(LOG_TAG, "queryAppFinish()");

		AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);		// アラートダイアログのビルダークラスを生成
		// Back presses and taps outside do not close the dialog, so it ends only through one of
		// its two buttons.
		builder.setCancelable(false);													// 戻るボタンではダイアログを閉じない

		// ↓このビューをダイアログに組み込む
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog_query_app_finish, null);


		// AdMob広告は非表示
		((AdView)v.findViewById(R.id.adView)).setVisibility(View.GONE);

		builder.setView(v);
		// ↑ここまで

		//キャンセルボタン
		String cancelLabel = this.getString(R.string.cmn_btn_cancel);
		// Cancel only closes the dialog and leaves the activity running.
		builder.setNeutralButton(cancelLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Logger.i(LOG_TAG, "「キャンセル」ボタン クリック");
				//処理なし
			}
		});

		//終了ボタン
		String finishLabel = this.getString(R.string.cmn_btn_quit);
		builder.setPositiveButton(finishLabel, new DialogInterface.OnClickListener() {		// アラートダイアログの完了ボタンをセット

			public void onClick(DialogInterface dialog, int which) {

				// finish ends this activity, and onDestroy then releases the banners and the
				// pending timer.
				Logger.i(LOG_TAG, "「終了」ボタン クリック");

				// アプリ終了
				finish();
			}
		});

		builder.show();		// アラートダイアログを表示
	}//queryAppFinish()

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is not found on the device,
	 * which this turns into false. A true result keeps the shogi promotion hidden.
	 */
	private boolean isPiyoShogiInstalled(Context ctx) {
		try {
			ctx.getPackageManager().getApplicationInfo("net.daldalix.shogi", PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Same check for the weight-management package; it gates the weight-management panel in
	 * showAd.
	 */
	private boolean isTaijuKanriInstalled(Context ctx) {
		try {
			ctx.getPackageManager().getApplicationInfo("net.daldalix.taijukanri", PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


}//public class TopActivity extends Activity
