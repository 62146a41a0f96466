/*
 * Builds one GET or POST request from a URL, headers and parameters, then sends it asynchronously
 * on a single OkHttpClient shared by every instance, with 20-second read and write timeouts. Fill
 * headers and params first, because buildRequest reads them only when execute is called. Failures
 * are always posted to the main thread. A response is handed to the callback on OkHttp's worker
 * thread, along with the isCallbackToMainUIThread flag, which leaves the callback to choose where
 * its result is delivered.
 */
package com.pelnoria.union.android.network;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NetworkManager {

    /**
     * Bound to the main looper, so anything posted here runs on the Android UI thread.
     */
    static final Handler MAIN_UI_THREAD = new Handler(Looper.getMainLooper());
    private static OkHttpClient sOKHttpClient;

    private Map<String, String> mParams = new HashMap<String, String>();
    private String url;
    private NetworkMode requestMethod;
    private Map<String, String> mHeaders = new HashMap<String, String>();
    private boolean isCallbackToMainUIThread = true;

    static {
        sOKHttpClient = new OkHttpClient()
                .newBuilder()
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public NetworkManager(String url) {
        this.url = url;
        this.requestMethod = NetworkMode.GET;
    }

    public NetworkManager(String url, NetworkMode requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    public void addHeaders(String key, String value) {
        mHeaders.put(key, value);
    }

    public void addHeaders(Map<String, String> map) {
        // Replaces the whole header map with the caller's map rather than merging, so earlier
        // addHeaders calls are lost and later single-key calls write into the caller's map.
        mHeaders = map;
    }

    public void addParams(String key, String value) {
        mParams.put(key, value);
    }

    public void addParams(Map<String, String> map) {
        // Same replace-not-merge behaviour as the map overload of addHeaders.
        mParams = map;
    }

    /**
     * Builds a query string whose values are URL-encoded as UTF-8 and whose keys are appended as
     * given; {a="x y", b="1"} gives "?a=x+y&b=1" in the map's iteration order, and an empty map
     * gives just "?". A null value makes encode throw, and the exception is caught so the value is
     * appended as null.
     */
    private static String appendHttpParams(Map<String, String> params) {
        Iterator<String> keys = params.keySet().iterator();
        Iterator<String> values = params.values().iterator();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("?");
        for (int i = 0; i < params.size(); ++i) {
            String value = null;
            try {
                value = URLEncoder.encode(values.next(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            stringBuffer.append(keys.next() + "=" + value);
            // Skips the separator after the last pair so the string doesn't end in '&'.
            if (i == params.size() - 1) {
                continue;
            }
            stringBuffer.append("&");
        }
        return stringBuffer.toString();
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            // header() replaces any earlier value for the same name, so each key is sent once.
            builder.header(header.getKey(), header.getValue());
        }
        if (this.requestMethod.equals(NetworkMode.GET)) {
            // GET sends parameters only in the URL, never in a body.
            builder.url(this.url + appendHttpParams(this.mParams));
        } else if (this.requestMethod.equals(NetworkMode.POST)) {
            builder.url(this.url);
            FormBody.Builder formBody = new FormBody.Builder();
            for (Map.Entry<String, String> field : mParams.entrySet()) {
                // POST sends parameters as a form body, and a null value is sent as an empty
                // field.
                formBody.add(field.getKey(), field.getValue() == null ? "" : field.getValue());
            }
            builder.post(formBody.build());
        }
        return builder.build();
    }

    public void execute(ICallback callback) {
        Request request = this.buildRequest();
        sOKHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback != null) {
                    MAIN_UI_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            // Failure is always delivered on the main thread, whatever
                            // isCallbackToMainUIThread says.
                            callback.onFailure(e);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    try {
                        // ICallback 非主线程回调
                        callback.onNativeResponse(call, response, NetworkManager.this.isCallbackToMainUIThread);
                    } catch (Exception e) {
                        // An exception from the callback is printed and not rethrown, so it never
                        // reaches OkHttp's dispatcher.
                        e.printStackTrace();
                    }
                } else {
                    // With no callback nobody reads the body, so the response is closed here to
                    // free its connection.
                    response.close();
                }
            }
        });
    }

    /**
     * Only affects how the callback delivers a successful response; failures go to the main thread
     * either way.
     */
    public void setCallbackToMainUIThread(boolean isCallbackToMainUIThread) {
        this.isCallbackToMainUIThread = isCallbackToMainUIThread;
    }

    public enum NetworkMode {
        GET, POST
    }
}
