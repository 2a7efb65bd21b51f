/*
 * Main Cocos activity. onCreate sets a global string and runs the Cocos setup. Unless the instance
 * is a duplicate launch or GameApp.initialized is set, it then covers the screen with a static
 * splash image and an animated SplashView and registers bridge handlers. Several lifecycle
 * overrides go through private callSuper helpers that also have static perform wrappers, so
 * outside code can run the superclass behavior on a given activity. The activity tracks the last
 * requested orientation to skip repeat requests. It forwards activity results to photo capture and
 * Facebook login and reports permission results to permissionCallback. It registers the share
 * receiver in onResume and unregisters it in onPause.
 */
package com.mitarix.piuu;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.GlobalObject;
import com.cocos.lib.Utils;
import com.mitarix.piuu.bridge.BridgeRegistry;
import com.mitarix.piuu.bridge.ShareReceiver;
import com.mitarix.piuu.photo.FacebookLoginHelper;
import com.mitarix.piuu.photo.PermissionChecker;
import com.mitarix.piuu.photo.PermissionRequester;
import com.mitarix.piuu.photo.PhotoCapture;
import com.xnl.clh.yzv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.crypto.StringDecryptor;

public class CoreActivity extends CocosActivity {
    /**
     * Static, so it outlives a destroyed activity; hideSplash hides whichever SplashView the last
     * full onCreate created.
     */
    private static SplashView splashView;
    /**
     * Set only at the end of a full onCreate; SplashView's timer reads it to reach the UI thread,
     * and it stays null if onCreate returned early.
     */
    public static CoreActivity instance;
    private ImageView splashImage = null;
    private ShareReceiver shareReceiver;
    /**
     * Holds this only after a full onCreate; applyOrientation and hideSplash do nothing while it
     * is null.
     */
    private CoreActivity activity;
    /**
     * -1 means no orientation has been applied yet, so the first request always goes through;
     * afterwards it holds a Configuration.ORIENTATION_ value.
     */
    private int orientation = -1;

    public PermissionRequester.PermissionCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before the Cocos superclass onCreate, so the value is already set during that
        // setup.
        GlobalObject.setBStr(resolveKey("d299f87a91abbc91d67529b786a958575b3d52760032f3b49a87e01f3c01672b"));
        callSuperOnCreate(savedInstanceState);
        // Returning here leaves activity, instance and both splash views unset, so hideSplash and
        // requestOrientation do nothing for this instance.
        if(finishIfDuplicate() || GameApp.initialized) {
            return;
        }
        activity = this;
        hideNavigationBar();
        showSplashImage(this);

        startSplash(this);
        initShare(BridgeRegistry.getInstance(), this);

        instance = this;
    }

    private void callSuperOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each perform wrapper casts its argument to CoreActivity, so passing any other activity type
     * throws ClassCastException.
     */
    public static void performCreate(CocosActivity activity, Bundle savedInstanceState) {
        ((CoreActivity) activity).callSuperOnCreate(savedInstanceState);
    }

    // Finishes a duplicate, non-root instance started from the launcher
    private boolean finishIfDuplicate() {
        try {
            // A task-root activity is never treated as a duplicate. A non-root one is finished
            // only when its intent has both the category and the action resolved below.
            if(isTaskRoot()) return false;

            final Intent intent = getIntent();
            String action = intent.getAction();
            if (!intent.hasCategory(resolveString("2e1a31ae9613e38c1684d4c45065c4848fb452e49c57e5d28e5e484694fc41574dd8635f94f0acdca1d9d613f72b0783")) || !StringDecryptor.decryptSafe("bd9dbd5ba007b380df72a526039612a02098931deb3f268b8bd750a8e9b66410").equals(action)) {
                return false;
            }
            finishActivity(this);
            return true;
        } catch (Exception ignored) {
            // Any exception counts as not a duplicate, so onCreate carries on normally.
            return false;
        }
    }

    public static String resolveKey(String k) {
        return StringDecryptor.decryptSafe(k);
    }

    public static void showSplashImage(CoreActivity coreActivity) {
        coreActivity.addSplashImage();
    }

    private void addSplashImage() {
        // The ImageView is created and assigned to splashImage inside the argument. It fills the
        // content area and sits below the SplashView, which is added after it.
        setImageResource(splashImage = new ImageView(activity), R.drawable.splash_bg);
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        activity.addContentView(splashImage,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public static void setImageResource(ImageView image, int resource) {
        image.setImageResource(resource);
    }

    public static String resolveString(String s) {
        return StringDecryptor.decryptSafe(s);
    }

    public static void finishActivity(Activity activity){
        activity.finish();
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the given array, not a copy; asListCopy
     * below does the same.
     */
    public static List asList(Object[] o){
        return Arrays.asList(o);
    }

    public static List asListCopy(Object[] o){
        return Arrays.asList(o);
    }

    public static void startSplash(CoreActivity coreActivity) {
        coreActivity.initSplashView();
    }

    private void initSplashView() {
        // A new SplashView replaces the static one on each full onCreate, and startSplash begins
        // its animation and text timer right after it is added.
        splashView = new SplashView(this);
        addContentViewTo(this, splashView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashView.startSplash();
    }

    public static void addContentViewTo(Activity activity, View view, ViewGroup.LayoutParams params) {
        activity.addContentView(view, params);
    }

    public void requestOrientation(boolean landscape) {
        // Landscape maps to mode 1 and portrait to mode 2, so this method never requests mode 3.
        applyOrientation(landscape ? 1 : 2);
    }

    /**
     * Returns 0 in every case, and mode values outside 1 to 3 change nothing. Example: when
     * orientation is already ORIENTATION_LANDSCAPE, mode 1 returns without calling
     * setRequestedOrientation.
     */
    private int applyOrientation(int mode) {
        if(activity == null) return 0;
        switch (mode) {
            case 1:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) return 0;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                return 0;
            case 2:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) return 0;
                // setOrientationOf calls the same setRequestedOrientation, so this has the same
                // effect as the direct calls in cases 1 and 3.
                setOrientationOf(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                orientation = Configuration.ORIENTATION_PORTRAIT;
                return 0;
            case 3:
                if (orientation == Configuration.ORIENTATION_SQUARE) return 0;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                // Mode 3 stores ORIENTATION_SQUARE as its marker. onConfigurationChanged writes
                // only landscape or portrait, so a later rotation replaces the marker.
                orientation = Configuration.ORIENTATION_SQUARE;
                return 0;
        }
        return 0;
    }

    public static void setOrientationOf(CoreActivity activity, int reqOrientation) {
        activity.setRequestedOrientation(reqOrientation);
    }

    private void callSuperOnBackPressed(){
        super.onBackPressed();
    }

    public static void performBackPressed(Activity activity) {
        ((CoreActivity) activity).callSuperOnBackPressed();
    }

    private void callSuperOnConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    public static void performConfigurationChanged(Activity activity, Configuration newConfig) {
        ((CoreActivity) activity).callSuperOnConfigurationChanged(newConfig);
    }

    private void callSuperOnDestroy(){
        super.onDestroy();
    }

    public static void performDestroy(CocosActivity activity) {
        ((CoreActivity) activity).callSuperOnDestroy();
    }

    private void callSuperOnLowMemory(){
        super.onLowMemory();
    }

    public static void performLowMemory(CocosActivity activity) {
        ((CoreActivity) activity).callSuperOnLowMemory();
    }

    private void callSuperOnRestart(){
        super.onRestart();
    }

    public static void performRestart(Activity activity) {
        ((CoreActivity) activity).callSuperOnRestart();
    }

    private void callSuperOnSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    public static void performSaveInstanceState(Activity activity, Bundle outState) {
        ((CoreActivity) activity).callSuperOnSaveInstanceState(outState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every result is offered to both handlers. An exception thrown by PhotoCapture skips
            // the Facebook dispatch, and exceptions from either handler are swallowed.
            PhotoCapture.getInstance().handleActivityResult(requestCode, resultCode, data);
            dispatchActivityResult(getLoginHelper(), requestCode, resultCode, data);
        } catch (Exception ignored) {
        }
    }

    public static FacebookLoginHelper getLoginHelper() {
        return FacebookLoginHelper.getInstance();
    }

    public static void dispatchActivityResult(FacebookLoginHelper loginHelper, int requestCode, int resultCode, Intent data) {
        loginHelper.onActivityResult(requestCode, resultCode, data);
   }

    public static void initShare(BridgeRegistry bridgeRegistry, Activity activity) {
        bridgeRegistry.registerHandlers(activity);
    }

    @Override
    public void onBackPressed() {
        callSuperOnBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        callSuperOnConfigurationChanged(newConfig);
        int ori = newConfig.orientation;
        // Recording the orientation the device actually took keeps applyOrientation from skipping
        // a needed request. Other values leave the previous state unchanged.
        if (ori == Configuration.ORIENTATION_LANDSCAPE || ori == Configuration.ORIENTATION_PORTRAIT)
            orientation = ori;
    }

    @Override
    protected void onDestroy() {
        callSuperOnDestroy();
    }

    @Override
    public void onLowMemory() {
        callSuperOnLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, which uses the same holder instance.
        unregisterReceiver(shareReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkGrantResults(grantResults);
        // permissionCallback is dereferenced with no null check, so it must be assigned before
        // permissions are requested.
        if(isAllGranted(grantResults)){
            permissionCallback.onAllGranted(asList(permissions));
        }else{
            // Only the first permission's rationale decides how the result is split. If a
            // rationale should be shown, all permissions go in the second list; otherwise all go
            // in the first.
            if(PermissionChecker.shouldShowRationale(this,permissions[0])){
                permissionCallback.onDenied(new ArrayList<String>(),asListCopy(permissions));
            }else{
                permissionCallback.onDenied(Arrays.asList(permissions),new ArrayList<String>());
            }
        }

    }

    public static boolean checkGrantResults(int[] grantResults) {
        return PermissionChecker.isGrantResultOk(grantResults);
    }

    public static boolean isAllGranted(int[] grantResults) {
        return PermissionChecker.isGrantResultOk(grantResults);
    }

    @Override
    protected void onRestart() {
        callSuperOnRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareReceiver = ShareReceiver.ReceiverHolder.instance;
        IntentFilter intentFilter = new IntentFilter();
        registerReceiver(shareReceiver, intentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        callSuperOnSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the navigation buttons again on each focus change, since they can reappear when
        // focus changes.
        Utils.hideVirtualButton();
    }

    public void hideSplash() {
        // Does nothing before a full onCreate. The runnable checks both views again because it
        // runs later, on the UI thread.
        if(activity != null && splashImage != null){
            runOnUiThread(activity,new Runnable() {
                @Override
                public void run() {
                    if (splashImage != null){
                        // GONE also removes the view from layout, so the game view below gets the
                        // full area.
                        splashImage.setVisibility(View.GONE);
                    }

                    if (splashView != null){
                        setLayoutVisibility(splashView,View.GONE);
                    }
                }
            });
        }
    }

    private static void setLayoutVisibility(FrameLayout frameLayout, int visibility) {
        frameLayout.setVisibility(visibility);
    }

    public static void runOnUiThread(Activity activity,Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public static void hideNavigationBar() {
        Utils.hideVirtualButton();
    }


}
