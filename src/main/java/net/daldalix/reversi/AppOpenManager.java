/*
 * Shows a full-screen app-open ad each time the whole process comes to the foreground. The
 * constructor subscribes to process lifecycle events, where ON_START calls showAdIfAvailable, and
 * to activity callbacks, which keep currentActivity pointing at the activity that will host the
 * ad. fetchAd loads an ad ahead of time and stamps its load time. isAdAvailable accepts only an ad
 * younger than four hours. After an ad is dismissed, the held ad is cleared and the next one is
 * fetched, so normally at most one ad is kept ready.
 */
package net.daldalix.reversi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/** 起動時広告表示クラス */
public class AppOpenManager
        implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "Rev#AppOpenManager";

    /**
     * Static, so it is shared by every instance; it is set when the ad actually appears and
     * cleared on dismissal, and it stops a second show while one is on screen.
     */
    private static boolean isShowingAd = false;
    private final RevApplication myApplication;
    /**
     * Null until a load succeeds, and null again once the shown ad is dismissed.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Activity currentActivity; // 動作中のactivity
    /**
     * Epoch milliseconds of the last successful load, compared against the current time by the
     * four-hour check.
     */
    private long loadTime = 0; // 広告のロード時刻

    /** コンストラクタ */
    public AppOpenManager(RevApplication application) {
        this.myApplication = application;
        // Registering here means activity tracking starts as soon as the manager is built, before
        // the first ON_START asks for an activity to show on.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** 発生タイミング */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Fires once per process foreground transition, not per activity, so switching between the
        // app's own activities does not show another ad.
        showAdIfAvailable();
        Logger.d(LOG_TAG, "onStart");
    }

    /** アクティビティ開始 */
    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    /** アクティビティレジューム */
    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    /** アクティビティー破棄 */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared whichever activity was destroyed, so a show right after a destroy gets a null
        // host.
        currentActivity = null;
    }

    /** 広告の取得 */
    public void fetchAd() {
        // 予め広告を取得しておく
        if (isAdAvailable()) return;

        // Kept in a field; it is rebuilt on every fetch that passes the availability check.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // The timestamp is taken when loading completes, not when it was
                        // requested.
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failure is only logged; the next try happens on the next
                        // showAdIfAvailable call.
                        Logger.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication,
                "ca-app-pub-0000000000000000/0000000000",
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }

    /** 広告リクエストの取得 */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** 読み込み時刻からの経過時刻オーバーを判定する */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: an ad loaded 3 hours ago gives 10,800,000 ms, below 4 × 3,600,000 = 14,400,000,
        // so it is still fresh; at exactly 4 hours the check fails.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** 広告のアベイラビリティを判定する */
    public boolean isAdAvailable() {
        // Because of short-circuiting, the age is never checked while no ad is held.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /** 広告を表示する */
    public void showAdIfAvailable() {
        // 表示できない場合は広告取得を行う
        if (!isShowingAd && isAdAvailable()) {
            Logger.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the ad before fetchAd matters, because fetchAd returns at
                            // once while isAdAvailable is still true.
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The flag is raised only when the SDK reports the ad on screen, not
                            // when show is called.
                            isShowingAd = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else {
            Logger.d(LOG_TAG, "Can not show ad.");
            // While a fresh ad is already held, fetchAd returns at once, so this starts a load
            // only when no usable ad exists.
            fetchAd();
        }
    }

    // 未使用のコールバック
    @Override
    public void onActivityPaused(Activity activity) {}
    // 未使用のコールバック
    @Override
    public void onActivityStopped(Activity activity) {}
    // 未使用のコールバック
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    // 未使用のコールバック
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
