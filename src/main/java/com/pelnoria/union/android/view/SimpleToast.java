/*
 * Shows toast messages from any thread by posting the work to the main looper. It keeps one shared
 * Toast, so a new message replaces the text and duration of the last one instead of queueing
 * another. The two-argument overload defaults to a long duration.
 */
package com.pelnoria.union.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class SimpleToast {
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    private static Object lock  = new Object();

    public static void showMessage( final Context context,final String msg) {
        showMessage(context,msg, Toast.LENGTH_LONG);
    }


    public static void showMessage(final  Context context,final String msg,final int len) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (lock) {
                    // Only the first call's context builds the shared Toast; later calls reuse it
                    // and their context is ignored.
                    if (toast == null) {
                        toast = Toast.makeText(context, msg, len);
                    } else {
                      toast.setText(msg);
                      toast.setDuration(len);
                    }
                    toast.show();
                }
            }
        });
    }
}
