/*
 * Adds a plugin to the RongIM chat input panel, with its own icon and title, that sends the
 * current user's card to the open conversation. A click reads the stored employee info, builds a
 * CardMessage from it and sends it to the conversation's target id and type.
 */
package obbetix.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import obbetix.com.cn.obbetix.R;
import obbetix.customview.chat.CardMessage;
import obbetix.model.EmployeeInfo;
import obbetix.util.UserTool;

public class MyCardInputProvider extends InputProvider.ExtendProvider {

    public MyCardInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        // The plugin icon is read from the app's drawables through the caller's context on each
        // request.
        return context.getResources().getDrawable(R.drawable.icon_chat_card);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "名片";
    }

    @Override
    public void onPluginClick(View view) {
        // The card is built from the locally stored user, not from the chat peer; the dealer id is
        // turned into a string by joining it to an empty string.
        EmployeeInfo info = UserTool.getUserInfo(getContext());
        CardMessage cardMessage = CardMessage.obtain(info.getUserName(), "" + info.getDealerId());
        Message myMessage = Message.obtain(getCurrentConversation().getTargetId(),
                getCurrentConversation().getConversationType(), cardMessage);
        // Null callbacks mean the send result, success or failure, is never reported back to this
        // plugin.
        RongIM.getInstance().getRongIMClient().sendMessage(myMessage, null, null, (RongIMClient.SendMessageCallback) null);
    }


}
