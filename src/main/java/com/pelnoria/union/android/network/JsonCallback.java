/*
 * Reads the response body to the end and always returns null, ignoring the main-thread flag;
 * onSuccess is an empty default subclasses may override.
 */
package com.pelnoria.union.android.network;

import okhttp3.Response;

import java.io.IOException;

public abstract class JsonCallback<T> extends AbstractCallback<T> {
    @Override
    protected T parser(Response response, boolean isCallbackMainThread) throws IOException {
        response.body().string();
        return null;
    }

    public void onSuccess(T t) {}
}
