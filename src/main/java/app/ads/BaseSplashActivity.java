/*
 * Shows a splash layout, waits for an app-open ad when the service locator has an ad manager, then
 * opens the subclass's main activity. onCreate either schedules a fixed close delay or starts an
 * 800 ms poll, and onStatusChanged shows a loaded ad and closes after dismissal or failure. Every
 * close path goes through finishSplash, whose isClosing flag lets only the first request post
 * finishRunnable on the main-thread handler.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.talsarix.talsaRixLib.openads.AppOpenAdCallback;

import common.Logger;
import locator.AdsServiceLocator;

public abstract class BaseSplashActivity extends Activity implements AppOpenAdCallback {
    private static final String TAG = "BaseSplashActivity";

    protected abstract int getLayoutId();

    protected abstract Class<?> getMainActivityClass();

    private boolean isClosing;
    private Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;

    /**
     * Minimum splash time in ms: used directly without an ad manager, and as the target that ad
     * failure or dismissal pads up to.
     */
    protected int getCloseDelayMs() {
        return 1500;
    }


    /**
     * Empty body without super, so Back is ignored during the splash.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Reads the developer option, 0 if unset, and logs it only when analytics exists.
        final int alwaysFinishActivities = Settings.Global.getInt(
                getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0
        );
        if(AdsServiceLocator.getInstance().getAnalytics() != null)
            AdsServiceLocator.getInstance().getAnalytics().logEventWithParam("", "value", alwaysFinishActivities);

        loadAdOrProceed();
    }

    private void loadAdOrProceed() {
        if (AdsServiceLocator.getInstance().getAppOpenAdManager() == null) {
            finishSplash(getCloseDelayMs());

        } else {
            startTime = System.currentTimeMillis();
            handler.postDelayed(checkAdRunnable, 800);
        }
    }

    // Polls while the open ad loads and gives up after 8 seconds.
    private Runnable checkAdRunnable = new Runnable() {
        @Override
        public void run() {
            if(isClosing) {
                Logger.log(TAG, "checkStartupTime isClosing");
                return;
            }

            final long elapsedTime = System.currentTimeMillis() - startTime;
            // Rounded to whole seconds, e.g. 2400 ms gives 2.
            final long sec = Math.round(elapsedTime / 1000.0);
            Logger.log(TAG, "OpenAds time: " + elapsedTime + ", sec: " + sec);

            AdsServiceLocator.getInstance().getAnalytics().logEventWithParam("", "time", (int) sec);

            // Strictly greater, so a tick at exactly 8000 ms polls once more.
            if (elapsedTime > 8000) {
                Logger.log(TAG, "OpenAds time > 8 sec");
                finishSplash(0);
            } else {
                handler.postDelayed(checkAdRunnable, 800);
            }
        }
    };

    protected void onBeforeClose() {

    }

    @Override
    public void onStatusChanged(Status status) {
        Logger.log(TAG, "onAppOpenAdStateChanged " + status.toString());
        if(isClosing || isFinishing()) {
            Logger.log(TAG, "onAppOpenAdStateChanged isClosing");
            return;
        }

        long delay;
        // Statuses not listed here pass through without effect.
        switch (status) {
            case Loaded:
                // Stops the timeout so the shown ad is not cut off; closing then waits for
                // Dismissed or a failure.
                handler.removeCallbacks(checkAdRunnable);
                AdsServiceLocator.getInstance().getAppOpenAdManager().showAdIfAvailable();
            break;

            case Dismissed:
            case FailedToLoad:
            case FailedToShow:
                final long elapsedTime = System.currentTimeMillis() - startTime;
                // Pads to the minimum: 600 ms elapsed gives 900, 2000 ms gives 100, and exactly
                // 1500 gives 0, which finishSplash posts at once.
                delay = elapsedTime > getCloseDelayMs()
                        ? 100
                        : getCloseDelayMs() - elapsedTime;
                Logger.log(TAG, "onAppOpenAdStateChanged delay: " + delay);
                finishSplash(delay);
            break;
        }
    }

    /**
     * onBeforeClose runs synchronously before the post; a delay of zero or less posts without
     * waiting.
     */
    public synchronized void finishSplash(long ms) {
        Logger.log(TAG, "close ms: " + ms);

        if(isClosing) {
            Logger.log(TAG, "close isClosing");
            return;
        }

        isClosing = true;
        onBeforeClose();

        if(ms > 0)
            handler.postDelayed(finishRunnable, ms);
        else
            handler.post(finishRunnable);
    }

    private void startMainActivity() {
        Logger.log(TAG, "startMainActivity");
        // Drops any pending poll tick before leaving.
        handler.removeCallbacks(checkAdRunnable);
        AdsServiceLocator.getInstance().onSplashFinished();
        startActivity(new Intent(this, getMainActivityClass()));
        // Finishes the splash so Back from the main activity does not return here.
        finish();
    }

    // Starts the game screen unless the splash is finishing already (Exit on the consent retry dialog).
    private Runnable finishRunnable = () -> {
        if (!isFinishing()) startMainActivity();
    };

}
