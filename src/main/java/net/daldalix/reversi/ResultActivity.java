/*
 * Shows win, loss and draw counts per level in a ListView, one row for each entry of the
 * level_array resource. The counts are read from the default SharedPreferences. The back button
 * returns RESULT_OK and closes the screen.
 */
package net.daldalix.reversi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class ResultActivity extends Activity implements View.OnClickListener{
	private static final String LOG_TAG = "Rev#ResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	// ステータスバーを消す

		// 戻るボタン設定
		Button btnBack = (Button)this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// データ設定
		Context context = getApplicationContext();
		SharedPreferences sharedPreferences =
		   PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<GameResult> gameResult = new ArrayList<GameResult>();
		String[] levels = getResources().getStringArray(R.array.level_array);
		// Row i reads keys ending in i+1, so the first level uses 1_RESULT_WIN_1, 1_RESULT_LOSE_1
		// and 1_RESULT_DRAW_1; a missing key counts as 0.
		for (int i=0;i<levels.length;i++) {
			GameResult result = new GameResult();
			result.name = levels[i];
			result.win  = sharedPreferences.getInt("1_RESULT_WIN_" +(i+1), 0);
			result.lose = sharedPreferences.getInt("1_RESULT_LOSE_"+(i+1), 0);
			result.draw = sharedPreferences.getInt("1_RESULT_DRAW_"+(i+1), 0);
			gameResult.add(result);
		}

		// データセット
		ListView lstResult = (ListView)this.findViewById(R.id.lstResult);
        GameResultListItemAdapter adapter = new GameResultListItemAdapter(
        	this,							// Context
        	gameResult						// Arraylist
        );
		// ListViewにアダプター割り当て
        lstResult.setAdapter(adapter);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnBack:
			Intent retIntent = new Intent();	// 呼び出し元に戻り値を返す
			// The result intent carries no extras, so the caller learns only that the screen
			// returned RESULT_OK.
			setResult(RESULT_OK,retIntent/*dummy*/);
			finish(); break;
		default:
			break;
		}
	}
}
