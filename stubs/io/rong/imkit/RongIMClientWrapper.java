/* Stand-in for the Rong IM SDK (small in-process replacement): the in-memory IM client. It keeps the conversations and
   their messages; receiveMessage and notifyConnectionStatus are the ways in for what a server would deliver. */
package io.rong.imkit;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIMClientWrapper {
    static final String TOKEN_PREFIX = "tk_";
    private final Map<String, Conversation> mConversations = new LinkedHashMap<String, Conversation>();
    private final Map<Conversation, List<Message>> mMessages = new HashMap<Conversation, List<Message>>();
    private boolean mConnected;
    private String mCurrentUserId = "";
    private int mMessageCount;
    private RongIMClient.OnReceiveMessageListener mReceiveListener;
    private RongIMClient.ConnectionStatusListener mStatusListener;

    RongIMClientWrapper() {
    }

    /** Whose token it is: the backend issues "tk_" + the user's chat id (the UserId without dashes). */
    String connect(String token) {
        mConnected = true;
        mCurrentUserId = token.substring(TOKEN_PREFIX.length());
        return mCurrentUserId;
    }

    void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        mReceiveListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIM.getInstance().getRongIMClient().mStatusListener = listener;
    }

    /** Tells the listener on the calling thread; the real client calls from its own thread, so call it off the main one. */
    public static void notifyConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        RongIMClient.ConnectionStatusListener listener = RongIM.getInstance().getRongIMClient().mStatusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    /** The same objects each time, pinned first, then the newest; empty before connect. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<Conversation>();
        if (!mConnected) {
            return list;
        }
        list.addAll(mConversations.values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return a.getReceivedTime() == b.getReceivedTime() ? 0 : a.getReceivedTime() > b.getReceivedTime() ? -1 : 1;
            }
        });
        return list;
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return mConversations.get(key(type, targetId));
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    /** The conversation, made empty if there was none. */
    public Conversation obtainConversation(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            mConversations.put(key(type, targetId), conversation);
            mMessages.put(conversation, new ArrayList<Message>());
        }
        return conversation;
    }

    /** Oldest first. */
    public List<Message> getMessages(Conversation conversation) {
        return mMessages.get(conversation);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation != null) {
            mMessages.get(conversation).clear();
            conversation.setLatestMessage(null);
            conversation.setObjectName("");
            ConversationFragment.refreshOpen();
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            Conversation.ConversationNotificationStatus status,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        obtainConversation(type, targetId).setNotificationStatus(status);
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop) {
        obtainConversation(type, targetId).setTop(isTop);
    }

    /** Sent as the current user; pushContent and pushData have no use in process. A type never registered is not sent. */
    public void sendMessage(Message message, String pushContent, String pushData, RongIMClient.SendMessageCallback callback) {
        if (!RongIM.isRegistered(message.getContent().getClass())) {
            Log.w("RongIM", "message type not registered: " + message.getObjectName());
            return;
        }
        message.setSenderUserId(mCurrentUserId);
        int id = append(message);
        if (callback != null) {
            callback.onSuccess(id);
        }
        ConversationFragment.refreshOpen();
    }

    /** An incoming message: the sender defaults to the target id; counts as unread unless its chat is on screen. */
    public void receiveMessage(Message message) {
        if (message.getSenderUserId() == null) {
            message.setSenderUserId(message.getTargetId());
        }
        append(message);
        Conversation conversation = getConversation(message.getConversationType(), message.getTargetId());
        conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        ConversationFragment.refreshOpen();
        if (mReceiveListener != null) {
            mReceiveListener.onReceived(message, 0);
        }
    }

    private int append(Message message) {
        Conversation conversation = obtainConversation(message.getConversationType(), message.getTargetId());
        mMessages.get(conversation).add(message);
        conversation.setLatestMessage(message.getContent());
        conversation.setObjectName(message.getObjectName());
        conversation.setReceivedTime(System.currentTimeMillis());
        return ++mMessageCount;
    }
}
