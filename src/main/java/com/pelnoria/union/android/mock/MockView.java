/*
 * Builds plain dialogs that mimic a channel's init, login, payment, exit and role-info screens,
 * and reports each choice to TowerUnionSDK through its callback methods with fixed result codes.
 * Each Show method builds its view tree in code, opens a new AlertDialog and wires button
 * listeners that close it and report. Quick login is the only networked path: TongSDK.autoRegist,
 * then a POST to the configured base URL, then a UserInfo built from the reply. Payment passes the
 * product to TongSDK.directPay instead of reporting a result itself. Apart from the singleton, no
 * state is kept between calls.
 */
package com.pelnoria.union.android.mock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnoria.union.android.TowerUnionConfig;
import com.pelnoria.union.android.TowerUnionSDK;
import com.pelnoria.union.android.callback.ActivityCallbackAdapter;
import com.pelnoria.union.android.entity.ProductInfo;
import com.pelnoria.union.android.entity.RoleInfo;
import com.pelnoria.union.android.entity.UserInfo;
import com.pelnoria.union.android.network.NetworkManager;
import com.pelnoria.union.android.network.StringCallback;
import com.pelnoria.union.android.util.JJJson;
import com.pelnoria.union.android.util.SDKTools;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class MockView {

    /**
     * Created by getInstance on the first call and kept afterwards; the class holds no other
     * mutable state.
     */
    private static MockView instance;
    /**
     * Tag used by this class's Log calls.
     */
    private final String TAG = "MockView";

    /**
     * Returns the one shared instance, creating it only when the field is still null.
     */
    public static MockView getInstance() {
        if (instance == null) {
            instance = new MockView();
        }
        return instance;
    }

    /**
     * Opens a non-cancelable exit dialog, so back presses and outside taps do nothing and only the
     * two buttons close it. "Exit game" reports code 14 and "continue game" reports code 15, each
     * after the dialog is dismissed.
     */
    public void ShowExitgameView(final Activity activity) {

        // A white vertical column, centred horizontally, holding the title, the button row and the
        // note.
        LinearLayout llRoot = new LinearLayout(activity);
        llRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llRoot.setOrientation(LinearLayout.VERTICAL);
        llRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        llRoot.setBackgroundColor(0xffffffff);
        TextView titleText = new TextView(activity);
        titleText.setText("模拟渠道退出页面");
        // The title is half the display width; for example, a 1080-pixel-wide display gives a
        // 540-pixel title.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth() / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 20, 0, 20);
        titleText.setLayoutParams(titleParams);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setTextSize(18);

        // The buttons sit side by side, centred in a full-width horizontal row.
        LinearLayout buttonRoot = new LinearLayout(activity);
        buttonRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonRoot.setOrientation(LinearLayout.HORIZONTAL);
        buttonRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        Button btnexitgame = new Button(activity);
        btnexitgame.setText("退出游戏");
        Button btnrespawn = new Button(activity);
        btnrespawn.setText("继续游戏");
        buttonRoot.addView(btnexitgame);
        buttonRoot.addView(btnrespawn);

        TextView infoText = new TextView(activity);
        infoText.setText("此界面为测试渠道退出游戏界面，仅出现在游戏母包中");
        llRoot.addView(titleText);
        llRoot.addView(buttonRoot);
        llRoot.addView(infoText);
        // A new dialog on every call; setView with zero spacing lets the white root fill the
        // dialog edge to edge.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(llRoot, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.show();

        //退出游戏
        btnexitgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses first, so the dialog is already closed when the SDK
                // callback runs.
                dialog.dismiss();
                TowerUnionSDK.getInstance().TowerUnionExitGameCallback(14, "模拟退出成功");
            }
        });

        //继续游戏
        btnrespawn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TowerUnionSDK.getInstance().TowerUnionExitGameCallback(15, "模拟退出取消");
            }
        });
    }

    /**
     * Opens a full-screen, non-cancelable splash. After three seconds a background thread reports
     * init code 1 with an empty message and closes the dialog.
     */
    public void ShowInitView(final Activity activity) {
        // Registers an activity callback whose start and stop hooks only call the adapter's own
        // versions.
        TowerUnionSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onStop() {
                super.onStop();
            }
        });

        LinearLayout llRoot = new LinearLayout(activity);
        llRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llRoot.setOrientation(LinearLayout.VERTICAL);
        llRoot.setBackgroundColor(0xffffffff);

        final TextView infoText = new TextView(activity);
        infoText.setText("渠道初始化页面游戏必须第一帧显示");
        // The text takes the full display width and height, so the dialog covers the screen.
        infoText.setLayoutParams(
                new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight()));
        infoText.setGravity(Gravity.CENTER);
        infoText.setTextSize(18);
        llRoot.addView(infoText);

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(llRoot, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fixed 3000 ms delay comes before init is reported. If the thread is
                    // interrupted, the stack trace is printed and neither the callback nor the
                    // dismiss runs, so the splash stays up.
                    Thread.sleep(3000);
                    TowerUnionSDK.getInstance().TowerUnionInitCallback(1, "");
                    dialog.dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 创建一个模拟登陆界面
     *
     * @param activity 传入的Activity
     */
    public void ShowLoginView(final Activity activity) {

        // Same column layout as the exit dialog. Quick login starts channel registration and
        // cancel reports code 6 with a toast.
        LinearLayout llRoot = new LinearLayout(activity);
        llRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llRoot.setOrientation(LinearLayout.VERTICAL);
        llRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        llRoot.setBackgroundColor(0xffffffff);

        TextView titleText = new TextView(activity);
        titleText.setText("测试渠道登陆");
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth() / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 20, 0, 20);
        titleText.setLayoutParams(titleParams);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setTextSize(18);

        LinearLayout buttonRoot = new LinearLayout(activity);
        buttonRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonRoot.setOrientation(LinearLayout.HORIZONTAL);
        buttonRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        // Quick login and cancel sit side by side in a centred, full-width row.
        Button btnautoregist = new Button(activity);
        btnautoregist.setText("快速登陆");
        Button btncancel = new Button(activity);
        btncancel.setText("取消登陆");
        buttonRoot.addView(btnautoregist);
        buttonRoot.addView(btncancel);

        TextView infoText = new TextView(activity);
        infoText.setText("此界面为测试渠道登陆界面，仅出现在游戏母包中");

        llRoot.addView(titleText);
        llRoot.addView(buttonRoot);
        llRoot.addView(infoText);

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(llRoot, 0, 0, 0, 0);
        // Back can close this dialog but an outside tap cannot. Closing it with back reports code
        // 6, as the cancel button does.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                TowerUnionSDK.getInstance().TowerUnionLoginCallback(6, "模拟登陆取消", null);
            }
        });
        dialog.show();

        //快速登陆
        btnautoregist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog closes before registration starts, so every later result arrives with
                // the login dialog already gone.
                dialog.dismiss();

                // Quick login registers through TongSDK with the device IMEI. Only code 0
                // continues; any other code reports login code 5 on the main thread.
                String imei = SDKTools.GetIMEI(activity);
                TongSDK.autoRegist(activity, imei, new TongSDK.ILoginListener() {
                    @Override
                    public void onComplete(int code, final String message, String data) {

                        // Logs the full registration result, including its data string, at error
                        // level.
                        Log.e("autoRegist", "code=" + code + "  message=" + message + "  data=" + data);
                        if (code == 0) {
                            String reqAuthenticationPath = "/mock/channelToken";
                            // The path is appended to the configured base URL with no separator
                            // added, so the base URL's own form decides the final address.
                            String url = TowerUnionConfig.getInstance().getBaseUrl() + reqAuthenticationPath;

                            JJJson channelJson = new JJJson(data);
                            // The POST body pairs the channel's user_id and token from the
                            // registration data with the device IMEI, the app process name, and
                            // the configured game and channel ids.
                            Map<String, String> params = new HashMap<>();
                            params.put("channel_uid", channelJson.JsonString("user_id"));
                            params.put("token", channelJson.JsonString("token"));
                            params.put("imei", SDKTools.GetIMEI(activity));
                            params.put("pkg", SDKTools.getAppProcessName(activity));
                            params.put("gameid", TowerUnionConfig.getInstance().getGameId());
                            params.put("channelid", TowerUnionConfig.getInstance().getChannelId());

                            // Kept from the registration data so it can be copied into UserInfo,
                            // because the server reply is not read for it.
                            final String channelUserId = channelJson.JsonString("user_id");

                            Log.e("ReqLoginAuthentication", "Url=" + url + "\nParams=" + params.toString());
                            // A new NetworkManager for each request. onFailure reports login code
                            // 5 with a network-check message for any exception.
                            final NetworkManager networkManager = new NetworkManager(url, NetworkManager.NetworkMode.POST);
                            networkManager.addParams(params);
                            networkManager.execute(new StringCallback() {
                                @Override
                                public void onFailure(Exception e) {
                                    TowerUnionSDK.getInstance().TowerUnionLoginCallback(5, "认证失败,请检查网路", null);
                                }

                                @Override
                                public void onSuccess(String result) {
                                    Log.e(TAG, result);
                                    // The reply is logged as received, then parsed as JSON.
                                    JJJson resultJson = new JJJson(result);
                                    String msg = resultJson.JsonString("msg");
                                    // Only a msg of exactly "success" counts; any other value
                                    // reports code 5 with a fixed message.
                                    if (msg.equals("success")) {
                                        UserInfo userInfo = new UserInfo();
                                        // The data field is read as a string and parsed again as
                                        // its own JSON object before its keys are read.
                                        JJJson jdata = new JJJson(resultJson.JsonString("data"));
                                        userInfo.setExtension(jdata.JsonString("extension"));
                                        userInfo.setChannelId(jdata.JsonString("channelid"));
                                        userInfo.setGameId(jdata.JsonString("gameid"));
                                        userInfo.setChannelUserId(channelUserId);
                                        userInfo.setToken(jdata.JsonString("token"));
                                        userInfo.setUserId(jdata.JsonString("uid"));

                                        // Code 4 carries the filled UserInfo, while every failure
                                        // code in this method passes null. A toast confirms the
                                        // success on screen.
                                        TowerUnionSDK.getInstance().TowerUnionLoginCallback(4, "模拟登陆认证成功", userInfo);
                                        Toast.makeText(activity, "模拟登陆认证成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        TowerUnionSDK.getInstance().TowerUnionLoginCallback(5, "登陆认证失败", null);
                                    }
                                }
                            });
                        } else {
                            // This failure report goes through runOnMainThread and carries the
                            // channel's own message.
                            TowerUnionSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    TowerUnionSDK.getInstance().TowerUnionLoginCallback(5, message, null);
                                }
                            });
                        }
                    }
                });
            }
        });

        //取消登陆
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // dismiss does not fire the cancel listener set above, so the button path reports
                // code 6 only once, here.
                TowerUnionSDK.getInstance().TowerUnionLoginCallback(6, "模拟登陆取消", null);
                Toast.makeText(activity, "模拟登陆取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 创建模拟支付界面
     *
     * @param activity 传入的Activity
     */
    public void ShowPayView(final Activity activity, final ProductInfo productInfo, final String clientId) {


        Log.d(TAG, "ShowPayView");
        // Same column layout as the other dialogs: title, product list, then a row with pay and
        // cancel.
        LinearLayout llRoot = new LinearLayout(activity);
        llRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llRoot.setOrientation(LinearLayout.VERTICAL);
        llRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        llRoot.setBackgroundColor(0xffffffff);

        TextView titleText = new TextView(activity);
        titleText.setText("商品信息");
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth() / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 20, 0, 20);
        titleText.setLayoutParams(titleParams);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setTextSize(18);

        // Lists ten product fields, one per line, in fixed order; a null field shows as the word
        // null.
        TextView payText = new TextView(activity);
        payText.setText("orderId=" + productInfo.getOrderId() + "\n"
                + "productId=" + productInfo.getProductId() + "\n"
                + "productName=" + productInfo.getProductName() + "\n"
                + "productDesc=" + productInfo.getProductDesc() + "\n"
                + "price=" + productInfo.getPrice() + "\n"
                + "buyNum=" + productInfo.getBuyNum() + "\n"
                + "CoinNum=" + productInfo.getCoinNum() + "\n"
                + "currency=" + productInfo.getCurrency() + "\n"
                + "rate=" + productInfo.getRate() + "\n"
                + "extension=" + productInfo.getExtension()

        );
        // The list box is half the display's width and half its height; for example, 1080 by 1920
        // gives 540 by 960.
        LinearLayout.LayoutParams payParams = new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth() / 2,
                activity.getWindowManager().getDefaultDisplay().getHeight() / 2);
        payParams.setMargins(0, 20, 0, 20);
        payText.setLayoutParams(payParams);
        payText.setGravity(Gravity.CENTER_HORIZONTAL);
        payText.setTextSize(13);


        LinearLayout buttonRoot = new LinearLayout(activity);
        buttonRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonRoot.setOrientation(LinearLayout.HORIZONTAL);
        buttonRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        // Pay and cancel sit side by side in a centred, full-width row.
        Button btnPay = new Button(activity);
        btnPay.setText("模拟支付");
        Button btnPayCancel = new Button(activity);
        btnPayCancel.setText("取消支付");
        buttonRoot.addView(btnPay);
        buttonRoot.addView(btnPayCancel);

        llRoot.addView(titleText);
        llRoot.addView(payText);
        llRoot.addView(buttonRoot);


        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(llRoot, 0, 0, 0, 0);
        // Non-cancelable, so the only ways out are the two buttons.
        dialog.setCancelable(false);
        dialog.show();

        //模拟支付
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pay button reports no result itself: it passes the product and clientId to
                // TongSDK.directPay, and the dialog closes only after that call returns.
                TongSDK.directPay(productInfo, clientId);
                dialog.dismiss();
            }
        });

        //取消支付
        btnPayCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes first, then reports pay code 13.
                dialog.dismiss();
                TowerUnionSDK.getInstance().TowerUnionPayCallback(13, "取消支付！");
            }
        });
    }

    /**
     * Shows the role's fields read-only. The single confirm button only dismisses and reports
     * nothing to the SDK.
     */
    public void ShowRoleInfoView(Activity activity, RoleInfo roleInfo) {

        LinearLayout llRoot = new LinearLayout(activity);
        llRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llRoot.setOrientation(LinearLayout.VERTICAL);
        llRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        llRoot.setBackgroundColor(0xffffffff);

        TextView titleText = new TextView(activity);
        titleText.setText("游戏角色信息");
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth() / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 20, 0, 20);
        titleText.setLayoutParams(titleParams);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setTextSize(18);

        TextView infoText = new TextView(activity);
        // Some labels differ from the getter names: roleId shows as playerid, clientId as serverid
        // and clientName as servername.
        infoText.setText(
                "sendtype=" + roleInfo.getSendtype() + "\n"
                        + "playerid=" + roleInfo.getRoleId() + "\n"
                        + "rolename=" + roleInfo.getRoleName() + "\n"
                        + "rolelevel=" + roleInfo.getRoleLevel() + "\n"
                        + "viplevel=" + roleInfo.getVipLevel() + "\n"
                        + "serverid=" + roleInfo.getClientId() + "\n"
                        + "laborunion=" + roleInfo.getLaborunion() + "\n"
                        + "servername=" + roleInfo.getClientName() + "\n"
                        + "extension=" + roleInfo.getExtension()
                        + ""
        );
        // Half the display width, with height set by the nine lines of text.
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth() / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        infoParams.setMargins(0, 20, 0, 20);
        infoText.setLayoutParams(infoParams);
        infoText.setGravity(Gravity.CENTER_HORIZONTAL);
        infoText.setTextSize(13);

        Button btnmsgsure = new Button(activity);
        btnmsgsure.setText("确定");

        llRoot.addView(titleText);
        llRoot.addView(infoText);
        llRoot.addView(btnmsgsure);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(llRoot, 0, 0, 0, 0);
        // Non-cancelable, so only the confirm button closes it.
        dialog.setCancelable(false);
        dialog.show();


        //确认信息
        btnmsgsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
