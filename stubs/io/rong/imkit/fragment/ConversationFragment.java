/* Stand-in for the Rong IM SDK (small in-process replacement): the chat screen of one conversation, built in code: its
   messages as "name: text" rows, a text box with a send button, and a "+" button opening the panel of the extension
   providers registered for the conversation type. Views are tagged rong_messages, rong_input, rong_send, rong_plus
   and rong_plugins. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    private static ConversationFragment sOpen;
    private Conversation mConversation;
    private ScrollView mScroll;
    private LinearLayout mMessages;
    private LinearLayout mPlugins;
    private EditText mInput;
    private InputProvider.ExtendProvider mPendingProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mScroll = new ScrollView(context);
        mMessages = new LinearLayout(context);
        mMessages.setOrientation(LinearLayout.VERTICAL);
        mMessages.setTag("rong_messages");
        mScroll.addView(mMessages);
        root.addView(mScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setTag("rong_plus");
        plus.setOnClickListener(v -> togglePlugins());
        mInput = new EditText(context);
        mInput.setTag("rong_input");
        Button send = new Button(context);
        send.setText("发送");
        send.setTag("rong_send");
        send.setOnClickListener(v -> sendText());
        bar.addView(plus);
        bar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        root.addView(bar);

        mPlugins = new LinearLayout(context);
        mPlugins.setTag("rong_plugins");
        mPlugins.setVisibility(View.GONE);
        root.addView(mPlugins);
        sOpen = this;
        refresh();
        return root;
    }

    /** Shows the conversation rong://<package>/conversation/<type>?targetId=..., creating it if new, and marks it read. */
    public void setUri(Uri uri) {
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        mConversation = RongIM.getInstance().getRongIMClient().obtainConversation(type, uri.getQueryParameter("targetId"));
        mConversation.setUnreadMessageCount(0);
        refresh();
    }

    /** Called by the client after each change to redraw the chat on screen. */
    public static void refreshOpen() {
        if (sOpen != null) {
            sOpen.refresh();
        }
    }

    /** A new process (RongIM.init) has no chat on screen. */
    public static void clearOpen() {
        sOpen = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        sOpen = this;
        refresh();
    }

    @Override
    public void onDestroyView() {
        if (sOpen == this) {
            sOpen = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPendingProvider != null) {
            mPendingProvider.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each change rebuilds every row as plain text. It has none of the bubbles, avatars or
     * per-type views that the Rong kit's message list shows.
     */
    private void refresh() {
        if (mConversation == null || mMessages == null) {
            return;
        }
        if (isResumed()) {
            mConversation.setUnreadMessageCount(0);
        }
        mMessages.removeAllViews();
        for (Message message : RongIM.getInstance().getRongIMClient().getMessages(mConversation)) {
            TextView row = new TextView(mMessages.getContext());
            row.setText(nameOf(message.getSenderUserId()) + ": " + preview(message));
            mMessages.addView(row);
        }
        mScroll.post(() -> mScroll.fullScroll(View.FOCUS_DOWN));
    }

    private static String nameOf(String userId) {
        RongIM.UserInfoProvider provider = RongIM.getUserInfoProvider();
        UserInfo info = provider == null ? null : provider.getUserInfo(userId);
        return info == null || info.getName() == null ? userId : info.getName();
    }

    /**
     * Previews come from this fixed table of object names rather than from per-type message
     * providers as in the Rong kit. A registered type other than these four therefore shows the
     * unknown-type placeholder.
     */
    private static String preview(Message message) {
        switch (message.getObjectName()) {
            case "RC:TxtMsg":
                return ((TextMessage) message.getContent()).getContent();
            case "RC:LBSMsg":
                return "[位置] " + ((LocationMessage) message.getContent()).getPoi();
            case "RC:ImgMsg":
                return "[图片]";
            case "PCW:SmartVcCardMsg":
                return "[名片]";
            default:
                return "[未知消息类型]";
        }
    }

    private void sendText() {
        String text = mInput.getText().toString();
        if (mConversation == null || text.trim().length() == 0) {
            return;
        }
        RongIM.getInstance().getRongIMClient().sendMessage(Message.obtain(mConversation.getTargetId(),
                mConversation.getConversationType(), TextMessage.obtain(text)), null, null, null);
        mInput.setText("");
    }

    private void togglePlugins() {
        if (mPlugins.getVisibility() == View.VISIBLE || mConversation == null) {
            mPlugins.setVisibility(View.GONE);
            return;
        }
        mPlugins.removeAllViews();
        Context context = mPlugins.getContext();
        for (final InputProvider.ExtendProvider provider : RongIM.getInputExtensionProviders(mConversation.getConversationType())) {
            TextView item = new TextView(context);
            item.setText(provider.obtainPluginTitle(context));
            item.setCompoundDrawablesWithIntrinsicBounds(null, provider.obtainPluginDrawable(context), null, null);
            item.setPadding(16, 16, 16, 16);
            item.setOnClickListener(v -> {
                mPlugins.setVisibility(View.GONE);
                mPendingProvider = provider;
                provider.bind(this, mConversation);
                provider.onPluginClick(v);
            });
            mPlugins.addView(item);
        }
        mPlugins.setVisibility(View.VISIBLE);
    }
}
