/*
 * Stand-in for the Xiaomi game SDK (a sign-in and billing service that no public registry serves):
 * just the members that plugin/xiaomi calls, so that the channel package builds and runs here.
 */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> list, int code);

    void onMiSplashEnd();
}
