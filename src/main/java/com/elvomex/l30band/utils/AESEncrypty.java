package com.elvomex.l30band.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密（AES/ECB/PKCS5Padding），结果为小写16进制，可直接放进URL
 */
public class AESEncrypty {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private SecretKeySpec keySpec;

	/**
	 * @param key the UTF-8 bytes of the key (an MD5 hex: 32 chars) make the AES-256 key; a
	 *            shorter key (an MD5 hex loses its leading zeros) is padded with zero bytes
	 */
	public AESEncrypty(String key) {
		// Arrays.copyOf pads a short key with zero bytes and cuts a long one to 32, so the key is
		// always 256 bits.
		keySpec = new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF_8), 32), "AES");
	}

	/**
	 * @return 密文的16进制，失败返回null
	 */
	public String encrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			// PKCS5 always adds padding: the output is the input rounded up to the next 16 bytes,
			// e.g. 16 bytes in gives 32 out, 64 hex chars.
			byte[] result = cipher.doFinal(content.getBytes(UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : result) {
				// %02x on a byte prints it unsigned, e.g. -1 gives "ff".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
}
