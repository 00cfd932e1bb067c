/*
 * Adds a "图片" entry to the chat extension panel. A tap opens the photo picker, and the chosen
 * paths come back through onActivityResult, matched by REQUESTCODE_PICK. Each path is wrapped as
 * an ImageMessage and sent to the conversation that is current when the result arrives.
 */
package obbetix.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import me.iwf.photopicker.utils.PhotoPickerIntent;

import obbetix.com.cn.obbetix.R;

/**
 * Chat extension-panel plugin that picks one photo from the album and sends it as an ImageMessage
 * into the open conversation.
 */
public class MyImageInputProvider extends InputProvider.ExtendProvider {
    /**
     * Lets onActivityResult recognise this plugin's picker result, so it must differ from other
     * request codes handled by the same host.
     */
    private static final int REQUESTCODE_PICK = 31;

    public MyImageInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_chat_picture);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "图片";
    }

    @Override
    public void onPluginClick(View view) {
        PhotoPickerIntent intent = new PhotoPickerIntent(getContext());
        // One photo per send; the camera has its own plugin.
        intent.setPhotoCount(1);
        intent.setShowCamera(false);
        // The provider's own startActivityForResult is used so that the result is routed back to
        // this provider's onActivityResult.
        startActivityForResult(intent, REQUESTCODE_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, other request codes and results with no data are ignored.
        if (requestCode != REQUESTCODE_PICK || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The picker library returns the chosen file paths under "SELECTED_PHOTOS". A null list
        // sends nothing.
        ArrayList<String> pathList = data.getStringArrayListExtra("SELECTED_PHOTOS");
        if (pathList == null) {
            return;
        }
        // The loop handles any number of paths and sends one message per path, even though the
        // picker is limited to one photo.
        for (String path : pathList) {
            ImageMessage imageMessage = ImageMessage.obtain(Uri.fromFile(new File(path)));
            // The conversation is read when the result arrives, not when the plugin is tapped.
            Message myMessage = Message.obtain(getCurrentConversation().getTargetId(),
                    getCurrentConversation().getConversationType(), imageMessage);
            // The null arguments send no push text and no extra data. The cast picks the overload
            // that takes a SendMessageCallback, and the null callback means the send result is not
            // observed.
            RongIM.getInstance().getRongIMClient().sendMessage(myMessage, null, null, (RongIMClient.SendMessageCallback) null);
        }
    }
}
