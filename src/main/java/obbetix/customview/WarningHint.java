/*
 * Shows a red text banner at the top of a FrameLayout that slides in, stays for one second, then
 * slides out and is removed. One banner is kept in the static hintLayout, and a new hint first
 * removes the current one from the given layout. Both moves are 400 ms TranslateAnimations between
 * offsetY and 0. Each animation's end listener sets the real top margin so the banner stays where
 * the animation left it.
 */
package obbetix.customview;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetix.com.cn.obbetix.R;

public class WarningHint extends RelativeLayout {
    private static WarningHint hintLayout;
    private Context mContext;

    /**
     * Length in milliseconds of each slide.
     */
    private static int duration = 400;
    /**
     * Vertical pixel offset of the hidden banner; the close step also uses it as the top margin.
     */
    private static float offsetY = -80;

    public WarningHint(Context context) {
        super(context);
    }

    public static void showInLayout(FrameLayout layout, Context context, String text) {
        // A null layout shows nothing.
        if (layout != null) {
            layout.removeView(hintLayout);
            // The static field is cleared right after the removal, so the null check below always
            // passes and each call builds a new banner with the given text.
            reset();
            if (hintLayout == null) {
                hintLayout = new WarningHint(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                hintLayout.setLayoutParams(params);
                hintLayout.setBackgroundColor(context.getResources().getColor(R.color.red));

                TextView textView = new TextView(context);
                textView.setLayoutParams(params);
                textView.setBackgroundColor(context.getResources().getColor(R.color.clear));
                textView.setText(text);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(14);
                textView.setTextColor(context.getResources().getColor(R.color.white));
                // Padding in pixels, 10 above and 10 below the text.
                textView.setPadding(0, 10, 0, 10);
                hintLayout.addView(textView);
                layout.addView(hintLayout);
                // Captured so the delayed close and the removal act on this banner even after a
                // later call replaces hintLayout.
                final WarningHint banner = hintLayout;

                final Animation translateClose = new TranslateAnimation(0, 0, 0, offsetY);
                translateClose.setDuration(duration);

                translateClose.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.i("animation", "onAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.i("animation", "onAnimationEnd");
                        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // A view animation does not move the view's layout, so the −80 top margin
                        // keeps the banner above the top after the slide out ends.
                        ll.setMargins(0, (int)offsetY, 0, 0);
                        banner.setLayoutParams(ll);

                        // The banner is then detached from the layout, and the static field is
                        // cleared only if it still holds this banner.
                        layout.post(new Runnable() {
                            public void run() {
                                layout.removeView(banner);
                            }
                        });
                        if (hintLayout == banner) {
                            reset();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.i("animation", "onAnimationRepeat");

                    }
                });

                Animation translateOpen = new TranslateAnimation(0, 0, offsetY, 0);
                translateOpen.setDuration(duration);

                hintLayout.startAnimation(translateOpen);

                translateOpen.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.i("animation", "onAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.i("animation", "onAnimationEnd");
                        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // A zero top margin leaves the shown banner resting at the top after the
                        // slide in.
                        ll.setMargins(0, 0, 0, 0);
                        if (hintLayout != null) {
                            hintLayout.setLayoutParams(ll);
                        }

                        // The close animation starts 1 s after opening ends, on this banner.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                banner.startAnimation(translateClose);

                            }
                        }, 1000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.i("animation", "onAnimationRepeat");

                    }
                });
            }
        }
    }

    /**
     * Forgets the current banner without removing it from its parent; the close callback calls
     * this only while hintLayout still points to the closing banner.
     */
    public static void reset() {
        hintLayout = null;
    }


}
