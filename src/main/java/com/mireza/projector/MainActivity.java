/*
 * Runs a full-screen portrait projector screen: a camera preview under an overlay image, a menu of
 * backgrounds, an on/off switch and rotating ad placements. A tap on the start screen slides it
 * away and shows the menu. Picking a menu entry sets `screen` and `mediaType`, slides the menu
 * out, may show an ad and resumes the camera. `repeat` brings the start screen back and restores
 * the menu. The shared `yesClick` flag blocks taps while a slide runs, and only that slide's end
 * callback resets it. The entries for screen 1, 2 and 4 stay locked until the stored value
 * "choose"+screen is non-empty; `onOpenLock` writes that value after a rewarded video, and
 * `checkLock` shows or hides the lock icons to match.
 */
package com.mireza.projector;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.Arrays;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;

public class MainActivity extends AppCompatActivity implements WazzTrackedActivity, UnityAd.UnityAdCallback{

    private CameraView camera;
    private int state = 0;
    /**
     * Index of the chosen background. The values 0 to 2 index `bgs`, and 4 means a photo picked
     * from the gallery. The same number is the suffix of the stored unlock key, so "choose"+screen
     * names the entry's lock.
     */
    private int screen = 0;
    private final int MAX_SCREEN = 5;
    /**
     * Set by the switch when screen 1 is turned on again while an interstitial is loaded. It is
     * used up in onResume, which shows the overlay again with the current background.
     */
    private  boolean needStart;

    /**
     * True until the first time screen 1's overlay is turned on. That first time only clears this
     * flag and never sets `needStart`.
     */
    private boolean startFlg = true;

    /**
     * Chooses the switch's branch: "image" fades the overlay in and out, and anything else pauses
     * or starts `videoView`.
     */
    private String mediaType = "image"; //image or video
    private VideoView videoView;

    /**
     * True while taps are accepted. Each guarded handler clears it before a 300 ms slide and sets
     * it again in that slide's onAnimationEnd, so a second tap during the slide is ignored.
     */
    private boolean yesClick = true;
    /**
     * Counts every call to showAd, whether or not an ad was shown. Its remainder decides which
     * network is tried.
     */
    private int countGames = 0;

    /**
     * Looping pulse from full to 0.8 alpha, one second per pass. It starts on the overlay when the
     * switch turns it on, and clearAnimation stops it.
     */
    private AlphaAnimation imgAlpha;

    /**
     * Key-value store for the unlock keys "choose1", "choose2" and "choose4". An empty string
     * means the entry is still locked.
     */
    private SFun sFun;

    private WazzAdvertising wazzAdvertising;

    /**
     * Background drawables in insertion order, so list index equals `screen` for 0, 1 and 2.
     */
    private ArrayList<Drawable> bgs;

    // Класс для работы с видео рекламой Unity Ads
    private UnityAd unityAd;

    /**
     * Sets up everything in one pass: ads, camera view, store, backgrounds, every listener, and
     * last the permission request that may open the camera. All fields the listeners read are
     * therefore set before any tap can be handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set portrait orientation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The interstitial listener reloads the same request when an ad is closed, so a later
        // showAd can find a loaded ad.
        interstitial = new InterstitialAd(MainActivity.this);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");



        // One request object serves both the first load and every reload from onAdClosed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")  // An example device ID
                .build();

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitial.loadAd(adRequest);
            }

            // The first loaded interstitial hides the loading image. The 5 second adUpdater does
            // the same if no ad loads.
            public void onAdLoaded(){
                hideLoad();
            }

        });
        // Load ads into Interstitial Ads
        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // Loading starts early so that isAdReady can already be true when showAd reaches a
        // multiple of four.
        wazzAdvertising = new WazzAdvertising(MainActivity.this);
        wazzAdvertising.loadAd();

        camera = (CameraView) findViewById(R.id.camera);


        // Registers this activity as the callback, so a finished rewarded video reaches
        // onOpenLock.
        unityAd = new UnityAd(this);
        unityAd.setCallback(this);

        sFun = new SFun(MainActivity.this);

        // Order matters: bg1, bg2 and bg3 become indexes 0, 1 and 2, which the switch and onResume
        // read through `screen`.
        bgs = new ArrayList<Drawable>();
        bgs.add(getResources().getDrawable(R.drawable.bg1));
        bgs.add(getResources().getDrawable(R.drawable.bg2));
        bgs.add(getResources().getDrawable(R.drawable.bg3));

        final AdView adView = (AdView)this.findViewById(R.id.adVi);
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")  // An example device ID
                .build();
        adView.loadAd(adRequestBanner);

        // Кнопка включения / выключения проектора
        final ImageView bg = (ImageView) findViewById(R.id.ibg);
        final VideoView vbg = (VideoView) findViewById(R.id.vbg);
        final ImageView sw = (ImageView) findViewById(R.id.sw);

        final LinearLayout menu_inner = (LinearLayout) findViewById(R.id.menu_inner);

        final ImageView bg1_menu = (ImageView) findViewById(R.id.bg1_menu);
        final PercentRelativeLayout bg2_menu = (PercentRelativeLayout) findViewById(R.id.bg2_menu);
        final PercentRelativeLayout bg3_menu = (PercentRelativeLayout) findViewById(R.id.bg3_menu);
        final PercentRelativeLayout bg4_menu = (PercentRelativeLayout) findViewById(R.id.bg4_menu);


        // Built once and reused by every switch-on.
        imgAlpha = new AlphaAnimation(1.0f, 0.8f);
        imgAlpha.setDuration(1000);
        imgAlpha.setRepeatCount(Animation.INFINITE);


        // First entry, with no lock check. `screen` and `mediaType` are set before the `yesClick`
        // test, so even a tap ignored during a slide changes the selection.
        bg1_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screen = 0;
                mediaType = "image";

                if(yesClick) {
                    yesClick = false;

                    // Slides the menu out over 300 ms and hides it only at the end, which is also
                    // the only place taps are re-enabled.
                    YoYo.with(Techniques.SlideOutLeft)
                            .duration(300)
                            .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    menu_inner.setVisibility(View.INVISIBLE);
                                    yesClick = true;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(menu_inner);

                    // Runs at once, not after the slide finishes.
                    showAd();
                    camera.resumeCamera();

                }
            }
        });

        // Screen 1. `screen` is set before the lock test so that, if the rewarded video plays,
        // onOpenLock unlocks this entry's key.
        bg2_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screen = 1;
                mediaType = "image";

                if(yesClick) {
                    // Example: with "choose1" still empty the branch below plays the video; once
                    // onOpenLock has stored "1", the same tap slides the menu out.
                    if(!sFun.getVar("choose"+screen).equals("")) {

                        yesClick = false;

                        YoYo.with(Techniques.SlideOutLeft)
                                .duration(300)
                                .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        menu_inner.setVisibility(View.INVISIBLE);
                                        yesClick = true;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .playOn(menu_inner);

                        showAd();
                        camera.resumeCamera();

                    }
                    else {
                        // No slide starts here, so `yesClick` stays true and the menu stays open.
                        unityAd.show();
                    }
                }
            }
        });

        // Screen 2, same flow as the entry above with key "choose2".
        bg3_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screen = 2;
                mediaType = "image";

                if(yesClick) {
                    if(!sFun.getVar("choose"+screen).equals("")) {

                        yesClick = false;

                        YoYo.with(Techniques.SlideOutLeft)
                                .duration(300)
                                .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        menu_inner.setVisibility(View.INVISIBLE);
                                        yesClick = true;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .playOn(menu_inner);

                        showAd();
                        camera.resumeCamera();

                    }
                    else {
                        unityAd.show();
                    }
                }
            }
        });



        // Screen 4, not 3: the value is outside `bgs`, so the switch's `screen < 4` test keeps the
        // picked photo on the overlay instead of replacing it.
        bg4_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screen = 4;
                mediaType = "image";

                if(yesClick) {
                    if(!sFun.getVar("choose"+screen).equals("")) {

                        //Change foto
                        yesClick = false;

                        // The gallery result comes back in onActivityResult under
                        // RESULT_LOAD_IMAGE. The menu slides out meanwhile, and a cancelled pick
                        // slides it back in there.
                        Intent i = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        i.setType("image/*");
                        startActivityForResult(
                                Intent.createChooser(i, "Select Picture"),
                                RESULT_LOAD_IMAGE);

                        YoYo.with(Techniques.SlideOutLeft)
                                .duration(300)
                                .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        menu_inner.setVisibility(View.INVISIBLE);
                                        yesClick = true;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .playOn(menu_inner);


                    }
                    else {
                        unityAd.show();
                    }
                }
            }
        });



        // On/off switch for the projected image or video.
        sw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mediaType=="image"){
                    // Visible means currently on: fade out over 300 ms and hide at the end.
                    boolean visible = (bg.getVisibility() == View.VISIBLE);
                    if(visible){
                        YoYo.with(Techniques.FadeOut)
                                .duration(300)
                                .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        bg.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .playOn(bg);

                        // Stops the imgAlpha pulse at once.
                        bg.clearAnimation();
                    }
                    else{
                        // Turning on: fade in, show, and start the looping pulse.
                        YoYo.with(Techniques.FadeIn)
                                .duration(300)
                                .playOn(bg);

                        bg.setVisibility(View.VISIBLE);
                        bg.startAnimation(imgAlpha);

                        // Only screens 0 to 2 take a drawable from `bgs`. Screen 4 keeps whatever
                        // onActivityResult placed on the view.
                        if(screen < 4) {

                            bg.setImageDrawable(bgs.get(screen));

                            // The cast throws when the drawable is not an AnimationDrawable, for
                            // example a still image. The empty catch makes the frame animation
                            // optional. setVisible(true, true) restarts it from its first frame.
                            try {

                                AnimationDrawable frameAnimation = (AnimationDrawable)bg.getDrawable();
                                frameAnimation.setVisible(true, true);
                                frameAnimation.start();
                            }
                            catch(Exception e){

                            }
                        }

                        // Only for screen 1: the first turn-on just clears `startFlg`, and later
                        // turn-ons with a loaded interstitial set `needStart` for onResume.
                        if(screen==1) {

                            if(!startFlg && interstitial.isLoaded()) {
                                needStart = true;
                            }

                            if(startFlg)
                                startFlg = false;
                        }
                    }
                }
                else {
                    // Video branch: toggles play and pause, and shows the video background only
                    // when starting.
                    boolean playing = videoView.isPlaying();


                    if(playing){
                        videoView.pause();
                    }
                    else {
                        videoView.start();
                        vbg.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // Fallback that hides the loading image after 5 seconds even if no interstitial ever
        // loads.
        adHandler.postDelayed(adUpdater, 5000);

        final ImageView start = (ImageView) findViewById(R.id.start_screen);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView loading = (ImageView) findViewById(R.id.loading);
                // Taps are ignored until the loading image has been hidden by an ad load or the
                // timer.
                if(loading.getVisibility() == View.VISIBLE)
                    return;

                if(yesClick) {
                    yesClick = false;



                    YoYo.with(Techniques.SlideOutLeft)
                            .duration(300)
                            .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    start.setVisibility(View.INVISIBLE);
                                    yesClick = true;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(start);
                }

                // These resets run even when `yesClick` blocked the slide: screen 0, overlay
                // hidden but already holding the first background.
                screen = 0;
                state = 1;

                bg.setVisibility(View.INVISIBLE);
                bg.setImageDrawable(bgs.get(screen));

                try {
                    AnimationDrawable frameAnimation = (AnimationDrawable)bg.getDrawable();
                    frameAnimation.setVisible(true, true);
                    frameAnimation.start();
                }
                catch(Exception e){

                }


                // Counts toward the ad rotation and refreshes the lock icons from the stored keys.
                showAd();
                checkLock();
            }
        });


        ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeat();
            }
        });

        // Keeps the display awake while this view is shown.
        start.setKeepScreenOn(true);

        // Camera and storage access are checked together. The camera opens here if both are
        // already granted, or later in onRequestPermissionsResult.
        requestPermStart(new String[]{android.Manifest.permission.CAMERA,android.Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Rotation traced by counter value. At 0 the first test fails because 0 is not above 1, so the
     * interstitial is tried. At 1 nothing is shown. At 2 the interstitial is tried. At 4 and 8 the
     * Wazz ad is tried. At 6 the interstitial is tried again. In short, calls at multiples of four
     * from 4 go to Wazz, other even calls go to the interstitial, and odd calls show nothing.
     */
    private void showAd(){
        if(countGames%4 == 0 && countGames > 1) {
            if(wazzAdvertising.isAdReady())
                wazzAdvertising.showAd();
        } else if(countGames%2 == 0){
            if(interstitial != null && interstitial.isLoaded())
                interstitial.show();
        }
        countGames++;
    }


    // первый раз открыл через видео
    @Override
    public void onOpenLock() {
        // Uses whatever `screen` the locked entry's tap stored before starting the video. Example:
        // a tap on the second entry sets screen to 1, so "choose1" becomes "1" and its lock icon
        // hides.
        sFun.setVar("choose"+screen,"1");

        checkLock();
    }

    /**
     * Each lock icon is visible while its key is empty. The keys choose1, choose2 and choose4
     * match the `screen` values of the second, third and fourth entries.
     */
    public void checkLock(){

        if(sFun.getVar("choose1").equals(""))
            findViewById(R.id.bg2_menu_lock).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.bg2_menu_lock).setVisibility(View.INVISIBLE);

        if(sFun.getVar("choose2").equals(""))
            findViewById(R.id.bg3_menu_lock).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.bg3_menu_lock).setVisibility(View.INVISIBLE);

        if(sFun.getVar("choose4").equals(""))
            findViewById(R.id.bg4_menu_lock).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.bg4_menu_lock).setVisibility(View.INVISIBLE);
    }


    @Override
    public String getActivityName() {
        return "MainActivity";
    }

    /**
     * Request code that ties the gallery pick in the fourth entry to its result here.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    /**
     * A successful pick loads the photo onto the overlay and resumes the camera. Any other outcome
     * slides the menu back in and re-enables taps; this covers a cancel, missing data or another
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final LinearLayout menu_inner = (LinearLayout) findViewById(R.id.menu_inner);

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {

            Uri selectedImage = data.getData();
            // Turns the content Uri into a file path so BitmapFactory can decode it and the
            // orientation can be read.
            String picturePath  = SFun.getPath(this, selectedImage);

            int angle = SFun.getCameraPhotoOrientation(this,selectedImage,
            picturePath );


            // Example: an angle of 90 gives a rotated bitmap whose width and height are swapped.
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);


            mediaType = "image";
            final ImageView imageView = (ImageView)
                    findViewById(R.id.ibg);
            // The photo is turned upright by its stored orientation.
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            // decodeFile returns null when the file can't be decoded. The view then receives null
            // and shows no image.
            if (bitmap != null)
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imageView.setImageBitmap(bitmap);

            camera.resumeCamera();

        }
        else {
            menu_inner.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInLeft)
                    .duration(300)
                    .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            yesClick = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .playOn(menu_inner);
        }
    }




    /**
     * Returns from the projector to the start screen. The start screen slides in, and only then
     * does the menu become visible, the overlay pulse stop and the video background hide. Taps are
     * blocked until that happens, and each call counts toward the ad rotation.
     */
    public  void repeat(){
        if(yesClick) {

            final ImageView starts = (ImageView) findViewById(R.id.start_screen);
            final LinearLayout menu_inner = (LinearLayout) findViewById(R.id.menu_inner);
            final VideoView vbg = (VideoView) findViewById(R.id.vbg);
            final ImageView bg = (ImageView)findViewById(R.id.ibg);

            yesClick = false;



            starts.setVisibility(View.VISIBLE);

            // Stops any playing video before going back.
            if(videoView!=null) {
                videoView.stopPlayback();
                videoView.setBackgroundResource(0);
            }

            yesClick = false;

            starts.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.SlideInLeft)
                    .duration(300)
                    .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {


                            // A 10 ms slide puts the menu back in place at once, since it was last
                            // left slid out.
                            YoYo.with(Techniques.SlideInLeft)
                                    .duration(10)
                                    .playOn(menu_inner);

                            menu_inner.setVisibility(View.VISIBLE);
                            bg.clearAnimation();
                            vbg.setVisibility(View.INVISIBLE);

                            yesClick = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .playOn(starts);

            showAd();
        }
    }



    @Override
    public void onBackPressed() {
        // An invisible start screen means the user is in the menu or the projector, so Back
        // returns to the start screen instead of leaving. During the start screen's slide-out it
        // is still visible, so Back leaves.
        if(findViewById(R.id.start_screen).getVisibility() == View.INVISIBLE){
            repeat();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();


        // Hiding the overlay means the projector comes back switched off after a pause, unless
        // onResume restores it through `needStart`.
        ImageView bg = (ImageView) findViewById(R.id.ibg);
        if(bg!=null)
            bg.setVisibility(View.INVISIBLE);


        if(camera!=null)
            camera.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Forwards the lifecycle to the rewarded-video helper.
        unityAd.onResume();

        if(camera!=null)
            camera.onResume();

        // A second resumeCamera half a second after camera.onResume.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                camera.resumeCamera();
            }
        },500);

        // Consumes the flag set by the switch for screen 1 and shows that background again with
        // its frame animation.
        if(needStart){
            needStart = false;

            final ImageView bg = (ImageView) findViewById(R.id.ibg);
            bg.setVisibility(View.VISIBLE);

            bg.setImageDrawable(bgs.get(screen));

            try {

                AnimationDrawable frameAnimation = (AnimationDrawable)bg.getDrawable();
                frameAnimation.setVisible(true, true);
                frameAnimation.start();

            }
            catch(Exception e){

            }
        }


    }





    /**
     * The Menu key is swallowed, and every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode){
            case KeyEvent.KEYCODE_MENU:
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }





    /**
     * Created in onCreate. showAd still checks for null before use.
     */
    public InterstitialAd interstitial;

    /**
     * Both are created when the activity object is built, so the handler is on the thread that
     * builds the activity. onCreate posts adUpdater once.
     */
    final Handler adHandler = new Handler();
    final Runnable adUpdater = new Runnable() {
        @Override
        public void run() {
            hideLoad();
        }
    };

    /**
     * Fades the loading image from full to zero over one second and hides it at the end. A call
     * while it is already invisible does nothing. A call during the fade restarts it, because the
     * view stays visible until the fade ends. Any exception is swallowed.
     */
    public void hideLoad(){
        try {

            final ImageView loading = (ImageView) findViewById(R.id.loading);

            if (loading.getVisibility() == View.VISIBLE) {

                AlphaAnimation loadingAnim = new AlphaAnimation(1.0f, 0.0f);
                loadingAnim.setDuration(1000);
                loadingAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loading.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                loading.startAnimation(loadingAnim);
            }
        }
        catch(Exception e){}
    }



    /**
     * The loop stops at the first permission not yet granted. Example: camera granted but storage
     * not, so the request is made and the camera is not opened here. With all granted, the camera
     * opens only if CAMERA is in the list.
     */
    public  void requestPermStart(String[] perm){
        boolean permissionMissing = false;

        for(int i = 0; i < perm.length; i++){
            if (ActivityCompat.checkSelfPermission(this, perm[i]) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                permissionMissing = true;
                break;
            } else {
                // Permission has already been granted

                permissionMissing = false;
            }
        }

        if(permissionMissing){
            requestPermission(perm,REQUEST_PERMISSION_CODE);
        }
        else if (Arrays.asList(perm).contains(android.Manifest.permission.CAMERA)) {
            // Open up the camera.
            camera.open();
        }
    }

    /**
     * requestPermission overwrites this, and onRequestPermissionsResult compares incoming codes
     * against it.
     */
    int REQUEST_PERMISSION_CODE = 1;
    private void requestPermission(String[] permission,int requestCode) {
        REQUEST_PERMISSION_CODE = requestCode;


        boolean showRationale = false;

        // Only permissions not yet granted are requested.
        ArrayList<String> requestPermArray = new ArrayList<String>();

        for(int i = 0; i < permission.length;i++){
            if (ActivityCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {

                requestPermArray.add(permission[i]);
            }
        }

        String[] requestPerm = requestPermArray.toArray(new String[requestPermArray.size()]);

        if(requestPerm.length > 0) {

            // A rationale toast shows if any one of the requested permissions needs one.
            for (int i = 0; i < requestPerm.length; i++) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, requestPerm[i])) {
                    showRationale = true;
                    break;

                } else {
                    showRationale = false;
                }
            }

            // When any rationale is due, a toast explains it before the request is made.
            if (showRationale) {
                Toast.makeText(this, R.string.permission_need, Toast.LENGTH_SHORT).show();
            }

            ActivityCompat.requestPermissions(this, requestPerm, requestCode);
        }
    }

    /**
     * The toast reports granted only if every result is granted. An empty result array, as after
     * an interrupted request, reports not granted. The camera opens only when the first result is
     * granted and CAMERA was part of this request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {

            boolean allow = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {


                    allow = true;
                }
                else{
                    allow = false;
                    break;

                }
            }

            if (allow) {
                Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permission_notgranted, Toast.LENGTH_SHORT).show();
            }

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (Arrays.asList(permissions).contains(android.Manifest.permission.CAMERA)) {

                    // Open up the camera.
                    camera.open();
                }
            }



        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
