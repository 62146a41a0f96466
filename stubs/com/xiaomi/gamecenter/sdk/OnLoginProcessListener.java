/*
 * Stand-in for the Xiaomi game SDK (a sign-in and billing service that no public registry serves):
 * just the members that plugin/xiaomi calls, so that the channel package builds and runs here.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo miAccountInfo);
}
