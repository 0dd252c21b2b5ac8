/*
 * A splash screen that shows activity_intro in landscape, starts the ad setup through AdsStarter
 * and names JollyCardActivity as the next screen, with a close delay of 2000 ms.
 */
package com.zenlelor.android.jolly_card;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.ads.BaseSplashActivity;

import tools.AdsStarter;

public class IntroActivity extends BaseSplashActivity
{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_intro;
    }

    @Override
    protected Class<?> getMainActivityClass() {
        return JollyCardActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate, so it is already set when the base
        // class runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);

        AdsStarter.start(this);
    }

    @Override
    protected int getCloseDelayMs() {
        return 2000;
    }
}
