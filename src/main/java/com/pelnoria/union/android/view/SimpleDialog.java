package com.pelnoria.union.android.view;

import android.app.AlertDialog;
import android.content.Context;

public class SimpleDialog {

    /**
     * A message with an OK button that closes it.
     */
    public static void showMessage(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
