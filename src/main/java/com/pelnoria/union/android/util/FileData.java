/*
 * Reads an asset file into one string and returns null if opening or reading throws.
 */
package com.pelnoria.union.android.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class FileData {
	/**
	 * 读取asset目录下的文件内容，失败时返回null
     */
	public static String getFromAssets(Context mContext, String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(mContext
					.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			// Line terminators are dropped, so a file containing "a\nb" yields "ab".
			while ((line = bufReader.readLine()) != null)
				Result += line;
			// The readers are closed only on success; an exception skips these calls.
			inputReader.close();
			bufReader.close();
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String FormatString(String str) {
		if(str != null)
			return str.replaceAll("", "");
		else
			return str;
	}
}
