package com.pelnoria.union.android.mock;

import android.util.Base64;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a password for the mock channel's server with its RSA public key.
 */
public class TongRsa {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC075goaZE5b7RFPqGcj3dLQnOvtH2aif1P+s+fXZDBNLq3W2Kergulp9A16U7T7HT13NIRxEJgvxET0HkqWHeuuZs/cp9YonQMQCRKXqAPQ4mvuGGo03bCbbEhmsKcOLZ3ZWr0mLYYh4Se2x0gSpVYzJ9cQ/Qc+eESziYVf5gmmwIDAQAB";

	/**
	 * RSA (PKCS#1 padding) of the text's UTF-8 bytes, as Base64.
	 */
	public static String rsaEncrypt(String text) throws IOException {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("rsaEncrypt failed", e);
		}
	}
}
