/*
 * Decrypts request values that the client marked with PREFIX and leaves every other value
 * untouched.
 */
package cn.egame.common.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * @funtion: 客户端DES加密的参数值: PREFIX + Base64(DES/ECB/PKCS5Padding(UTF-8文本, KEY))
 * 
 */
public class DES {
	private static final Logger log = Logger.getLogger(DES.class);
	public static final String PREFIX = "DES:";
	public static final String KEY = "egamekey";

	/**
	 * 带PREFIX的值解密后返回,其余(含null)及无法解密的值原样返回
	 */
	public static String getSecretSource(String value) {
		// The prefix check is case-sensitive, and null passes straight through.
		if (value == null || !value.startsWith(PREFIX))
			return value;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DES"));
			byte[] data = Base64.getDecoder().decode(value.substring(PREFIX.length()));
			return new String(cipher.doFinal(data), "UTF-8");
		} catch (Exception e) {
			log.error("can't decrypt : " + value, e);
			return value;
		}
	}
}
