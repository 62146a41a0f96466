package com.pelnoria.union.android.network;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What NetworkManager.execute reports to: a failure on the main thread, or the raw response on the
 * client's thread.
 */
public interface ICallback {

    void onFailure(Exception e);

    void onNativeResponse(Call call, Response response, boolean isCallbackMainThread) throws Exception;
}
