/*
 * FrameLayout that shows the splash. Construction inflates R.layout.splash_bg into this view,
 * finds its image view, and sets a ten-frame AnimationDrawable on it. The layout must be inflated
 * before loadFrames runs, because the image view it fills comes from that layout. startSplash
 * starts the animation and a Timer. Each timer tick posts to CoreActivity.instance's UI thread and
 * shows the next of the three frameTexts in a TextView. frameIndex is read and changed only inside
 * that posted runnable.
 */
package com.mitarix.piuu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xnl.clh.yzv.R;

import java.util.Timer;
import java.util.TimerTask;

import app.crypto.StringDecryptor;

public class SplashView extends FrameLayout {
    ImageView imageView;
    AnimationDrawable animation;
    /**
     * Assigned when startTimer schedules the task; the tick reads it to cancel after the last text
     * or on a failure.
     */
    private Timer timer;
    private final String[] frameTexts = {
            resolveText("a15ba00464a2bfdd675546b589995a4905816ac243208a43c26eaec29be91990"),
            StringDecryptor.decryptSafe("07a7c2f052a0e0fc8d2aca4605da1473f3c1874db1c10b19bad01a72d15c71c6"),
            resolveLabel("0d75dfb2d6071f4281e93f2f07ebb86ec51655827ab3e33f6954e1a98b74539b")
    };
    /**
     * Index of the next text to show; it goes back to 0 when the end is reached.
     */
    private int frameIndex = 0;

    public SplashView(Context context) {
        super(context);
        initSplashViews(this, context);
        loadFrames(context);
    }

    public static String resolveText(String o) {
        return StringDecryptor.decryptSafe(o);
    }

    private void loadFrames(Context context) {
        final int[] frames = {R.drawable.l_0, R.drawable.l_1, R.drawable.l_2, R.drawable.l_3, R.drawable.l_4,
                R.drawable.l_5, R.drawable.l_6, R.drawable.l_7, R.drawable.l_8, R.drawable.l_9};

        animation = new AnimationDrawable();

        // Ten frames at 120 ms each make one pass 1.2 seconds long; the drawable is not set to
        // one-shot, so it repeats.
        for (int i = 0; i < 10; i++) {
            Drawable drawable = context.getDrawable(frames[i]);
            animation.addFrame(drawable, 120);
        }
        setImageDrawable(imageView,animation);
    }

    public static void setImageDrawable(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated views directly inside this FrameLayout,
        // so findViewById below searches them.
        inflateView(layoutInflater,R.layout.splash_bg,this);

        imageView = findViewById(R.id.splash_image_view);
    }

    public static void initSplashViews(SplashView splashView, Context context) {
        splashView.inflateLayout(context);
    }

    public static View inflateView(LayoutInflater layoutInflater,int layout,ViewGroup viewGroup) {
        return layoutInflater.inflate(layout, viewGroup);
    }


    // Cycles the loading texts every 3 seconds and stops after the last one
    private void startTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so view changes are posted to the activity's
                // UI thread. While instance is null, a tick does nothing and frameIndex does not
                // advance.
                Activity activity = CoreActivity.instance;
                if(activity != null){
                    activity.runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       // The TextView is looked up inside this view on
                                                       // every tick by com.appsflyer.R.id.text. If it is
                                                       // missing, tv is null and the exception is caught.
                                                       TextView tv = SplashView.this.findViewById(com.appsflyer.R.id.text);
                                                       tv.setText(frameTexts[frameIndex]);
                                                       frameIndex++;
                                                       // With three texts, the ticks at 100, 3100 and 6100
                                                       // ms show texts 0, 1 and 2. After the third,
                                                       // frameIndex reaches 3, resets to 0 and the timer is
                                                       // canceled.
                                                       if (frameIndex >= frameTexts.length) {
                                                           frameIndex = 0;
                                                           if(timer != null){
                                                               timer.cancel();
                                                           }
                                                       }
                                                   } catch (Exception e) {
                                                       // A tick that fails would fail on every
                                                       // later tick too, so the timer stops.
                                                       e.getStackTrace();
                                                       if(timer != null){
                                                           timer.cancel();
                                                       }
                                                   }
                                               }
                                           }
                    );
                }
            }
        };
         // The Timer is assigned before scheduling, so timer is already set when the first tick
         // runs 100 ms later; later ticks run every 3000 ms.
         scheduleTask(timer = new Timer(), task, 100, 3000);
    }

    public static void scheduleTask(Timer timer, TimerTask task , long delay, long period) {
        timer.schedule(task, delay, period);
    }

    public static String resolveLabel(String o) {
        return StringDecryptor.decryptSafe(o);
    }

    public void startSplash() {
        if (animation != null){
            startAnimation(animation);
        }
        startTimer();
    }

    public static void startAnimation(AnimationDrawable animation) {
        animation.start();
    }

}
