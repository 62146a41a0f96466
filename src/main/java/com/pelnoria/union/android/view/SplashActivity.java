/*
 * Shows a splash screen whose image fades in over two seconds, then launches the Unity player
 * activity, found by class name, and closes itself. Layouts and views are looked up by resource
 * name at run time rather than through generated ids. The static isShow flag is cleared once the
 * game activity starts. After that, any later creation of this activity finishes at once without
 * showing the splash.
 */
package com.pelnoria.union.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SplashActivity extends Activity {
    /**
     * Static, so it lasts for the life of the process across instances; only startGameActivity
     * sets it to false.
     */
    public static boolean isShow = true;
    private final String SPLASH_ID = "pelnoria_splash";
    private final String SPLASH_IMG_ID = "pelnoria_splash_img";
    private final String SPLASH_LAYOUT_ID = "pelnoria_splash_layout";

    private void appendAnimation() {
        AlphaAnimation splashAnim = new AlphaAnimation(0.0f, 1.0f);
        // A repeat count of 0 means the animation runs once, so REVERSE never takes effect and
        // onAnimationEnd fires once after 2000 ms.
        splashAnim.setRepeatMode(Animation.REVERSE);
        splashAnim.setRepeatCount(0);
        splashAnim.setDuration(2000);

        int splash_img_id = getResources().getIdentifier(SPLASH_IMG_ID, "id", getPackageName());//获取图片id
        ImageView view = findViewById(splash_img_id);

        // Fallback: the image is taken as the first child of a freshly inflated layout, whose root
        // must be a RelativeLayout; that layout becomes the content.
        if (view == null) {
            int splash_layout_id = getResources().getIdentifier(SPLASH_LAYOUT_ID, "layout", getPackageName());
            LayoutInflater inflater = LayoutInflater.from(this);
            View splashlayout = inflater.inflate(splash_layout_id, null);
            setContentView(splashlayout);
            view = (ImageView) ((RelativeLayout) splashlayout).getChildAt(0);
        }
        // The animation is attached here, not started explicitly; its end callback is the only
        // path to startGameActivity.
        view.setAnimation(splashAnim);
        splashAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startGameActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void startGameActivity() {
        Class cls;
        try {
            cls = Class.forName("com.unity3d.player.UnityPlayerActivity");
            Intent intent = new Intent(SplashActivity.this, cls);
            startActivity(intent);
            // Cleared only after startActivity returns; if the class lookup or launch throws, the
            // stack trace is printed and the splash stays open with the flag still set.
            isShow = false;
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int splashLayoutId = getResources().getIdentifier(SPLASH_ID, "layout", getPackageName());
        setContentView(splashLayoutId);

        // When isShow is already false the splash layout is set but the activity finishes right
        // away.
        if (isShow) {
            appendAnimation();
        } else {
            finish();
        }
    }

}
