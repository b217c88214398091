/*
 * Lets the user choose a game type (one of four radio buttons) and a CPU level for each side
 * before a game. The starting values come from the RevGame object held by the application, and the
 * choices are written back to it. onCreate puts those values into the radio group and the two
 * level spinners and keeps a copy as a baseline. onCheckedChanged and controlGameType keep the
 * spinners' enabled state in step with the chosen type. The start button saves the selection to
 * RevGame and returns RESULT_OK with a CHANGE flag saying whether anything differs from the
 * baseline.
 */
package net.daldalix.reversi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class NewGameActivity extends Activity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {
	private static final String LOG_TAG = "Rev#NewGameActivity";

	private RevApplication revApp = null;
	/**
	 * Taken from the MODE extra, defaulting to 0; 0 gives the new-game title and button text, and
	 * any other value gives the restart text.
	 */
	private int m_nMode;
	/**
	 * These three keep the values as loaded in onCreate, and onClick compares against them to
	 * decide the CHANGE flag, so nothing should update them after onCreate.
	 */
	private int bak_nGameType;
	private int bak_nLevelBlack;
	private int bak_nLevelWhite;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_game);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	// ステータスバーを消す

		Logger.d(LOG_TAG,"onCreate");
		// アプリケーションの変数を読み出す
		revApp = (RevApplication)this.getApplication();
		RevGame revGame = revApp.revGame;
		// 呼び出し元画面の変数を読み出す
		Intent parentIntent = this.getIntent();
		m_nMode = parentIntent.getIntExtra("MODE",0);	// 0:新規ゲーム  1:再戦
		int nGameType = revGame.m_nGameType;
		int nLevelBlack = revGame.m_nLevelBlack;
		int nLevelWhite = revGame.m_nLevelWhite;
		// 初期値を控える(用途：設定変更の有無の判定用)
		bak_nGameType = nGameType;
		bak_nLevelBlack = nLevelBlack;
		bak_nLevelWhite = nLevelWhite;

		// ボタン設定
		Button btnStart = (Button)this.findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);
		// [新規ゲーム開始]ボタン  OR  [再戦]ボタン にする
		TextView txt = (TextView)this.findViewById(R.id.txtTitle);
		if (m_nMode == 0) {	// 新規ゲーム
			txt.setText(getString(R.string.newgame_lbl_config));
			btnStart.setText(getString(R.string.newgame_btn_game_start));
		} else {			// 再戦
			txt.setText(getString(R.string.newgame_lbl_config_restart));
			btnStart.setText(getString(R.string.newgame_btn_game_restart));
		}

		// 対戦種別の設定
		RadioGroup rdoGrp = (RadioGroup)this.findViewById(R.id.radioGroupGameType);
		// Because the listener is registered first, the check() call below already fires
		// onCheckedChanged once during setup.
		rdoGrp.setOnCheckedChangeListener(this);	// リスナ登録
		// A stored type outside 0..3 leaves no button checked, and getGameType would then report
		// 0.
		switch (nGameType) {
		case 0:
			rdoGrp.check(R.id.radioGameType0);
			break;
		case 1:
			rdoGrp.check(R.id.radioGameType1);
			break;
		case 2:
			rdoGrp.check(R.id.radioGameType2);
			break;
		case 3:
			rdoGrp.check(R.id.radioGameType3);
			break;
		}

		// レベル指定
		Spinner spBlack = (Spinner)this.findViewById(R.id.spinnerLevelBlack);
		Spinner spWhite = (Spinner)this.findViewById(R.id.spinnerLevelWhite);
		// Levels are 1-based and spinner positions 0-based, so level 1 selects position 0; onClick
		// adds the 1 back.
		spBlack.setSelection(nLevelBlack-1);
		spWhite.setSelection(nLevelWhite-1);

		// 対戦種別によってレベル指定の有効化/無効化を制御する
		controlGameType(nGameType);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnStart:
			int nGameType = getGameType();
			// Position 2 in the spinner becomes level 3 here, mirroring the minus one in onCreate.
			int nLevelBlack = ((Spinner)this.findViewById(R.id.spinnerLevelBlack)).getSelectedItemPosition() + 1;
			int nLevelWhite = ((Spinner)this.findViewById(R.id.spinnerLevelWhite)).getSelectedItemPosition() + 1;
			Logger.d(LOG_TAG,"nGameType:"+nGameType+" nLevelBlack:"+nLevelBlack+" nLevelWhite:"+nLevelWhite);

			// 設定が変更されたかをチェック
			boolean isChange = false;
			// A difference in any one of the three values sets the flag; picking the same values
			// again still yields false.
			if ((bak_nGameType != nGameType) || (bak_nLevelBlack != nLevelBlack) || (bak_nLevelWhite != nLevelWhite)) {
				isChange = true;
			}
			// 変更を保存
			RevGame revGame = revApp.revGame;
			// RevGame is updated before finish, so the caller already sees the new settings when
			// it handles the result.
			revGame.m_nGameType  = nGameType;
			revGame.m_nLevelBlack= nLevelBlack;
			revGame.m_nLevelWhite= nLevelWhite;

			// 結果を保存(呼び出し元に戻り値を返す)
			Intent retIntent = new Intent();
			retIntent.putExtra("CHANGE",isChange);
			this.setResult(RESULT_OK,retIntent);
			this.finish(); // 完了
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int nGameType = getGameType();	// 対戦種類(ラジオボタン)を取得
		controlGameType(nGameType);		// 対戦種類(ラジオボタン)によってスピナー(レベル)の有効化/無効化を制御
		Logger.d(LOG_TAG,"onCheckedChanged() nGameType:"+nGameType);
	}

	// 対戦種類(ラジオボタン)を取得
	public int getGameType() {
		// Buttons are tested in order 0 to 3 and the first checked one wins; if none is checked
		// the result stays 0.
		RadioButton rdo0 = (RadioButton)this.findViewById(R.id.radioGameType0);
		RadioButton rdo1 = (RadioButton)this.findViewById(R.id.radioGameType1);
		RadioButton rdo2 = (RadioButton)this.findViewById(R.id.radioGameType2);
		RadioButton rdo3 = (RadioButton)this.findViewById(R.id.radioGameType3);
		int nGameType = 0;
		if (rdo0.isChecked()) {
			nGameType = 0;
		} else if (rdo1.isChecked()) {
			nGameType = 1;
		} else if (rdo2.isChecked()) {
			nGameType = 2;
		} else if (rdo3.isChecked()) {
			nGameType = 3;
		}
		Logger.d(LOG_TAG,"nGameType:"+nGameType);
		return nGameType;
	}

	// 対戦種類(ラジオボタン)によってスピナー(レベル)の有効化/無効化を制御
	public void controlGameType(int nGameType) {
		// Only the spinner for a CPU side is enabled. A disabled spinner keeps its selection, so
		// onClick still reads and stores a level for a human side. A type outside 0..3 leaves both
		// spinners as they were.
		Spinner spBlack = (Spinner)this.findViewById(R.id.spinnerLevelBlack);
		Spinner spWhite = (Spinner)this.findViewById(R.id.spinnerLevelWhite);
		switch (nGameType) {
		case 0:	//  0:人vsCPU(人が先手)
			spBlack.setEnabled(false);
			spWhite.setEnabled(true);
			break;
		case 1:	//  1:CPU vs 人(CPUが先手)
			spBlack.setEnabled(true);
			spWhite.setEnabled(false);
			break;
		case 2:	//  2:人vs人
			spBlack.setEnabled(false);
			spWhite.setEnabled(false);
			break;
		case 3:	//  3:CPU vs CPU
			spBlack.setEnabled(true);
			spWhite.setEnabled(true);
			break;
		}
	}
}
