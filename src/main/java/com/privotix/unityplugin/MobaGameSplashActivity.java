/*
 * Shows up to two fading splash overlays, then hands off to the Unity activity after a delay.
 * onCreate checks a flag held by MobaGameMainActivity. When the flag is already true, the overlays
 * are skipped and the hand-off is scheduled after 10 ms. Otherwise resource booleans decide which
 * overlays appear, and the hand-off waits 1500 ms, or about 3000 ms when the second overlay is
 * shown. Each overlay fades in, starts its fade-out from the animation-end callback, and is then
 * hidden and dropped. A stored preference makes the fade-out use the long animation until it has
 * been written once.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.weltara.sdk.Utile;

public class MobaGameSplashActivity extends Activity implements Animation.AnimationListener {
    /**
     * Set in onCreate so that timer tasks, which run off the UI thread, can post back to this
     * activity and pass it to SendTag2ActivityWithIntent.
     */
    private static MobaGameSplashActivity mStaticActivity;
    private static final String TAG = "MobaGameSplashActivity";
    /**
     * Only gates the exception log in setFullScreenWindowsAndroidP.
     */
    private static boolean DEBUG = true;

    /**
     * Fade animations of the first overlay; onAnimationEnd compares against these by identity to
     * choose the next step.
     */
    private Animation mAnimationFadeIn         = null;
    private Animation mAnimationFadeOut        = null;
    /**
     * The same pair for the second overlay, handled by the listener built in ShowNextSplashScreen.
     */
    private Animation mNextAnimationFadeIn     = null;
    private Animation mNextAnimationFadeOut    = null;
    /**
     * Root of the first overlay; it is set to null once its fade-out ends, which makes later
     * callbacks return early.
     */
    private View      mViewSplash              = null;
    private View      mNextViewSplash          = null;
    SharedPreferences mSharedPreferences = null;

    // Method(s)(wrapped) implemented from Activity
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mStaticActivity = this;

        Log.d(TAG, "onCreate MobaGameSplashActivity");
        // When this is already true, no overlay is added and the Unity activity is started almost
        // at once.
        boolean unityIsRunning = MobaGameMainActivity.GetRunningSplashValue();
        Log.d(TAG, "unityIsRunning:" + unityIsRunning);
        if(unityIsRunning)
        {
            StartUnityActivity(10);
        }
        else
        {
            if(getResources().getBoolean(R.bool.show_splash))
            {
                ShowSplashScreen();
            }
            if(getResources().getBoolean(R.bool.show_next_splash))
            {
                // The second overlay appears 1500 ms in, posted to the UI thread because it
                // touches views. The hand-off is then scheduled 1500 ms after that, so Unity
                // starts about 3000 ms after onCreate.
                new java.util.Timer().schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            mStaticActivity.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    ShowNextSplashScreen();
                                    StartUnityActivity(1500);
                                }});
                        }
                    },
                    1500
                );
            }
            else
            {
                // Without the second overlay, the hand-off comes 1500 ms after onCreate, whether
                // or not the first overlay was shown.
                StartUnityActivity(1500);
            }
        }
        // Set after scheduling, so the next GetRunningSplashValue check reads true.
        MobaGameMainActivity.SetRunningSplashValue(true);

        setFullScreenWindowsAndroidP(this);

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "onCreate, end");
        }
    }

    /**
     * After delayMs on a java.util.Timer thread, forwards this activity's incoming intent with
     * MobaGameUnityActivity as the target through MobaGameMainActivity, then finishes the splash
     * activity.
     */
    void StartUnityActivity(int delayMs)
    {
        new java.util.Timer().schedule(
            new java.util.TimerTask() {
                @Override
                public void run() {
                    MobaGameMainActivity.SendTag2ActivityWithIntent(MobaGameSplashActivity.mStaticActivity, 400, MobaGameUnityActivity.class, getIntent());
                    finish();
                }
            },
            delayMs
        );
    }

    /**
     * Adds the first overlay above the current content, pinned top-centre, and starts its fade-in;
     * this activity's onAnimationEnd chains the fade-out and the hiding.
     */
    void ShowSplashScreen() {
        if (Utile.isDebug()) {
            Log.d(TAG, "ShowSplashScreen");
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, // width
                FrameLayout.LayoutParams.WRAP_CONTENT // height
        );
        layoutParams.topMargin = 0;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // Add into content view
        addContentView(getLayoutInflater().inflate(R.layout.splash_screen, null), layoutParams);

        // Clears the focus and animation of an overlay that is still referenced before the field
        // is replaced.
        if (mViewSplash != null) {
            mViewSplash.clearFocus();
            mViewSplash.clearAnimation();
        }
        mViewSplash = findViewById(R.id.my_relative_layout_id);
        mViewSplash.setAlpha(1);

        mAnimationFadeIn  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        // __is_first__ reads 0 until it is written. The first run picks fade_out_long and stores
        // 1; later runs use fade_out. apply() updates the in-memory value at once, so
        // ShowNextSplashScreen in the same run already sees 1 and gets the short fade-out.
        mSharedPreferences = getSharedPreferences("loading_animation", MODE_PRIVATE);
        Log.d(TAG, "mSharedPreferences.__is_first__" + mSharedPreferences.getInt("__is_first__",0));
        if (mSharedPreferences.getInt("__is_first__", 0) != 0) {
            mAnimationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        } else { // The first time.
            mAnimationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_long);
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.putInt("__is_first__", 1);
            edit.apply();
        }

        mViewSplash.startAnimation(mAnimationFadeIn);
        // Both animations report to this activity, so one onAnimationEnd handles the fade-in and
        // the fade-out.
        mAnimationFadeIn.setAnimationListener(this);
        mAnimationFadeOut.setAnimationListener(this);

        // Keeps this overlay above views that were added earlier.
        mViewSplash.bringToFront();
    }

    /**
     * Same flow as ShowSplashScreen for the second layout, but with its own listener, so its
     * callbacks never touch mViewSplash.
     */
    void ShowNextSplashScreen() {
        if (Utile.isDebug()) {
            Log.d(TAG, "ShowSplashScreen Child");
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, // width
                FrameLayout.LayoutParams.WRAP_CONTENT // height
        );
        layoutParams.topMargin = 0;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // Add into content view
        addContentView(getLayoutInflater().inflate(R.layout.splash_next_screen, null), layoutParams);

        mNextViewSplash = findViewById(R.id.my_next_relative_layout_id);
        mNextViewSplash.setAlpha(1);

        mNextAnimationFadeIn  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        mSharedPreferences = getSharedPreferences("loading_animation", MODE_PRIVATE);
        if (mSharedPreferences.getInt("__is_first__", 0) != 0) {
            mNextAnimationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        } else { // The first time.
            mNextAnimationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_long);
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.putInt("__is_first__", 1);
            edit.apply();
        }

        mNextViewSplash.startAnimation(mNextAnimationFadeIn);
        Animation.AnimationListener extraAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "extraAnimationListener:" + animation.toString());
                }
                // Returns early for callbacks that arrive after the second overlay has already
                // been hidden.
                if (mNextViewSplash == null) {
                    return;
                }
                if (animation == mNextAnimationFadeIn) {
                    mNextViewSplash.startAnimation(mNextAnimationFadeOut);
                } else if (animation == mNextAnimationFadeOut) {
                    mNextViewSplash.setVisibility(View.INVISIBLE);
                    mNextViewSplash = null;
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        mNextAnimationFadeIn.setAnimationListener(extraAnimationListener);
        mNextAnimationFadeOut.setAnimationListener(extraAnimationListener);

        mNextViewSplash.bringToFront();
    }

    /**
     * On API 28 and above, lets content draw into the display cutout and hides the status and
     * navigation bars; below that it does nothing. Failures are caught and logged only when DEBUG
     * is set.
     */
    public static void setFullScreenWindowsAndroidP(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Window window       = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "setFullScreenWindowsAndroidP, Exception : " + e.toString());
                }
            }
        }
    }

    // Override methods implemented from Animation.AnimationListener
    @Override
    public void onAnimationStart(Animation animation) {
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        if (Utile.isDebug()) {
            Log.d(TAG, "onAnimationEnd:" + animation.toString());
        }
        if (mViewSplash == null) {
            return;
        }
        if (animation == mAnimationFadeIn) {
            mViewSplash.startAnimation(mAnimationFadeOut);
        } else if (animation == mAnimationFadeOut) {
            mViewSplash.setVisibility(View.INVISIBLE);
            mViewSplash = null;
        }
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
