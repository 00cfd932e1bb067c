/* Stand-in for the Rong IM SDK (small in-process replacement): plugins of the chat screen's "+" panel. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

public abstract class InputProvider {

    public static abstract class ExtendProvider {
        private final RongContext mContext;
        private Fragment mFragment;
        private Conversation mCurrentConversation;

        public ExtendProvider(RongContext context) {
            mContext = context;
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);

        public RongContext getContext() {
            return mContext;
        }

        public Conversation getCurrentConversation() {
            return mCurrentConversation;
        }

        /** Called by the chat screen before onPluginClick. */
        public void bind(Fragment fragment, Conversation conversation) {
            mFragment = fragment;
            mCurrentConversation = conversation;
        }

        /** Starts an activity from the chat screen; its result comes back to onActivityResult. */
        public void startActivityForResult(Intent intent, int requestCode) {
            mFragment.startActivityForResult(intent, requestCode);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
