/*
 * Adapts the union IUser contract to Xiaomi, and each overridden call delegates to the shared
 * XiaomiSDK instance with the Activity given at construction. Construction immediately runs
 * XiaomiSDK.initSDK, so the singleton holds that Activity before any login or role report. The
 * extra features (more games, phone binding, extension) are stubs returning fixed values.
 */
package com.pelnoria.union.android.plugin.xiaomi;

import android.app.Activity;

import com.pelnoria.union.android.entity.RoleInfo;
import com.pelnoria.union.android.entity.UserInfo;
import com.pelnoria.union.android.plugin.IUser;

public class XiaomiUser implements IUser {
    private Activity context;

    public XiaomiUser(Activity context) {
        this.context = context;
        // Running initSDK here stores the Activity that sendRoleInfo later uses and fires the
        // union init callback as soon as the object is built.
        this.initSDK();
    }


    public void initSDK() {
        XiaomiSDK.getInstance().initSDK(context);
    }

    @Override
    public void login() {
        XiaomiSDK.getInstance().login(context);

    }

    @Override
    public void logout() {
        XiaomiSDK.getInstance().logout(context);

    }

    @Override
    public void accountCenter() {
        XiaomiSDK.getInstance().accountCenter(context);
    }

    @Override
    public void exitGame() {
        XiaomiSDK.getInstance().exitGame(context);
    }

    @Override
    public boolean isUnionExitGame() {
        return XiaomiSDK.getInstance().isUnionExitGame();
    }

    @Override
    public void showWindowManager(boolean show) {
        XiaomiSDK.getInstance().showWindowManager(context, show);
    }

    @Override
    public void sendRoleInfo(RoleInfo roleInfo, UserInfo userInfo) {
        XiaomiSDK.getInstance().sendRoleInfo(roleInfo, userInfo);
    }

    @Override
    public void MoreGames() {

    }

    @Override
    public boolean IsShowMoreGames() {
        return false;
    }

    @Override
    public int IsMusic() {
        return 2;
    }

    @Override
    public void BindPhone() {

    }

    @Override
    public String Extension() {
        return null;
    }
}
