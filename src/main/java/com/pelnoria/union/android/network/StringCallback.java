/*
 * Reads the whole response body as text, passes it to onSuccess through post along with the
 * main-thread flag, and also returns it.
 */
package com.pelnoria.union.android.network;

import okhttp3.Response;

import java.io.IOException;

public abstract class StringCallback extends AbstractCallback<String> {
    @Override
    protected String parser(final Response response, boolean isCallbackMainThread) throws IOException {
        String result = response.body().string();
        post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        }, isCallbackMainThread);
        return result;
    }

    protected abstract void onSuccess(String result);
}
