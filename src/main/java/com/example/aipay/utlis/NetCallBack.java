package com.example.aipay.utlis;

import okhttp3.Response;

/**
 * Called on OkHttp's thread. onSucceed gets the unread response; whatever it throws goes to onFailure.
 */
public interface NetCallBack {
    void onSucceed(Response response) throws Exception;

    void onFailure(String message);
}
