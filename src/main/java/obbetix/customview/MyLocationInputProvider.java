package obbetix.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

import obbetix.com.cn.obbetix.R;

/**
 * Chat extension-panel plugin that asks the location provider stored in RongContext (set by
 * MainActivity) for the current location and sends it as a LocationMessage into the conversation
 * that was open when the plugin was tapped.
 */
public class MyLocationInputProvider extends InputProvider.ExtendProvider {

    public MyLocationInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_chat_location);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "位置";
    }

    @Override
    public void onPluginClick(View view) {
        RongIM.LocationProvider locationProvider = getContext().getLocationProvider();
        // No provider until the chat connection has been set up in MainActivity.
        if (locationProvider == null) {
            return;
        }
        final Conversation conversation = getCurrentConversation();
        locationProvider.onStartLocation(view.getContext(), new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage locationMessage) {
                Message myMessage = Message.obtain(conversation.getTargetId(),
                        conversation.getConversationType(), locationMessage);
                RongIM.getInstance().getRongIMClient().sendMessage(myMessage, null, null, (RongIMClient.SendMessageCallback) null);
            }
        });
    }
}
