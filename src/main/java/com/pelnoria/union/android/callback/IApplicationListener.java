package com.pelnoria.union.android.callback;

import android.content.Context;
import android.content.res.Configuration;

/**
 * An application proxy that TowerUnionApplication creates from meta-data and calls at each step
 * of the application's life.
 */
public interface IApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);
}
