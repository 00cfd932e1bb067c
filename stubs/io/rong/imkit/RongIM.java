/* Stand-in for the Rong IM SDK (small in-process replacement): the kit's entry point. Conversations and messages live
   in one in-memory client (getRongIMClient()); connect accepts any non-empty token; start*Chat opens the app's
   conversation screen through rong://<package>/conversation/<type>?targetId=&title= (the manifest declares it). */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

public class RongIM {
    private static final RongIM sInstance = new RongIM();
    private static RongIMClientWrapper sClient = new RongIMClientWrapper();
    private static UserInfoProvider sUserInfoProvider;
    private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> sExtendProviders =
            new EnumMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>(Conversation.ConversationType.class);
    private static final Set<Class<? extends MessageContent>> sMessageTypes = new HashSet<Class<? extends MessageContent>>(
            Arrays.asList(TextMessage.class, ImageMessage.class, LocationMessage.class));

    private RongIM() {
    }

    /** Usable without init or connect. */
    public static RongIM getInstance() {
        return sInstance;
    }

    /** Makes the RongContext and starts from an empty store, as a new process would. */
    public static void init(Context context) {
        RongContext.init(context);
        sClient = new RongIMClientWrapper();
        sUserInfoProvider = null;
        sExtendProviders.clear();
        sMessageTypes.clear();
        sMessageTypes.addAll(Arrays.asList(TextMessage.class, ImageMessage.class, LocationMessage.class));
        ConversationFragment.clearOpen();
    }

    /**
     * Answers on the main looper: a token the backend did not issue gets onTokenIncorrect, the others
     * onSuccess with the chat id of the token's user.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.startsWith(RongIMClientWrapper.TOKEN_PREFIX)) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(sClient.connect(token));
                }
            }
        });
    }

    /** The provider is asked for each name the chat screen shows, so there is nothing to cache. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return sUserInfoProvider;
    }

    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        sExtendProviders.put(type, providers);
    }

    public static InputProvider.ExtendProvider[] getInputExtensionProviders(Conversation.ConversationType type) {
        InputProvider.ExtendProvider[] providers = sExtendProviders.get(type);
        return providers == null ? new InputProvider.ExtendProvider[0] : providers;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sClient.setOnReceiveMessageListener(listener);
    }

    /** Contents stay objects in memory, so a type only has to name its object name. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        if (type.getAnnotation(MessageTag.class) == null) {
            throw new IllegalArgumentException(type + " has no @MessageTag");
        }
        sMessageTypes.add(type);
    }

    /** The kit's own types (text, image, location) and those registered; the client drops others. */
    static boolean isRegistered(Class<? extends MessageContent> type) {
        return sMessageTypes.contains(type);
    }

    public RongIMClientWrapper getRongIMClient() {
        return sClient;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
    }

    public void startCustomerServiceChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, targetId, title);
    }

    private static void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(LocationMessage message);
        }
    }
}
