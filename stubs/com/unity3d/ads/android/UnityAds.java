// Stand-in for Unity Ads 1.x, which no registry here serves: init fetches at once, and show plays
// the rewarded video to the end, reporting each step to the current listener.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

    private static IUnityAdsListener listener;
    private static boolean fetched;
    private static String zone = "";

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        setListener(listener);
        fetched = true;
        listener.onFetchCompleted();
    }

    public static void setListener(IUnityAdsListener newListener) {
        listener = newListener;
    }

    public static void setTestMode(boolean testMode) { }

    public static void changeActivity(Activity activity) { }

    public static boolean canShow() {
        return fetched;
    }

    public static void setZone(String zoneId) {
        zone = zoneId;
    }

    /**
     * Reports a full, unskipped view at once; real Unity Ads plays a video first.
     */
    public static boolean show() {
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(zone, false);
        listener.onHide();
        return true;
    }
}
