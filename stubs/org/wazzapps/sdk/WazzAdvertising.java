// Stand-in for the WazzApps SDK's advertising, which no registry here serves: an ad is ready once
// loaded and used up when shown.
package org.wazzapps.sdk;

import android.app.Activity;

public class WazzAdvertising {

    private boolean ready;

    public WazzAdvertising(Activity activity) { }

    public void loadAd() {
        ready = true;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
    }
}
