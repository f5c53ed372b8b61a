// Stand-in for the ad and analytics SDK wrapper, a service that can't be had here. It keeps only
// the lifecycle calls that the activities make, and they do nothing.
package com.am.wrapper;

import android.app.Activity;
import android.content.res.Configuration;

public final class Wrapper {
    private Wrapper() {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
