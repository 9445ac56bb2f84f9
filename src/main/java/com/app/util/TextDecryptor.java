/*
 * Reverses a Base64-plus-repeating-XOR encoding of chapter text in one pass over the decoded
 * bytes.
 */
package com.app.util;

import android.util.Base64;

/**
 * Decodes downloaded chapter text: Base64, then XOR with the UTF-8 bytes of the key repeated,
 * read as UTF-8. An empty key leaves the text as it is.
 */
public final class TextDecryptor {

	public static String decrypt(String key, String text) throws Exception {
		if (key == null || key.length() == 0) {
			return text;
		}
		byte[] data = Base64.decode(text, Base64.DEFAULT);
		byte[] k = key.getBytes("UTF-8");
		for (int i = 0; i < data.length; i++) {
			// Key bytes cycle. With a 3-byte key, data index 4 uses key index 1 (4 % 3).
			data[i] = (byte) (data[i] ^ k[i % k.length]);
		}
		return new String(data, "UTF-8");
	}
}
