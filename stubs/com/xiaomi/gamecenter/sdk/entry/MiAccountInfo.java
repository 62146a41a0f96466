/*
 * Stand-in for the Xiaomi game SDK (a sign-in and billing service that no public registry serves):
 * just the members that plugin/xiaomi calls, so that the channel package builds and runs here.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final String uid;
    private final String sessionId;

    public MiAccountInfo(String uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
