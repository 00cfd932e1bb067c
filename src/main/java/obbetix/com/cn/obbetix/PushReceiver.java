/*
 * Acts only when a JPush notification is opened. If MainActivity.isRunning is set, it parses the
 * push's extra JSON and broadcasts the message type. Otherwise it starts MainActivity in a new
 * task and carries over every push extra.
 */
package obbetix.com.cn.obbetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import cn.jpush.android.api.JPushInterface;

import obbetix.model.PushMsgType;

/**
 * 通知栏推送点击：MainActivity 在前台时发 "msg_click"（消息类型 m_t），否则带着推送的 extras 打开 MainActivity。
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other JPush actions that reach this receiver are ignored.
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        if (MainActivity.isRunning) {
            // Gson returns null for null input, so a push with no extra JSON sends no broadcast.
            PushMsgType msgType = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), PushMsgType.class);
            if (msgType != null) {
                // setPackage limits delivery to receivers inside this app.
                context.sendBroadcast(new Intent("msg_click").setPackage(context.getPackageName()).putExtra("type", msgType.getM_t()));
            }
        } else {
            Intent main = new Intent(context, MainActivity.class);
            main.putExtras(intent.getExtras());
            // NEW_TASK is required because a receiver's Context is not an Activity.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(main);
        }
    }
}
