/*
 * Builds the signed JSON envelope ("ticket") that the client sends, and checks the signature on
 * the envelope the server sends back. A per-ticket cert is the MD5 of the app key and secret, with
 * the uid appended when one is set; both directions use it as a key prefix for MD5 signatures.
 * toJson signs the serialized request data. sendTicket posts a ticket on a worker thread,
 * recomputes the reply's signature from the raw response text, and returns a TongTicket holding
 * the server's code, message, data and sign.
 */
package com.pelnoria.union.android.mock;

import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class TongTicket {
	
	private static final String TAG = "LemonGameTicket";
	
	/**
	 * Starts as an empty string, which leaves it out of the cert; the code, message, sData and
	 * sign fields are filled only by sendTicket from a server reply.
	 */
	private String uid;
	private Bundle params;
	private int code;
	private String message;
	private String sData;
	private String sign;
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	/**
	 * Derived from uid, so it is recomputed every time uid changes.
	 */
	private String cert ;
	
	
	public TongTicket() {
		super();
		this.uid = "";
		generateCert();
	}

	private void generateCert(){//产生校验
		String mTempCert = APP_KEY + APP_SECRET;
		if(this.uid != null && !this.uid.equals("")){
			mTempCert += this.uid;
		}
		cert = TongUtil.md5(mTempCert);
	}

	/**
	 * Keys whose values JSONObject rejects are printed and skipped instead of failing the whole
	 * ticket; a null Bundle gives an empty "data" object next to the platform and SDK version
	 * fields.
	 */
	private JSONObject paramToJsonData(Bundle params){
		JSONObject dataJson = new JSONObject();
		if(params != null){
			for(String key:params.keySet()){
				try {
					dataJson.put(key, params.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		JSONObject ticketData = new JSONObject();
		try {
			ticketData.put("data", dataJson);
			ticketData.put("plat", "android");
			ticketData.put("sdk_version", "Android1.1.9");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ticketData;
	}
	
	public static void sendTicket(final String aUrl,final Bundle parameters,final String httpMethod,final TongSDK.ITicketRequestListener requestListener){
        // As in TongSDK.asyncRequest, an empty URL silently does nothing and a null one throws on
        // the caller's thread.
        if(!aUrl.equals("")){
        	new Thread() {
                @Override public void run() {
                    try{
                    	TongTicket ticket = new TongTicket();
                    	if(parameters != null){
    						String uid = parameters.getString("uid");
    						if(uid!=null && !uid.equals("")){
    							ticket.setUid(uid);
    						}
    					}
                    	ticket.setParams(parameters);
                    	
    					Bundle bundle = new Bundle();
    					bundle.putString("ticket", ticket.toJson());
                    	
                    	String resp = TongUtil.openUrl(aUrl, httpMethod, bundle, "");
                    	Log.i(TAG, "sendTicket Response:" + resp);
                		JSONObject json = new JSONObject(resp);
                    	JSONObject userJson = json.getJSONObject("ticket");
                    	
						int code = userJson.getInt("code");
						String msg = userJson.getString("msg");
						String sData = userJson.getString("ticket_sdata");
						String sign = userJson.getString("ticket_sign");
						// The signature is checked against the exact text of ticket_sdata taken
						// from the raw response, because re-serializing the parsed JSONObject
						// might not reproduce the server's bytes, such as key order or spacing.
						String rawSData = extractTicketSdata(resp);
						
						// For example, with ticket_sdata {"a":1}, code 0 and msg "ok", the MD5
						// covers cert + {"a":1}0ok.
						String signStr = rawSData+code+msg;
						signStr = ticket.cert + signStr;
						String signTemp = TongUtil.md5(signStr);
						
						if(sign.equals(signTemp)){
							Log.i(TAG, "验证签名成功");
						}else{
							// On a mismatch, code and msg are overwritten, but the unverified
							// sData and sign are still stored on the ticket passed to the
							// listener.
							code = -1;
							msg = "验证签名失败";
							Log.i(TAG, "验证签名失败");
						}
						
						ticket.setCode(code);
						ticket.setMessage(msg);
						ticket.setSData(sData);
						ticket.setSign(sign);
                    	requestListener.onComplete(ticket);
                    }catch (FileNotFoundException e) {                  	
                        requestListener.onFileNotFoundException(e);
                    }catch (MalformedURLException e) {
                        requestListener.onMalformedURLException(e);
                    } catch (IOException e) {			
                        requestListener.onIOException(e);
					} catch (JSONException e) {
						requestListener.onJSONException(e);
					}
                } 
            }.start();
        }
    }
	
	public String toJson(){
		JSONObject ticket = new JSONObject();
		
		JSONObject ticketData = paramToJsonData(params);
		
		try {
			ticket.put("uid", uid);
			ticket.put("app_key", APP_KEY);
			// The signature covers only the serialized ticket data, not uid or app_key.
			String sign = TongUtil.md5(cert+ticketData.toString());
			ticket.put("ticket_sign", sign);
			ticket.put("ticket_sdata", ticketData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ticket.toString();
	}
	
	public static String extractTicketSdata(String resp){
		int sIndex = resp.indexOf("\"ticket_sdata\":");
		int eIndex = resp.indexOf(",\"ticket_sign\":");
		// This requires "ticket_sign" to come right after the ticket_sdata value in the raw text;
		// the first match of each marker is used. If either marker is missing or they are out of
		// order, the substring call throws StringIndexOutOfBoundsException. For example,
		// ..."ticket_sdata":{"a":1},"ticket_sign":... yields {"a":1}.
		String sDataStr = resp.substring(sIndex+"\"ticket_sdata\":".length(),eIndex);
		Log.i(TAG, "extractTicketSdata:"+sDataStr);
		return sDataStr;
	}
	
	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public String getSData() {
		return sData;
	}
	public String getSign() {
		return sign;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setParams(Bundle params) {
		this.params = params;
	}
	public void setSData(String sData) {
		this.sData = sData;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	/**
	 * A null or empty uid leaves the cert without a uid part.
	 */
	public void setUid(String uid) {
		this.uid = uid;
		generateCert();
	}
	
}
