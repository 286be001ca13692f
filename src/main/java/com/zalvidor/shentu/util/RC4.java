/*
 * RC4 stream cipher: key scheduling permutes 0–255 using the key bytes, then each data byte is
 * XORed with the next keystream byte. Applying it twice with the same key restores the input.
 */
package com.zalvidor.shentu.util;

public class RC4 {

	/** RC4加解密（同一个调用既加密也解密） */
	public static byte[] RC4Base(byte[] data, String key) {
		// Uses the platform default charset. An empty key makes the modulo below throw
		// ArithmeticException.
		byte[] keyBytes = key.getBytes();
		int[] box = new int[256];
		for (int i = 0; i < 256; i++) {
			box[i] = i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + box[i] + (keyBytes[i % keyBytes.length] & 0xff)) & 0xff;
			int tmp = box[i];
			box[i] = box[j];
			box[j] = tmp;
		}
		byte[] result = new byte[data.length];
		int x = 0;
		int y = 0;
		for (int k = 0; k < data.length; k++) {
			x = (x + 1) & 0xff;
			y = (y + box[x]) & 0xff;
			int tmp = box[x];
			box[x] = box[y];
			box[y] = tmp;
			result[k] = (byte) (data[k] ^ box[(box[x] + box[y]) & 0xff]);
		}
		return result;
	}
}
