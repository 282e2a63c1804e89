/*
 * Runs app-wide ad handling. Unless the stored remove-ads flag is set, onCreate starts Mobile Ads
 * initialization on a background thread and creates an AppOpenAdManager. The application registers
 * itself for activity lifecycle callbacks and tracks the started or resumed activity. On every
 * resume it re-reads the flag and the last-shown time from the "AdPrefs" preferences and asks the
 * manager to show an app open ad. When no ad is ready, the manager starts a load, and a finished
 * load tries to show on the current activity. An ad is shown only while it is less than 4 hours
 * old and at least 3 hours have passed since an ad last appeared.
 */
package co.kr.ralretra.shoppinglist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;

public class ShopListApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = ShopListApplication.class.getSimpleName();

    /**
     * Created only when the remove-ads flag was false in onCreate.
     */
    private AppOpenAdManager appOpenAdManager;
    /**
     * The activity most recently started or resumed. A load that finishes asynchronously uses it
     * to show the ad.
     */
    private Activity currentActivity;

    /**
     * Cached copy of the "removeAd" preference. It is refreshed by loadRemoveAds and
     * saveRemoveAds.
     */
    private boolean removeAds = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if(!loadRemoveAds()) {
                // Initialization runs off the main thread so that onCreate returns without
                // waiting. The completion listener is empty, so nothing waits for it before ads
                // are requested.
                new Thread(
                        () -> {
                            try {
                                MobileAds.initialize(
                                        this,
                                        new OnInitializationCompleteListener() {
                                            @Override
                                            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {}
                                        });
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        })
                        .start();

                appOpenAdManager = new AppOpenAdManager();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Registered whether or not ads are removed, so currentActivity is always tracked.
        registerActivityLifecycleCallbacks(this);
    }

    // Interface definition for a callback to be invoked when an ad is dismissed.
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            currentActivity = activity;

            // The flag is read from preferences on each resume, so a value stored by saveRemoveAds
            // applies at the next resume without a restart.
            if(!loadRemoveAds()) {
                // The last-shown time is reloaded from preferences before every show attempt, so
                // the 3-hour gap holds across process restarts.
                appOpenAdManager.loadLastAdShownTime();
                appOpenAdManager.showAdIfAvailable(
                        currentActivity,
                        new OnShowAdCompleteListener() {
                            @Override
                            public void onShowAdComplete() {
                                Log.i(TAG, "Ad show complete.");
                            }
                        });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    // ========================================================================================= //
    // APP OPEN ADS START ====================================================================== //
    // ========================================================================================= //
    /** Inner class that loads and shows app open ads. */
    private class AppOpenAdManager {
        private static final String APP_OPEN_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
        private AppOpenAd appOpenAd = null;
        /**
         * Prevents overlapping loads. It is set before the asynchronous request and cleared in
         * both the loaded and the failed callbacks.
         */
        private boolean isLoadingAd = false;
        /**
         * Set just before show and again when the ad appears. It is cleared on dismissal or on a
         * failure to show.
         */
        private boolean isShowingAd = false;

        /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
        private long loadTime = 0;
        /**
         * A value of 0 means no show has been recorded, and the 3-hour gap check is then skipped.
         */
        private long lastAdShownTime = 0; // 마지막 광고 표시 시간

        /** Constructor. */
        public AppOpenAdManager() {}

        /**
         * Load an ad.
         *
         * @param context the context of the activity that loads the ad
         */
        public void loadAd(Context context) {
            try {
                // Do not load ad if there is an unused ad or one is already loading.
                if (isLoadingAd || isAdAvailable()) {
                    return;
                }

                // Set before the asynchronous request, so a second call made while the request is
                // pending returns at the guard above.
                isLoadingAd = true;
                Log.i(TAG, "Loading ad...");
                AdRequest request = new AdRequest.Builder().build();
                AppOpenAd.load(
                        context,
                        APP_OPEN_AD_UNIT_ID,
                        request,
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdLoaded(AppOpenAd ad) {
                                try {
                                    appOpenAd = ad;
                                    isLoadingAd = false;
                                    // This timestamp is what isAdAvailable compares against to
                                    // reject ads older than 4 hours.
                                    loadTime = (new Date()).getTime();

                                    Log.i(TAG, "Ad loaded successfully.");

                                    // Show the ad if the current activity is not null
                                    if (currentActivity != null) {
                                        showAdIfAvailable(
                                                currentActivity,
                                                new OnShowAdCompleteListener() {
                                                    @Override
                                                    public void onShowAdComplete() {
                                                        Log.i(TAG, "Ad has been shown.");
                                                    }
                                                });
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                try {
                                    // Cleared on failure so that the next show attempt can start a
                                    // new load.
                                    isLoadingAd = false;
                                    Log.e(TAG, "Ad failed to load: " + loadAdError.getMessage());
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Check if ad exists and can be shown.
         *
         * @param activity the activity that shows the app open ad
         */
        public void showAdIfAvailable(
                @NonNull final Activity activity, @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
            try {
                // If the app open ad is already showing, do not show the ad again.
                if (isShowingAd || !isAdAvailable()) {
                    Log.i(TAG, "Ad is not ready yet. Please try later.");
                    loadAd(activity);

                    // 광고 콜백 호출
                    onShowAdCompleteListener.onShowAdComplete();
                    return;
                }

                // 마지막으로 광고를 본 시간이 3시간 이내면 광고를 표시하지 않음
                if (lastAdShownTime != 0 && (new Date().getTime() - lastAdShownTime) < (3 * 60 * 60 * 1000)) {
                    Log.i(TAG, "Ad has already been shown recently, skipping...");

                    // 광고 콜백 호출
                    onShowAdCompleteListener.onShowAdComplete();
                    return;
                }

                // Register a callback to be invoked when the app open ad is full screen.
                appOpenAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the reference to null so isAdAvailable() returns false.
                                try {
                                    appOpenAd = null;
                                    isShowingAd = false;

                                    // 광고 콜백 호출
                                    onShowAdCompleteListener.onShowAdComplete();

                                    // After dismissal, the next ad is preloaded using the activity
                                    // that showed this one.
                                    loadAd(activity);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                try {
                                    // Clearing the reference makes isAdAvailable false, so the
                                    // next attempt loads a new ad instead of retrying this one.
                                    appOpenAd = null;
                                    isShowingAd = false;

                                    // 광고 콜백 호출
                                    onShowAdCompleteListener.onShowAdComplete();

                                    loadAd(activity);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                try {
                                    Log.i(TAG, "Ad showed fullscreen content.");
                                    // The shown time is saved only when the ad actually appears,
                                    // so a failed show does not start the 3-hour gap.
                                    isShowingAd = true;
                                    saveLastAdShownTime(); // 광고 표시 시간 저장
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // Set before show() so that a resume arriving while the ad is opening does not try
                // to show it again.
                isShowingAd = true;
                appOpenAd.show(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /** Check if ad exists */
        public boolean isAdAvailable() {
            // Both conditions are needed: an ad must be held, and it must have been loaded under 4
            // hours ago.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4); // 광고 유효 시간 4시간
        }

        /** Check if ad was loaded less than n hours ago. */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            // An ad loaded 3 hours ago gives 10,800,000 < 4 × 3,600,000 = 14,400,000, so it counts
            // as available.
            long dateDifference = (new Date()).getTime() - loadTime;
            long numMilliSecondsPerHour = 3_600_000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        // 광고 표시 시간 저장 메소드
        private void saveLastAdShownTime() {
            try {
                // Uses the same "AdPrefs" file as the remove-ads flag. apply() writes in the
                // background.
                SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastAdShownTime", new Date().getTime()); // 현재 시간 저장
                editor.apply();

                // The field is updated as well, so checks made before the next reload already see
                // the new time.
                lastAdShownTime = new Date().getTime(); // 현재 시간 업데이트
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // 저장된 광고 표시 시간 불러오기
        private void loadLastAdShownTime() {
            try {
                SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
                // Defaults to 0 when nothing has been saved, which turns off the 3-hour gap check.
                lastAdShownTime = prefs.getLong("lastAdShownTime", 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    // ========================================================================================= //
    // APP OPEN ADS END ======================================================================== //
    // ========================================================================================= //

    public void saveRemoveAds(boolean value) {
        try {
            SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
            prefs.edit().putBoolean("removeAd", value).apply();

            removeAds = value;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored flag. It returns false if the preferences cannot be read, so ads stay
     * enabled in that case.
     */
    public boolean loadRemoveAds() {
        try {
            SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
            removeAds = prefs.getBoolean("removeAd", false);

            return removeAds;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }
}
