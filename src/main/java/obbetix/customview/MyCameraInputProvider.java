/*
 * Camera plugin for the IM kit's chat input bar. It keeps the parent's behaviour but returns a
 * fixed Chinese title and an app drawable as its icon.
 */
package obbetix.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.CameraInputProvider;

import obbetix.com.cn.obbetix.R;

public class MyCameraInputProvider extends CameraInputProvider {
    public MyCameraInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "照相";
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_chat_photograph);
    }
}
