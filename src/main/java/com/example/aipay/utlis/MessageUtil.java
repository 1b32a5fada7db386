/*
 * Two shortcuts that send a Message to a Handler, with or without obj. Message.obtain takes a
 * message from the pool and sets the handler as its target.
 */
package com.example.aipay.utlis;

import android.os.Handler;
import android.os.Message;

public class MessageUtil {
    public static void sendMessage(int what, Handler handler) {
        handler.sendMessage(Message.obtain(handler, what));
    }

    public static void sendMessage(int what, Handler handler, Object obj) {
        handler.sendMessage(Message.obtain(handler, what, obj));
    }
}
