/*
 * Displays the page whose URL arrives in the WebUrl intent extra in a full-screen WebView with no
 * title bar. JavaScript is on and cross access from file URLs is off. Back closes the activity
 * instead of going back through page history.
 */
package com.pelnoria.union.android.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
    private String  url ;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("WebUrl");
        Window window = getWindow();
        // requestWindowFeature has to run before content is set, which is why setContentView comes
        // last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.loadUrl(url);
        setContentView(webView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        // Other keys are reported as unhandled without calling the superclass.
        return false;
    }


}
