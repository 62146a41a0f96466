/*
 * Sends signed ticket requests to the configured server on a background thread and hands the
 * decoded results to callback interfaces, which are all declared here. asyncRequest is the shared
 * transport: it wraps the caller's Bundle in a TongTicket, posts it through TongUtil.openUrl, and
 * turns the reply or any I/O failure into one IRequestListener call. autoRegist builds a guest
 * login request on top of it and maps each failure kind to its own negative code for
 * ILoginListener. directPay takes a separate path through NetworkManager and reports the result to
 * TowerUnionSDK's pay callback and a Toast.
 */
package com.pelnoria.union.android.mock;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelnoria.union.android.TowerUnionConfig;
import com.pelnoria.union.android.TowerUnionSDK;
import com.pelnoria.union.android.entity.ProductInfo;
import com.pelnoria.union.android.network.NetworkManager;
import com.pelnoria.union.android.network.StringCallback;
import com.pelnoria.union.android.util.JJJson;
import com.pelnoria.union.android.util.Md5Code;
import com.pelnoria.union.android.util.SDKTools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TongSDK {
	
	public static String ClientVersion = "";
	private static final String TAG = "TongSDK";
	
	/**
	 * Listener callbacks run on the new worker thread, not the caller's thread. A null aUrl throws
	 * NullPointerException here on the caller's thread; an empty aUrl returns without starting a
	 * thread or calling any listener method.
	 */
	public static void asyncRequest(final String aUrl,final Bundle parameters,final String httpMethod,final IRequestListener requestListener){
        if(!aUrl.equals("")){
        	new Thread() {
                @Override public void run() {
                    try{                 	
                    	// setUid must run before toJson, because it regenerates the ticket's cert,
                    	// which feeds the request signature.
                    	TongTicket ticket = new TongTicket();
                    	if(parameters != null){
    						String uid = parameters.getString("uid");
    						if(!TextUtils.isEmpty(uid)){
    							ticket.setUid(uid);
    						}
    						//转换密码的格式
    						String password = parameters.getString("password");
    						// The caller's Bundle is changed in place: the plain password is
    						// replaced by the TongRsa.rsaEncrypt result before it is copied into
    						// the ticket data.
    						if(!TextUtils.isEmpty(password)){
    							String newpass = TongRsa.rsaEncrypt(password);
    							parameters.remove("password");
    							parameters.putString("password", newpass);
    						}
    					}
                    	// A null Bundle is accepted; the ticket then carries an empty data object.
                    	ticket.setParams(parameters);
                    	
    					Bundle bundle = new Bundle();
    					bundle.putString("ticket", ticket.toJson());
                    	
                    	// The server receives a single form value, "ticket", holding the whole
                    	// signed JSON envelope.
                    	String resp = TongUtil.openUrl(aUrl, httpMethod, bundle, "");
                    	try {
                    		JSONObject jsonObject = new JSONObject(resp);
							int code = jsonObject.getInt("code");
							String msg = jsonObject.getString("msg");
							String data = jsonObject.optString("data");
							// Only code 0 passes data through; any other code reaches the listener
							// with an empty data string.
							if(code == 0){
								requestListener.onComplete(code, msg, data);
							}else{
								requestListener.onComplete(code, msg, "");
							}							
						} catch (Exception e) {
							// Malformed JSON, or a missing "code" or "msg" key, is reported as
							// code -1 with the parser's message instead of reaching the exception
							// callbacks.
							requestListener.onComplete(-1, e.getMessage(), "");
						}
                    }catch (FileNotFoundException e) {                  	
                        // FileNotFoundException and MalformedURLException are both subclasses of
                        // IOException, so their catch clauses must stay above the IOException one
                        // or they could never be reached.
                        requestListener.onFileNotFoundException(e);
                    }catch (MalformedURLException e) {
                        requestListener.onMalformedURLException(e);
                    } catch (IOException e) {			
                        requestListener.onIOException(e);
					}
                } 
            }.start();
        }
    }
	
	
	/**
	 * 游客注册/登陆
	 * @param context
	 * @param username
	 * @param loginListener
	 */
	public static void autoRegist(Context context,String username,final ILoginListener loginListener){
		Log.d(TAG, "autoRegist");
		final String url = TowerUnionConfig.getInstance().getBaseUrl() + "/mock/login";
		Bundle parameters = new Bundle();
		parameters.putString("imei", SDKTools.GetIMEI(context));
		parameters.putString("pkg", SDKTools.getAppProcessName(context));
		// The sign is the MD5 of the device identifier, then the process name, then a fixed salt,
		// joined in that order; the server presumably recomputes the same string, so changing the
		// order or salt would break the check.
		parameters.putString("sign", TongUtil.md5(SDKTools.GetIMEI(context)+SDKTools.getAppProcessName(context)+"YOUR_SIGN_SALT"));
		TongSDK.asyncRequest(url, parameters, "POST", new IRequestListener(){
			@Override
			public void onComplete(int code, String msg, String data) {
				// The parse only checks that "user_id" and "sign" exist; a failure is logged, and
				// the listener still gets the original code and data.
				if(code == 0){
					try {
						JSONObject jsonObject = TongUtil.parseJson(data);
						jsonObject.getString("user_id");
						jsonObject.getString("sign");
					} catch (Exception e) {
						TongUtil.logd("TongGame",":Parse Json error:" + e.getMessage());
					}
				}
				// Runs for every completed request, whatever the code, so ILoginListener sees
				// server codes and -1 parse errors unchanged.
				loginListener.onComplete(code,msg, data);
			}
			
			@Override
			public void onMalformedURLException(MalformedURLException e) {
				// Transport failures use fixed codes with null data: -4 for a malformed URL, -2
				// for other I/O errors, -3 for a missing resource.
				loginListener.onComplete(-4,e.getMessage(), null);
			}
			
			@Override
			public void onIOException(IOException e) {
				loginListener.onComplete(-2,e.getMessage(), null);
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				loginListener.onComplete(-3,e.getMessage(), null);
			}
	    });
	}
	
	/**
	 * 登录回调
	 */
	public interface ILoginListener {
		public void onComplete(int code,String msg, String data);
	}
	/**
	 * 注销回调
	 */
	public interface ILogoutListener {
		public void onComplete(int code,String msg);
	}
	
	/**
	 * 绑定账号回调
	 */
	public interface IBindAccountListener {
		public void onComplete(int code,String msg, String data);
	}
	
	
	/**
	 * 新浪登陆
	 */
	public interface ISinaLoginListener {
		public void onComplete(int reason,String nickName,String oauth_token,String oauth_token_nickName);
	}
	

	/**
	 * 谷歌登陆
	 */
	public interface IGooglePlusLoginListener {
		public void onComplete(int code,String msg,String screen_name,String userurl);
	}
	
	/**
	 * QQ登陆
	 */
	public interface IQQLoginListener {
		public void onComplete(int code,String msg,String token,String openid);
	}	
	
	
	/**
	 * facebook回调
	 */
	public interface IFaceBookLoginListener {
		void onComplete(int code,String msg,
				String displayName,String userID);
	}
	
	/**
	 * Twitter回调
	 */
	public interface ITwitterLoginListener {
		void onComplete(int code,String msg,
				String displayName, String token);
	}
	
	/**
	 * sina分享回调
	 */
	public interface ISinaShareListener {
		void onComplete(int code,String msg);
	}
	
	/**
	 * QQ分享回调
	 */
	public interface IQQShareListener {
		void onComplete(int code,String msg);
	}
	
	/**
	 * QQ微博分享回调
	 */
	public interface IQQWeiboShareListener {
		void onComplete(int code,String msg);
	}
	
	/**
	 * Twitter分享回调
	 */
	public interface ITwitterShareListener {
		void onComplete(int code,String msg);
	}
	
	/**
	 * facebook分享回调
	 */
	public interface IFacebookShareListener {
		void onComplete(int code,String message);
	}
	
	/**
	 * 修改密码回调
	 */
	public interface IChangePwdListener {
		void onComplete(int code,String message);
	}
	
	public interface IServerListListener {
		void oncomplete(int code,String message);
	}
	
	
	public interface INstoreListener {
		void onComplete(int code,String message);
	}
	
	/**
	 * 初始化回调
	 */
	public interface IInitCallbackListener {
		void onComplete(int code,String message);
	}
	
	public interface ILemonFloatViewListener {
		void oncomplete(int code,String message);
	}
	
	
	public interface IPopupwindowLoginCenterListener {
		void onComplete(String message,int code,String info,String bb); 
	}
	
	/**
	 * lemon 角色列表回调接口
	 */
	public interface ILemonRoleList {
		void onComplete(int code,String message);
	}
	
	public interface ILemonLoginCenterListener {
		void onComplete(String layout_id,int code,String type,String title); 
	}
	
	public interface ITstoreListener {
		void onComplete(int code,String message);
	}
	

	/**
	 * 请求回调
	 */
	public interface IRequestListener {
		/**
		 * data holds the server's "data" field only when code is 0; otherwise it is an empty
		 * string, and code -1 means the reply could not be parsed.
		 */
		void onComplete(int code,String msg,String data);
		void onMalformedURLException(MalformedURLException e);
		void onIOException(IOException e);
		void onFileNotFoundException(FileNotFoundException e);
	}
	
	public interface IRequestUploadListener {
		void onComplete(int code,String msg);
	}
	
	
	public interface IRequestUploadFbListener {
		void onComplete(String data);
	}
	
	/**
	 * Google inapp purchase v3 listener
	 */
	public interface IGoogleInAppPurchaseV3Listener {
		void onComplete(int code,String message);
	}
	
	/**
	 * 支付结果回调接口
	 */
	public interface IPurchaseListener {
		void onComplete(int code,String msg);
	}
	
	public interface IWebPersonCenterListener {
		void oncomplete(int code,String message);
	}
	
	
	/**
	 * 通用请求回调接口
	 */
	public interface IRequestWithoutTicketListener {
		void onComplete(String data);
		void onMalformedURLException(MalformedURLException e);
		void onIOException(IOException e);
		void onFileNotFoundException(FileNotFoundException e);
	}
	
	/**
	 * 通用请求回调接口
	 */
	public interface ITicketRequestListener {
		/**
		 * 回调数据为ticket对象
		 * @param ticket
		 */
		void onComplete(TongTicket ticket);
		void onMalformedURLException(MalformedURLException e);
		void onIOException(IOException e);
		void onFileNotFoundException(FileNotFoundException e);
		void onJSONException(JSONException e);
	}
	
	/**
	 * 微信登录回调接口
	 */
	public interface IWeixinLoginListener {
		void onComplete(int code,
				String message, String displayName, String token);
	}
	
	
	
	public interface ILemonAddEventLogListener {
		void onComplete(int code,
				String message);
	}
	
	public interface ILMRescourseDownAgree {
		void onComplete(int code,String message);
	}
	
	
	
	/**
	 * Posts the game order to the pay callback endpoint and reports 11 for success or 12 for
	 * failure to TowerUnionSDK.
	 */
	public static void directPay(ProductInfo productInfo,String client_id){
		Log.d(TAG, "directPay");
		final String url = TowerUnionConfig.getInstance().getBaseUrl() 
				+ "/pay/tong/payCallback";
		Map<String, String> map = new HashMap<String, String>();
		// The channel order id is the MD5 of the game order id followed by the current epoch
		// milliseconds, so each call yields a new id; for example, order "A1" at 1700000000000
		// hashes "A11700000000000".
		final String times  = new Date().getTime()+"";
		String time = productInfo.getOrderId() + times;
		final String md5_order = Md5Code.GetMD5Code(time);
		map.put("game_order", productInfo.getOrderId());
		map.put("order", md5_order);
		map.put("channelId", TowerUnionConfig.getInstance().getChannelId());
		map.put("clientId", client_id);
		Log.d(TAG, "channelOrder="+md5_order+", order="+productInfo.getOrderId()+", channelId="+TowerUnionConfig.getInstance().getChannelId()+", clientId="+client_id);
		NetworkManager manager = new NetworkManager(url,
				NetworkManager.NetworkMode.POST);
		manager.addParams(map);
		manager.execute(new StringCallback() {		
			@Override
			public void onSuccess(String result) {
				Log.d(TAG, "directPay   "+result);    
				JJJson json = new JJJson(result);
				int code = json.JsonInt("code");
				// Only code 100 counts as success; any other value, including one the reply lacks,
				// takes the failure branch with code 12.
				if(code==100){
					TowerUnionSDK.getInstance().TowerUnionPayCallback(11,"模拟支付时成功！");
					Toast.makeText(TowerUnionSDK.getInstance().getContext(), "模拟支付时成功"+result, Toast.LENGTH_SHORT)
					.show();
				}else{
					TowerUnionSDK.getInstance().TowerUnionPayCallback(12,"模拟支付时失败！");
					Toast.makeText(TowerUnionSDK.getInstance().getContext(), "模拟支付时失败"+result, Toast.LENGTH_SHORT)
					.show();
				}
			}

			@Override
			public void onFailure(Exception e) {
				// Network or transport errors report the same code 12 as a rejected payment, so
				// callers can tell them apart only by the message text.
				TowerUnionSDK.getInstance().TowerUnionPayCallback(12,"模拟支付时产生错误！");
				Toast.makeText(TowerUnionSDK.getInstance().getContext(), "模拟支付时产生错误"+e.toString(), Toast.LENGTH_SHORT)
				.show();
			}
		});
		
	}
	
}
