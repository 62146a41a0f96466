/*
 * Stand-in for the Xiaomi game SDK (a sign-in and billing service that no public registry serves):
 * just the members that plugin/xiaomi calls, so that the channel package builds and runs here.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
