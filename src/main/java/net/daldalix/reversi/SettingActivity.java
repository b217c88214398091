/*
 * Shows the sound, piece image, move mark and hint level settings held in the application object
 * and lets the user change them. Pressing OK copies each choice back into those fields and saves
 * them with writeSettings. The result is set to cancelled when the screen opens, so only the OK
 * path reports RESULT_OK. The intent carries no values: the caller must read the updated settings
 * from the shared application fields.
 */
package net.daldalix.reversi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

public class SettingActivity extends Activity implements android.view.View.OnClickListener {

    private static final String LOG_TAG = "Rev#SettingActivity";

    private RevApplication revApp = null;

    /**
     * The same empty intent is handed back for both the cancelled and the OK result.
     */
    private Intent returnIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Logger.d(LOG_TAG, "onCreate()");

        // ステータスバーを非表示に
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Button) findViewById(R.id.btnOK)).setOnClickListener(this);

        // 現在の設定状態を反映
        revApp = (RevApplication) getApplication();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rgKomaOto);
        // Each group maps a boolean or 0/1 field to one of two buttons; the reverse mapping in
        // onClick must stay in step.
        radioGroup.check(revApp.m_bKomaOto ? R.id.radioKomaOto_ON : R.id.radioKomaOto_OFF);

        radioGroup = (RadioGroup) findViewById(R.id.rgKomaOtoType);
        radioGroup.check(revApp.m_nKomaOtoType == 0 ? R.id.radioKomaOtoType_Piyo : R.id.radioKomaOtoType_Pachi);

        radioGroup = (RadioGroup) findViewById(R.id.rgKomaImage);
        radioGroup.check(revApp.m_nKomaImgType == 0 ? R.id.radioKomaImage_Hiyoko : R.id.radioKomaImage_Disc);

        radioGroup = (RadioGroup) findViewById(R.id.rgMovableMark);
        radioGroup.check(revApp.m_bMovableMark ? R.id.radioMovableMark_ON : R.id.radioMovableMark_OFF);

        Spinner spinner = (Spinner)findViewById(R.id.spinnerLevelHint);
        // The spinner position is zero-based while the hint level starts at 1, so a level of 3
        // selects position 2.
        spinner.setSelection(revApp.m_nLevelHint - 1);

        // 画面を抜ける結果を通知する
        setResult(RESULT_CANCELED, returnIntent = new Intent());
    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.d(LOG_TAG, "onStop");
        // 何もしないで閉じるときは戻り値をCanselledにすべき？
    }

    @Override
    public void onClick(View view) {

        // Only the OK button is registered with this listener, and any other view id is ignored.
        if (view.getId() == R.id.btnOK) {
            RadioGroup radioGroup;

            radioGroup = (RadioGroup) findViewById(R.id.rgKomaOto);
            revApp.m_bKomaOto = (radioGroup.getCheckedRadioButtonId() == R.id.radioKomaOto_ON) ? true : false;

            radioGroup = (RadioGroup) findViewById(R.id.rgKomaOtoType);
            // Any checked button other than Piyo, including none, stores 1.
            revApp.m_nKomaOtoType = (radioGroup.getCheckedRadioButtonId() == R.id.radioKomaOtoType_Piyo) ? 0 : 1;

            radioGroup = (RadioGroup) findViewById(R.id.rgKomaImage);
            revApp.m_nKomaImgType = (radioGroup.getCheckedRadioButtonId() == R.id.radioKomaImage_Hiyoko) ? 0 : 1;

            radioGroup = (RadioGroup) findViewById(R.id.rgMovableMark);
            revApp.m_bMovableMark = (radioGroup.getCheckedRadioButtonId() == R.id.radioMovableMark_ON) ? true : false;

            Spinner spinner = (Spinner)findViewById(R.id.spinnerLevelHint);
            // Adds back the 1 removed in onCreate: position 2 saves a level of 3.
            revApp.m_nLevelHint = spinner.getSelectedItemPosition() + 1;

            Logger.d(LOG_TAG, "[OKボタン] m_bKomaOto:" + revApp.m_bKomaOto + " m_nKomaOtoType:" + revApp.m_nKomaOtoType + " m_nKomaImgType:" + revApp.m_nKomaImgType  + " m_bMovableMark:" + revApp.m_bMovableMark + " m_nLevelHint:" + revApp.m_nLevelHint );

            // 設定状態を保存
            revApp.writeSettings();

            // 呼び出し元に処理完了を通知する
            setResult(RESULT_OK, returnIntent);

            // setResult runs before finish so the caller sees RESULT_OK instead of the cancelled
            // result set at creation.
            finish(); // 画面を終了する
        }
    }
}
