package com.applovin.adview;

import android.app.Activity;

/** Stand-in for AppLovin's full-screen ad activity: only its type is used. */
public class AppLovinFullscreenActivity extends Activity {
}
