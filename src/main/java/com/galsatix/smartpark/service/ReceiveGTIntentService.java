package com.galsatix.smartpark.service;

import android.content.Context;
import android.os.Message;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.base.GlobalApplication;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 个推消息接收服务：cid 和透传消息交给 GlobalApplication 的 handler 处理
 * (what 1 = cid, what 0 = 透传消息 JSON {msgCode, msgId})。
 */
public class ReceiveGTIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // GlobalApplication.reloadPreferences reads the cid back from PUSH_CLIENTID_FLAG, so it
        // is kept there too.
        PreferencesUtils.putAppString(context, "PUSH_CLIENTID_FLAG", clientid);
        // The value 1 tells the handler this is a client id, not a message.
        sendMessage(clientid, 1);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // A null payload is dropped without sending anything. Bytes are decoded with the
            // platform default charset, which is UTF-8 on Android.
            sendMessage(new String(payload), 0);
        }
    }

    private void sendMessage(String data, int what) {
        // Taken from the shared message pool rather than newly allocated.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
        GlobalApplication.sendMessage(msg);
    }
}
