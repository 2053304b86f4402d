// Stand-in for the DCloud H5+ runtime's MessageHandler: runs a piece of work on the main
// thread's looper, after the current message.
package io.dcloud.common.adapter.util;

import android.os.Handler;
import android.os.Looper;

public class MessageHandler {

    public interface IMessages {
        void execute(Object msg);
    }

    private static Handler handler;

    public static void sendMessage(final IMessages messages, final Object msg) {
        synchronized (MessageHandler.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(() -> messages.execute(msg));
    }
}
