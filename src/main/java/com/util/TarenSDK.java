/*
 * Static entry points that forward game requests to the TowerUnionSDK singleton, logging each call
 * under one tag first. These cover login, logout, exit, payment, role reports, events, the privacy
 * window and the phone-binding check. Payment and role calls copy their string arguments into
 * ProductInfo and RoleInfo objects before handing them over. Every method but TAREN_SDK_EVENT runs
 * checkActivity first.
 */
package com.util;

import android.app.Activity;
import android.util.Log;

import com.pelnoria.union.android.TowerUnionSDK;
import com.pelnoria.union.android.entity.ProductInfo;
import com.pelnoria.union.android.entity.RoleInfo;
import com.unity3d.player.UnityPlayer;

public class TarenSDK {
    /**
     * Captured once, when the class is initialized, so later changes to
     * UnityPlayer.currentActivity are not seen; only TAREN_SDK_MARKPOINT passes it on.
     */
    static Activity mActivity = UnityPlayer.currentActivity;
    final static String TAG_TAREN_SDK = "Crazymonkey_TarenSDK";
    public static void TAREN_SDK_EXIT() {
        Log.i(TAG_TAREN_SDK, "taren_exit");
        checkActivity();
        // The union SDK decides whether it handles the exit; otherwise the process is ended
        // directly with status 0.
        if (TowerUnionSDK.getInstance().isUnionExitGame()) {
            TowerUnionSDK.getInstance().exitGame();
        } else {
            System.exit(0);
        }
    }

    public static void TAREN_SDK_LOGIN() {
        Log.i(TAG_TAREN_SDK, "taren_login");
        checkActivity();
        TowerUnionSDK.getInstance().login();
    }

    public static void TAREN_SDK_LOGOUT() {
        Log.i(TAG_TAREN_SDK, "taren_logout");
        checkActivity();
        TowerUnionSDK.getInstance().logout();
    }

    public static void TAREN_SDK_MARKPOINT(String msg) {
        Log.i(TAG_TAREN_SDK, "taren_markpint" + msg);
        checkActivity();
        // The point name is "launch-" followed by msg, so a msg of "1" sends "launch-1".
        TowerUnionSDK.getInstance().sendDevicePointCp(mActivity, "launch" + '-' + msg);
    }

    public static void TAREN_SDK_PAY(String productId, String productName, String productDesc, String price, String coinNum,
                                     String buyNum,
                                     String currency,
                                     String rate,
                                     String extension) {
        Log.i(TAG_TAREN_SDK, "taren_pay");
        checkActivity();
        ProductInfo product = new ProductInfo();
        product.setProductId(productId);
        product.setProductName(productName);
        product.setProductDesc(productDesc);
        product.setPrice(price);
        product.setCoinNum(coinNum);
        product.setBuyNum(buyNum);
        product.setCurrency(currency);
        product.setRate(rate);
        product.setExtension(extension);
        // Each argument is stored as given, including numeric values such as price and buyNum,
        // which stay strings.
        TowerUnionSDK.getInstance().pay(product);

    }

    public static void TAREN_SDK_CUSTOMEVENT(String msg) {
        Log.i(TAG_TAREN_SDK, "taren_customevent" + msg);
        checkActivity();
        // Custom events always go out with a fixed level of 3; TAREN_SDK_EVENT lets the caller
        // pick the level.
        TowerUnionSDK.getInstance().onEvent(3, msg);
    }

    public static void TAREN_SDK_PHONE_BIND() {
        Log.i(TAG_TAREN_SDK, "taren_bind");
        checkActivity();
        TowerUnionSDK.getInstance().getCellphoneNumberBindingStatus();
    }

    public static void TAREN_SDK_SHOWPRIVACY(int num) {
        Log.i(TAG_TAREN_SDK, "taren_privacy");
        checkActivity();
        TowerUnionSDK.getInstance().openFullScreenWindow(num);
    }

    public static void TAREN_SDK_UPDATE_ROLE(String sendType,
                                             String roleId,
                                             String roleName,
                                             String roleLevel,
                                             String vipLevel,
                                             String roleGuildModule,
                                             String roleGuildName,
                                             String clientName,
                                             String extension) {
        Log.i(TAG_TAREN_SDK, "taren_update_role");
        checkActivity();
        RoleInfo role = new RoleInfo();
        role.setSendtype(sendType);
        role.setRoleId(roleId);//角色 Id
        role.setRoleName(roleName);  //角色名称
        role.setRoleLevel(roleLevel);//角色等级
        role.setVipLevel(vipLevel);
        // The roleGuildModule argument is stored in the client id field, while clientName goes to
        // the client name.
        role.setClientId(roleGuildModule);
        role.setLaborunion(roleGuildName);//公会名
        role.setClientName(clientName);
        role.setExtension(extension);//其他需要透传的参数
        TowerUnionSDK.getInstance().sendRoleInfo(role);
    }


    private static void checkActivity() {
        // Runs only when Java assertions are enabled, which is not the default on the Android
        // runtime; when enabled, a null activity throws an AssertionError.
        assert mActivity != null : "在TarenSDK类中, mActivity为null.";
    }

    public static void TAREN_SDK_EVENT(int level, String msg) {
        Log.i(TAG_TAREN_SDK, "taren_event" + msg);
        // Unlike the other entry points, this one skips checkActivity and passes the caller's
        // level straight through.
        TowerUnionSDK.getInstance().onEvent(level, msg);
    }
}
