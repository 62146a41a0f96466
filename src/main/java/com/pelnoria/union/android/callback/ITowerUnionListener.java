package com.pelnoria.union.android.callback;

import com.pelnoria.union.android.entity.UserInfo;

/**
 * Implemented by the game and set with TowerUnionSDK.setSDKListener: every result of the SDK
 * reaches the game here, with the codes that TowerUnionSDK documents.
 */
public interface ITowerUnionListener {

    void TowerUnionInitCallback(int code, String result);

    void TowerUnionLoginCallback(int code, String result, UserInfo userInfo);

    void TowerUnionLogoutCallback(int code, String result);

    void TowerUnionPayCallback(int code, String result);

    void TowerUnionBindPhoneCallback(int code, String result);

    void TowerUnionExitGameCallback(int code, String result);
}
