/*
 * Shows a full-screen dimmed overlay with a centred title box inside a given FrameLayout and
 * removes it again, keeping a single shared instance in static fields. showHUDInLayout creates the
 * instance if none exists, moves it into the given root and fades it in. dismissHUD fades it out,
 * removes it from the root and clears the instance so the next show builds a fresh one. The static
 * context is always the application context.
 */
package obbetix.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetix.com.cn.obbetix.R;

public class ProgressHUD extends RelativeLayout {

    private static Context mContext;
    private static String mTitle;
    private static ProgressHUD progresshud;
    private static int width = 250;
    private static int height = 300;

    public ProgressHUD(Context context, String title) {
        super(context);
        // Overwrites the shared title and context for all callers, since both fields are static.
        mTitle = title;
        mContext = context.getApplicationContext();
        setup();
    }

    private void setup() {
        // Fills the parent and paints a translucent dark background behind the centred content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setBackgroundColor(mContext.getResources().getColor(R.color.transparent_dark));

        LayoutParams pl = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        pl.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The 30 px bottom margin pushes the centred box slightly above the exact middle.
        pl.bottomMargin = 30;
        View hud = LayoutInflater.from(getContext()).inflate(R.layout.hud, null);
        TextView text = (TextView) hud.findViewById(R.id.hud_text);
        text.setText(mTitle);
        addView(hud, pl);
    }

    public static void showHUDInLayout(FrameLayout root, Context context, String title) {
        if (root != null) {
            mContext = context.getApplicationContext();
            // An existing instance is reused without updating its title. It is detached from any
            // previous parent before being added again.
            if (progresshud == null) {
                progresshud = new ProgressHUD(context, title);
                // An empty click listener makes the overlay clickable, so taps on it are taken and
                // do not reach the views underneath.
                progresshud.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (progresshud.getParent() != null) {
                ((ViewGroup) progresshud.getParent()).removeView(progresshud);
            }
            root.addView(progresshud, params);
            Animation animFadein = AnimationUtils.loadAnimation(mContext, R.anim.hud_in);
            progresshud.setAnimation(animFadein);
        }
    }

    public static void dismissHUD(FrameLayout root) {
        if (progresshud != null) {
            // The fade-out is attached just before the view is removed from the root.
            Animation animFadein = AnimationUtils.loadAnimation(mContext, R.anim.hud_out);
            progresshud.setAnimation(animFadein);
        }
        if (root != null) {
            root.removeView(progresshud);
        }
        // Cleared whether or not a root was given, so a later show always builds a new instance
        // with the new title.
        progresshud = null;
    }

}
