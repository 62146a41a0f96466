/*
 * Wraps an org.json object parsed from a string, which can be URL-decoded first. Its typed getters
 * swallow every error and fall back to a default value.
 */
package com.pelnoria.union.android.util;

import android.util.Log;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * If parsing fails or the top-level value is not an object, json stays null. Every getter then
 * returns its default.
 */
public class JJJson {
	private JSONObject json = null;
	public JJJson(String JsonStr) {
		this(JsonStr, false);
	}
	public JJJson(String JsonStr, boolean decode) {
		try {
			if (decode)
				JsonStr = URLDecoder.decode(JsonStr, "UTF-8");
			
			final JSONTokener tokener = new JSONTokener(JsonStr);
			// A top-level array or scalar fails this cast; the exception is caught, and json stays
			// null.
			json = (JSONObject) tokener.nextValue();
		} catch (Exception ex) {
			Log.e("JsonError", ex.toString());
		}
	}
	public JJJson(String JsonStr, String[][] key) {
	}
	public String JsonString(String Key) {
		String ret = "";
		try {
			ret = json.getString(Key);
		} catch (Exception ee) {
		}

		return ret;
	}

	public int JsonInt(String Key) {
		int ret = 0;
		try {
			ret = json.getInt(Key);
		} catch (Exception ee) {
		}

		return ret;
	}

	public float JsonFloat(String Key) {
		float ret = 0;
		try {
			// Reads the value through getString, so both 1.5 and "1.5" parse.
			ret = Float.valueOf(json.getString(Key));
		} catch (Exception ee) {
		}
		return ret;
	}
	public double JsonDouble(String Key) {
		double ret = 0;
		try {
			ret =(json.getDouble(Key));
		} catch (Exception ee) {
		}
		return ret;
	}
	
	public long JsonLong(String Key) {
		long ret = 0;
		try {
			ret = json.getLong(Key);
		} catch (Exception ee) {
		}
		return ret;
	}

	public Boolean JsonBoolean(String Key) {
		// Unlike the numeric getters, a missing or bad key gives null here, not false.
		Boolean ret = null;
		try {
			ret = (json.getBoolean(Key));
		} catch (Exception ee) {
		}
		return ret;
		
	}
}
