/*
 * Wraps the Unity Ads SDK to offer a rewarded video behind a confirmation dialog and to report a
 * fully watched video through UnityAdCallback. The constructor starts the SDK with the given
 * context cast to Activity, so that context must be an Activity. show() asks the user first, and
 * OK plays the ad in the rewardedVideoZone zone. The SDK then calls back into this listener:
 * onVideoCompleted records whether the video was skipped, and onHide uses that to decide whether
 * to call onOpenLock.
 */
package com.mireza.projector;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.Toast;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAd implements IUnityAdsListener {

    /**
     * Implemented by the host to react when a video was watched to the end; called from onHide.
     */
    public interface UnityAdCallback {
        public void onOpenLock();
    }

    private static String LOG_TAG;
    private Context context;
    /**
     * Starts true, and is set true again at each close, so that closing an ad before its video
     * completes never opens the lock.
     */
    private boolean skipVideo = true;
    private UnityAdCallback callback = null;

    public UnityAd(Context p_context) {

        LOG_TAG = this.getClass().getSimpleName();
        context = p_context;

        // Initialize UnityAds
        UnityAds.init( (Activity) context, "YOUR_UNITY_GAME_ID", this);
        UnityAds.setListener(this);
    }

    public void setCallback(UnityAdCallback callback) {
        this.callback = callback;
    }

    public void setDebug( boolean isDebug ) {
        UnityAds.setTestMode(isDebug);
    }

    /**
     * Meant for the host activity's resume, so the SDK points at the current activity and this
     * listener again.
     */
    public void onResume() {
        // Update activity on unity Ad
        UnityAds.changeActivity((Activity) context);
        // Update listener
        UnityAds.setListener(this);
    }

    public void show() {

        String message = context.getString(R.string.video);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Not cancelable, so only the two buttons dismiss the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Show video ad
                if (UnityAds.canShow()) {
                    UnityAds.setZone("rewardedVideoZone");
                    UnityAds.show();
                } else {
                    Toast toast = Toast.makeText(context, context.getString(R.string.notdownload), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //  Action for 'NO' Button
                dialog.cancel();
            }
        });

        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();

        // getButton returns buttons only once the dialog is shown, so styling must come after
        // alert.show().
        Button buttonNeg = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button buttonPos = alert.getButton(AlertDialog.BUTTON_POSITIVE);

        if (buttonNeg != null) {
            buttonNeg.setBackgroundColor(Color.parseColor("#ff796a"));
            buttonNeg.setTextColor(Color.parseColor("#ffffff"));
            buttonNeg.setTypeface(null, Typeface.BOLD);
            buttonNeg.setTextSize(15);
        }

        if (buttonPos != null) {
            buttonPos.setBackgroundColor(Color.parseColor("#95dc72"));
            buttonPos.setTextColor(Color.parseColor("#ffffff"));
            buttonPos.setTypeface(null, Typeface.BOLD);
            buttonPos.setTextSize(15);
        }

    }

    // Implement IUnityAdsListener
    public void onHide() {
        // The lock opens only when this showing's video completed unskipped, and only once the ad
        // screen closes. A callback must be set by then.
        if ( skipVideo == false ) {
            callback.onOpenLock();

        }
        skipVideo = true;
    }

    public void onShow() { }

    public void onVideoStarted() { }

    /**
     * Example: a completed unskipped video sets skipVideo to false, so the next onHide opens the
     * lock once and resets it. rewardItemKey is not used.
     */
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        if (skipped==true) {
            this.skipVideo = true;
        } else {
            this.skipVideo = false;
        }
    }

    public void onFetchCompleted() { }

    public void onFetchFailed() {}
}
