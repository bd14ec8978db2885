/*
 * Robolectric tests that drive MainActivity through its lifecycle with an ActivityController, tap
 * its views and then read view visibility, stored SFun values, dialogs, toasts, started intents
 * and the CameraView's camera. The launch helper stops at onResume with the loading overlay still
 * up; start then adds visible() so the overlay goes, and every menu test calls start before
 * tapping anything. Taps advance the main looper so animations and posted work can finish before
 * the asserts. Values written through SFun persist within a test, so a second start() sees the
 * locks stored by the first.
 */
package com.mireza.projector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wazzapps.sdk.WazzAdvertising;

/**
 * NATIVE graphics mode gives real bitmap pixels and PNG encoding and decoding, which
 * backgroundColour and the picked-photo test read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Kept so tests can pause, resume or make the activity visible after launch; launch and start
     * replace both fields.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Runs MainActivity up to onResume; nothing it posted has run yet. */
    private void launch() {
        // Stops before visible(), so the tests expect the loading overlay to still show and
        // nothing it posted to have run.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
    }

    /** Launches and lets the loading overlay go. */
    private void start() {
        launch();
        controller.visible();
    }

    /**
     * Advancing the main looper's clock runs the runnables and animation frames due within that
     * span, such as the onAdLoaded that InterstitialAd.loadAd posts.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Taps a view and lets its animation end. */
    private void tap(int id) {
        view(id).performClick();
        // The asserts after each tap assume 400 ms is enough for the tapped view's animation to
        // end.
        idle(400);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private Camera camera() throws Exception {
        // Null before open succeeds and after CameraView.release, so callers must handle null.
        return (Camera) field(view(R.id.camera), "camera");
    }

    private boolean previewing() throws Exception {
        // The null check comes first because shadowOf needs a real Camera.
        return camera() != null && shadowOf(camera()).isPreviewing();
    }

    private AlertDialog dialog() {
        // Casts the most recently shown dialog; another dialog type would throw
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a locked entry and answers its dialog with OK. */
    private void unlock(int entry) {
        tap(entry);
        // The positive button is OK; the callers expect the entry to be unlocked once the looper
        // has idled.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(400);
    }

    private int backgroundColour() {
        // Reads pixel (0,0) of the background image, so the drawable must be a BitmapDrawable
        // filled in one colour.
        return ((BitmapDrawable) ((ImageView) view(R.id.ibg)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void launchShowsStartScreenUnderOverlayAndRunsCamera() throws Exception {
        launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, view(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.start_screen).getVisibility());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        controller.visible();
        assertEquals(View.INVISIBLE, view(R.id.loading).getVisibility());
        assertTrue(previewing());
    }

    @Test
    public void startTapOpensMenuWithStoredLocks() {
        // Stored before launch: "choose2" set to "1" is expected to hide only the bg3 lock, while
        // the bg2 and bg4 locks stay.
        new SFun(RuntimeEnvironment.getApplication()).setVar("choose2", "1");
        start();
        tap(R.id.start_screen);
        assertEquals(View.INVISIBLE, view(R.id.start_screen).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.menu_inner).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bg2_menu_lock).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.bg3_menu_lock).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bg4_menu_lock).getVisibility());
    }

    @Test
    public void startTapIsIgnoredWhileOverlayShows() {
        launch();
        // The click comes while the overlay still shows and with no idle, so the start screen must
        // stay after the overlay goes.
        view(R.id.start_screen).performClick();
        controller.visible();
        assertEquals(View.INVISIBLE, view(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.start_screen).getVisibility());
    }

    @Test
    public void firstEntryClosesMenuAndResumesCamera() throws Exception {
        start();
        tap(R.id.start_screen);
        // Pausing releases the camera through CameraView.onPause, so the preview checked below
        // shows that choosing an entry reopens it.
        controller.pause();
        tap(R.id.bg1_menu);
        assertEquals(View.INVISIBLE, view(R.id.menu_inner).getVisibility());
        assertTrue(previewing());
    }

    @Test
    public void tapsDuringSlideAreIgnored() {
        start();
        // No idle after this click, so the tap on bg1 lands while the menu is still sliding in and
        // must be ignored.
        view(R.id.start_screen).performClick();
        tap(R.id.bg1_menu);
        assertEquals(View.VISIBLE, view(R.id.menu_inner).getVisibility());
    }

    @Test
    public void switchFadesBackgroundInWithPulseAndOut() {
        start();
        tap(R.id.start_screen);
        tap(R.id.bg1_menu);
        ImageView bg = (ImageView) view(R.id.ibg);
        // No idle yet: the background must already be visible but below half opacity in mid-fade;
        // after 400 ms it is opaque and carries a pulse animation.
        view(R.id.sw).performClick();
        assertEquals(View.VISIBLE, bg.getVisibility());
        assertTrue(bg.getAlpha() < 0.5f);
        idle(400);
        assertEquals(1f, bg.getAlpha(), 0.01f);
        assertNotNull(bg.getAnimation());
        assertEquals(0xFFD32F2F, backgroundColour());
        // A second switch tap hides the background and clears its animation.
        tap(R.id.sw);
        assertEquals(View.INVISIBLE, bg.getVisibility());
        assertNull(bg.getAnimation());
    }

    @Test
    public void videoWatchedToEndUnlocksEntryForGood() {
        start();
        tap(R.id.start_screen);
        tap(R.id.bg2_menu);
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        // The unlock dialog can't be dismissed by back or an outside tap, and its buttons are
        // coloured green for OK and red for cancel.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(Color.parseColor("#95dc72"),
                ((ColorDrawable) dialog.getButton(AlertDialog.BUTTON_POSITIVE).getBackground()).getColor());
        assertEquals(Color.parseColor("#ff796a"),
                ((ColorDrawable) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getBackground()).getColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(400);
        assertEquals(View.INVISIBLE, view(R.id.bg2_menu_lock).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.menu_inner).getVisibility());
        // The keys are offset from the entry names: bg2 unlocks under "choose1", bg3 under
        // "choose2" and bg4 under "choose4".
        assertEquals("1", new SFun(activity).getVar("choose1"));

        // A fresh activity over the same stored prefs, to show the unlock outlasts the activity.
        start();
        tap(R.id.start_screen);
        assertEquals(View.INVISIBLE, view(R.id.bg2_menu_lock).getVisibility());
    }

    @Test
    public void entryStaysLockedOnCancelOrSkippedVideo() throws Exception {
        start();
        tap(R.id.start_screen);
        unlock(R.id.bg2_menu);
        tap(R.id.bg3_menu);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Drives the UnityAd listener directly: a show then hide with no completion, then a
        // completion reported as skipped. Neither may unlock, and "choose2" keeps SFun's empty
        // default.
        UnityAd unityAd = (UnityAd) field(activity, "unityAd");
        unityAd.onShow();
        unityAd.onHide();
        assertEquals(View.VISIBLE, view(R.id.bg3_menu_lock).getVisibility());
        unityAd.onVideoCompleted("rewardedVideoZone", true);
        unityAd.onHide();
        assertEquals(View.VISIBLE, view(R.id.bg3_menu_lock).getVisibility());
        assertEquals("", new SFun(activity).getVar("choose2"));

        // A still-locked entry reopens its dialog instead of closing the menu.
        tap(R.id.bg3_menu);
        assertEquals(View.VISIBLE, view(R.id.menu_inner).getVisibility());
    }

    @Test
    public void unlockedEntriesShowTheirBackgrounds() {
        start();
        tap(R.id.start_screen);
        unlock(R.id.bg3_menu);
        assertEquals("1", new SFun(activity).getVar("choose2"));
        assertEquals(View.VISIBLE, view(R.id.bg2_menu_lock).getVisibility());
        tap(R.id.bg3_menu);
        assertEquals(View.INVISIBLE, view(R.id.menu_inner).getVisibility());
        tap(R.id.sw);
        assertEquals(0xFF1565C0, backgroundColour());
    }

    /** Serves one row whose data column names the picked picture's file. */
    public static class Pictures extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself; the test sets it before
         * registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection; SFun.getPath asks for the data column only,
            // so the single value lines up with it.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void ownPhotoBecomesTheBackground() throws Exception {
        File file = File.createTempFile("picture", ".png");
        // A 3 by 2 picture filled with magenta, so any pixel the background shows must be magenta.
        Bitmap picture = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Pictures.path = file.getPath();
        Robolectric.setupContentProvider(Pictures.class, "pictures");

        start();
        tap(R.id.start_screen);
        unlock(R.id.bg4_menu);
        assertEquals("1", new SFun(activity).getVar("choose4"));
        // The camera is released before the picker opens; previewing() afterwards shows that
        // handling the result reopens it.
        controller.pause();
        tap(R.id.bg4_menu);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent is a chooser; the ACTION_PICK for images rides inside it as
        // EXTRA_INTENT.
        Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The result is matched to the request through the intent that was started for it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://pictures/1")));
        assertTrue(previewing());
        tap(R.id.sw);
        assertEquals(Color.MAGENTA, backgroundColour());
    }

    @Test
    public void cancelledPhotoPickBringsMenuBack() {
        start();
        tap(R.id.start_screen);
        unlock(R.id.bg4_menu);
        tap(R.id.bg4_menu);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick brings no data Intent, so its handling must cope with null.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle(400);
        assertEquals(View.VISIBLE, view(R.id.menu_inner).getVisibility());
        tap(R.id.bg1_menu);
        assertEquals(View.INVISIBLE, view(R.id.menu_inner).getVisibility());
    }

    @Test
    public void menuAndBackReturnToStartScreenAndBackThereLeaves() {
        start();
        tap(R.id.start_screen);
        tap(R.id.bg1_menu);
        tap(R.id.menu);
        assertEquals(View.VISIBLE, view(R.id.start_screen).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.menu_inner).getVisibility());

        tap(R.id.start_screen);
        tap(R.id.bg1_menu);
        activity.onBackPressed();
        idle(400);
        assertEquals(View.VISIBLE, view(R.id.start_screen).getVisibility());
        assertFalse(activity.isFinishing());
        // On the start screen the menu key is expected to be consumed, and back then finishes the
        // activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsFollowTheRoundPacing() throws Exception {
        start();
        WazzAdvertising wazz = (WazzAdvertising) field(activity, "wazzAdvertising");
        // Seven taps make three rounds of start screen, entry and menu, ending on the start
        // screen.
        int[] taps = {R.id.start_screen, R.id.bg1_menu, R.id.menu, R.id.start_screen, R.id.bg1_menu, R.id.menu, R.id.start_screen};
        StringBuilder shown = new StringBuilder();
        for (int id : taps) {
            boolean wazzReady = wazz.isAdReady();
            view(id).performClick();
            shown.append(!activity.interstitial.isLoaded() ? "I" : wazzReady && !wazz.isAdReady() ? "W" : "-");
            idle(400);
            // The idle lets the interstitial's posted onAdLoaded run, so an ad is loaded again
            // before the next tap.
            assertTrue(activity.interstitial.isLoaded());
        }
        // The interstitial comes on taps 1, 3 and 7 and the WazzApps ad on tap 5: I-I-W-I.
        assertEquals("I-I-W-I", shown.toString());
    }

    @Test
    public void pauseHidesBackgroundAndReleasesCameraUntilResume() throws Exception {
        start();
        tap(R.id.start_screen);
        tap(R.id.bg1_menu);
        tap(R.id.sw);
        // Kept before pausing, because the camera field is null afterwards yet the release must be
        // checked on this object.
        Camera camera = camera();
        controller.pause();
        assertEquals(View.INVISIBLE, view(R.id.ibg).getVisibility());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(camera());
        controller.resume();
        assertNotNull(camera());
        // After resume the camera is open at once, but its preview is expected only once the
        // looper has run.
        idle(500);
        assertTrue(previewing());
    }

    @Test
    public void resumeRedrawsSecondEntrySwitchedOnAgain() {
        start();
        tap(R.id.start_screen);
        unlock(R.id.bg2_menu);
        tap(R.id.bg2_menu);
        // Three switch taps leave the background on, off, then on.
        tap(R.id.sw);
        tap(R.id.sw);
        tap(R.id.sw);
        // Pausing hides the background; resume must redraw the bg2 colour because the switch was
        // left on.
        controller.pause().resume();
        assertEquals(View.VISIBLE, view(R.id.ibg).getVisibility());
        assertEquals(0xFF2E7D32, backgroundColour());
    }

    @Test
    public void permissionsAreAskedForToastedAndOpenTheCamera() throws Exception {
        // Only created, never started or resumed, so the permission results below are the only
        // things that can open the camera.
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNull(camera());
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(activity.REQUEST_PERMISSION_CODE, asked, new int[] {granted, granted});
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
        assertNotNull(camera());
        // One denied permission out of two is enough for the not-granted toast.
        activity.onRequestPermissionsResult(activity.REQUEST_PERMISSION_CODE, asked, new int[] {granted, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());

        // With both permissions already held, create alone opens the camera without any result
        // callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNotNull(camera());

        // Denied permissions plus a camera rationale are expected to toast the need and ask for
        // both again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        launch();
        assertEquals(activity.getString(R.string.permission_need), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(asked),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void uvSurfaceViewPaintsItsCircle() {
        final float[] circle = new float[3];
        // Only drawCircle is overridden, so the arguments of the circle drawn are recorded into
        // the array.
        new UVSurfaceView(RuntimeEnvironment.getApplication()).onDraw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circle[0] = cx;
                circle[1] = cy;
                circle[2] = radius;
            }
        });
        // Compared as strings so the three floats must match exactly: centre 100,100 and radius
        // 50.
        assertEquals(Arrays.toString(new float[] {100, 100, 50}), Arrays.toString(circle));
    }
}
