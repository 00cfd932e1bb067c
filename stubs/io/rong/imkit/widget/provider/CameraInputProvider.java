/* Stand-in for the Rong IM SDK (small in-process replacement): the camera plugin. It asks the camera app for a photo,
   saves the returned picture under the cache folder and sends it as an image message to the open conversation. */
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public abstract class CameraInputProvider extends InputProvider.ExtendProvider {
    private static final int REQUEST_CAMERA = 21;

    public CameraInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public void onPluginClick(View view) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK || photo == null) {
            return;
        }
        File file = new File(getContext().getCacheDir(), "rong_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            return;
        }
        Conversation conversation = getCurrentConversation();
        RongIM.getInstance().getRongIMClient().sendMessage(Message.obtain(conversation.getTargetId(),
                conversation.getConversationType(), ImageMessage.obtain(Uri.fromFile(file))), null, null, null);
    }
}
