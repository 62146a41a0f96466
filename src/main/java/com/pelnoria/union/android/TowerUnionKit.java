/*
 * Runs the game-version check: once a network is available, it asks the server whether a newer
 * version exists and, if so, shows a non-cancelable dialog whose button opens the download URL.
 * init must run first, and after TowerUnionConfig.init, because it stores the context and prefixes
 * the version path with the configured base URL. RotatingNetwork polls connectivity on a worker
 * thread and posts to VersionVerificationHandler, which calls VersionVerification. That method
 * hands its work to TowerUnionSDK.runOnMainThread and, in beta mode, shows the mock init view
 * instead of contacting the server.
 */
package com.pelnoria.union.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnoria.union.android.mock.MockView;
import com.pelnoria.union.android.network.NetworkManager;
import com.pelnoria.union.android.network.StringCallback;
import com.pelnoria.union.android.util.JJJson;
import com.pelnoria.union.android.util.SDKTools;

import java.util.HashMap;
import java.util.Map;

public class TowerUnionKit {

    private final String TAG = "TowerUnionKit";
    private Context context;
    private long startTime = System.currentTimeMillis();
    private static TowerUnionKit instance;
    private String breakPointSession;

    /**
     * Relative until init prepends the base URL; each further init call prefixes it again.
     */
    private String VERSION_UPDATE_URL = "/check/gameVersion";

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the singleton. The message content is ignored, and any message triggers one check.
     */
    Handler VersionVerificationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TowerUnionKit.getInstance().VersionVerification();
        }
    };

    /**
     * Lazy singleton with no locking.
     */
    public static TowerUnionKit getInstance() {
        if (instance == null) {
            instance = new TowerUnionKit();
        }
        return instance;
    }

    public void DataBreakPoint(String eventType, String dataJson) {
        Log.d(TAG, "DataBreakPoint " + eventType + " " + dataJson);
    }

    public void RotatingNetwork() {
        // The toast is only a notice; polling starts whether or not the network is up.
        if (!SDKTools.isNetworkAvailable(context)) {
            Toast.makeText(context, "未链接网络，请检查", Toast.LENGTH_SHORT).show();
        }

        // Poll for connectivity (up to 300 tries, every 2 s) and run the version check once online
        Thread td = new Thread(new Runnable() {
            @Override
            public void run() {
                // 300 tries two seconds apart give about ten minutes. If the network never
                // appears, the thread ends without a check. An interrupted sleep is logged and the
                // loop goes on.
                for (int i = 0; i < 300; i++) {
                    if (SDKTools.isNetworkAvailable(context)) {
                        Message message = new Message();
                        // Posting through the handler moves the check off this worker thread.
                        TowerUnionKit.getInstance().VersionVerificationHandler.sendMessage(message);
                        break;
                    } else {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        td.start();
    }

    public void VersionVerification() {
        Log.d(TAG, "VersionVerification");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Beta mode skips the server and shows the mock init view, using TowerUnionSDK's
                // context rather than this class's.
                if (TowerUnionConfig.getInstance().isBeta()) {
                    MockView.getInstance().ShowInitView(TowerUnionSDK.getInstance().getContext());
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("macaddress", SDKTools.getMacAddress(context));
                    params.put("version", SDKTools.GetVersionName(context));
                    params.put("udid", SDKTools.GetIMEI(context));
                    params.put("cpsid", SDKTools.GetCPSID(context));
                    params.put("gameid", TowerUnionConfig.getInstance().getGameId());
                    params.put("channelid", TowerUnionConfig.getInstance().getChannelId());
                    Log.d(TAG, "VersionCheck params=" + params.toString());

                    // A missing game or channel id ends the check before any request is made; the
                    // params map built above is then only logged.
                    if (TowerUnionConfig.getInstance().getGameId().isEmpty() || TowerUnionConfig.getInstance().getChannelId().isEmpty()) {
                        Log.d(TAG, "VersionCheck fail,params error");
                        return;
                    }


                    // VERSION_UPDATE_URL already includes the base URL added in init.
                    NetworkManager manager = new NetworkManager(VERSION_UPDATE_URL, NetworkManager.NetworkMode.POST);
                    manager.addParams(params);
                    manager.execute(new StringCallback() {
                        @Override
                        public void onFailure(Exception ex) {
                            Log.d(TAG, "VersionCheck fail:" + ex.getMessage());
                        }

                        @Override
                        public void onSuccess(String response) {
                            Log.d(TAG, "VersionCheck success:" + response);

                            try {
                                JJJson object = new JJJson(response);
                                int code = object.JsonInt("code");
                                // Only code 100 goes further; any other code ends without a
                                // dialog. The update field holds a nested JSON string, which is
                                // parsed again below.
                                if (code == 100) {
                                    String update = object.JsonString("update");
                                    if (update.isEmpty()) {
                                        Log.d(TAG, "VersionCheck fail:response error");
                                        return;
                                    }
                                    final JJJson updateJson = new JJJson(update);
                                    // CompareVersion receives the installed version name and the
                                    // server's version, and a true result shows the dialog.
                                    Boolean flag = SDKTools.CompareVersion(SDKTools.GetVersionName(context), updateJson.JsonString("version"));
                                    if (flag) {
                                        LinearLayout layout = new LinearLayout(context);
                                        layout.setOrientation(LinearLayout.VERTICAL);
                                        layout.setGravity(Gravity.CENTER_HORIZONTAL);
                                        layout.setPadding(40, 40, 40, 40);
                                        TextView textView = new TextView(context);
                                        textView.setText("发现新版本,建议在Wifi环境下更新");
                                        textView.setTextSize(17);
                                        Button button = new Button(context);
                                        button.setText("更新");
                                        layout.addView(textView);
                                        layout.addView(button);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setView(layout);
                                        // Not cancelable, and the click handler below opens the
                                        // URL without dismissing it, so the dialog stays on
                                        // screen.
                                        builder.setCancelable(false);
                                        builder.show();
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    // An ACTION_VIEW intent on the url field lets the
                                                    // system pick an app to open the link. Failures such
                                                    // as no matching app are caught and logged.
                                                    Intent intent = new Intent();
                                                    intent.setAction("android.intent.action.VIEW");
                                                    Uri content_url = Uri.parse(updateJson.JsonString("url"));
                                                    intent.setData(content_url);
                                                    context.startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Log.d(TAG, "update fail:" + e.getMessage());
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse error in the response ends here and is only logged.
                                e.printStackTrace();
                                Log.d(TAG, "VersionCheck fail:" + e.getMessage());
                            }
                        }
                    });
                }
            }
        };
        TowerUnionSDK.getInstance().runOnMainThread(runnable);
    }

    public Context getContext() {
        return context;
    }

    public void init(Context context) {
        Log.d(TAG, "init");
        this.context = context;
        // Reads the base URL from TowerUnionConfig, so that config must be initialised first.
        VERSION_UPDATE_URL = TowerUnionConfig.getInstance().getBaseUrl() + VERSION_UPDATE_URL;
        String time = SDKTools.GetTime();
        String imei = SDKTools.GetIMEI(context);
        breakPointSession = imei + "_" + time;
    }
}
