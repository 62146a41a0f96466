package com.pelnoria.union.android.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Hands a 2xx response to parser; any other status is reported to onFailure, on the main thread
 * or inline as the flag asks.
 */
public abstract class AbstractCallback<T> implements ICallback {

    @Override
    public void onNativeResponse(Call call, Response response, boolean isCallbackMainThread) throws Exception {
        if (!response.isSuccessful()) {
            final IOException error = new IOException("HTTP " + response.code() + " " + call.request().url());
            response.close();
            post(new Runnable() {
                @Override
                public void run() {
                    onFailure(error);
                }
            }, isCallbackMainThread);
            return;
        }
        parser(response, isCallbackMainThread);
    }

    protected abstract T parser(Response response, boolean isCallbackMainThread) throws IOException;

    protected void post(Runnable runnable, boolean isCallbackMainThread) {
        if (isCallbackMainThread) {
            NetworkManager.MAIN_UI_THREAD.post(runnable);
        } else {
            runnable.run();
        }
    }
}
