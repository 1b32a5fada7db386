package com.example.aipay.service.wezpush;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Push socket listener: every text message goes to the callback, on the socket's thread.
 */
public class WezPushListener extends WebSocketListener {
    private CallBack callBack;

    public interface CallBack {
        void netCallBack(String json);
    }

    public WezPushListener(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        callBack.netCallBack(text);
    }
}
