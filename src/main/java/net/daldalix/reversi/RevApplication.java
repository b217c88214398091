/*
 * Keeps the one RevGame and the user's settings for the whole process, and wraps the default
 * SharedPreferences for those settings, a startup counter, a per-version review flag and a
 * one-time move of old result keys. onCreate builds the game, so every screen and test reaches the
 * same object through the application. readSettings fills the public fields from preferences and
 * writeSettings stores them back under the same keys. isReviewRequest combines the count raised by
 * setAppStartupCount with the version saved by setReviewVersion. initAd creates the ad manager on
 * its first call only.
 */
package net.daldalix.reversi;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * アプリ全体で共有する対局と設定
 */
public class RevApplication extends Application {

    private static final String LOG_TAG = "Rev#RevApplication";

    /** この回数以上起動したらレビューを依頼する */
    private static final int REVIEW_STARTUP_COUNT = 5;

    /** 旧バージョン(1.7.0より前)の成績キーの接頭辞 */
    private static final String[] RESULT_KEYS = {"RESULT_WIN_", "RESULT_LOSE_", "RESULT_DRAW_"};

    /**
     * Created once in onCreate; screens and tests read and change this same object through the
     * application.
     */
    public RevGame revGame = null;

    // 対局画面を中断から復帰させるか
    public boolean m_bMainActivityContinue = false;

    // 形勢評価グラフの表示
    public boolean m_bEvalGraph = false;

    // 設定
    public boolean m_bKomaOto = true;
    public int m_nKomaOtoType = 0;     // 0:ぴよ 1:パチ
    public int m_nKomaImgType = 0;     // 0:ひよこ 1:石
    public boolean m_bMovableMark = true;
    public int m_nLevelHint = 19;
    public int m_nLevelKifAnalysis = 5;

    /**
     * Null until initAd runs.
     */
    AppOpenManager appOpenManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(LOG_TAG, "onCreate()");

        revGame = new RevGame(this);
    }

    private SharedPreferences getPref() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** 設定読み込み */
    public void readSettings() {
        SharedPreferences pref = getPref();
        // The defaults here equal the fields' initial values, so a first run changes nothing; the
        // key strings must match writeSettings exactly, or a saved value is silently lost.
        m_bKomaOto = pref.getBoolean("KOMA_OTO", true);
        m_nKomaOtoType = pref.getInt("KOMA_OTO_TYPE", 0);
        m_nKomaImgType = pref.getInt("KOMA_IMG_TYPE", 0);
        m_bMovableMark = pref.getBoolean("MOVABLE_MARK", true);
        m_nLevelHint = pref.getInt("LEVEL_HINT", 19);
        m_nLevelKifAnalysis = pref.getInt("LEVEL_KIF_ANALYSIS", 5);
    }

    /** 設定保存 */
    public void writeSettings() {
        getPref().edit()
                .putBoolean("KOMA_OTO", m_bKomaOto)
                .putInt("KOMA_OTO_TYPE", m_nKomaOtoType)
                .putInt("KOMA_IMG_TYPE", m_nKomaImgType)
                .putBoolean("MOVABLE_MARK", m_bMovableMark)
                .putInt("LEVEL_HINT", m_nLevelHint)
                .putInt("LEVEL_KIF_ANALYSIS", m_nLevelKifAnalysis)
                .commit();
    }

    /** Ver1.7.0より前の対戦成績(RESULT_WIN_<レベル>など)を 1_ 付きのキーへ移す */
    public void verup170() {
        SharedPreferences pref = getPref();
        SharedPreferences.Editor editor = pref.edit();
        boolean bMoved = false;
        // Changes go through the editor and take effect only at commit, after the loop. Example:
        // RESULT_WIN_3 becomes 1_RESULT_WIN_3, and a moved key no longer starts with any prefix,
        // so a second call finds nothing.
        for (String key : pref.getAll().keySet()) {
            for (String prefix : RESULT_KEYS) {
                if (key.startsWith(prefix)) {
                    Logger.i(LOG_TAG, "verup170() " + key + " -> 1_" + key);
                    editor.putInt("1_" + key, pref.getInt(key, 0));
                    editor.remove(key);
                    bMoved = true;
                }
            }
        }
        // Writing only when a key moved keeps repeat calls and fresh installs from writing at all.
        if (bMoved) editor.commit();
    }

    /** 起動回数を+1 */
    public void setAppStartupCount() {
        SharedPreferences pref = getPref();
        // Read, add one, write back; the first call stores 1.
        pref.edit().putInt("APP_STARTUP_COUNT", pref.getInt("APP_STARTUP_COUNT", 0) + 1).commit();
    }

    /** レビュー依頼が必要か(十分に起動され、このバージョンではまだ依頼していない) */
    public boolean isReviewRequest() {
        SharedPreferences pref = getPref();
        // Example: after five startups with REVIEW_VERSION still 0, this is true; once
        // setReviewVersion stores the current code it stays false until the version code changes.
        return pref.getInt("APP_STARTUP_COUNT", 0) >= REVIEW_STARTUP_COUNT
                && pref.getInt("REVIEW_VERSION", 0) != getVersionCode();
    }

    /** このバージョンでレビュー依頼済みを記録 */
    public void setReviewVersion() {
        getPref().edit().putInt("REVIEW_VERSION", getVersionCode()).commit();
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /** 広告の初期化(同意取得後、複数回呼ばれることがある) */
    public void initAd() {
        // The null check keeps a single manager however often this is called.
        if (appOpenManager == null) {
            appOpenManager = new AppOpenManager(this);
        }
    }
}
