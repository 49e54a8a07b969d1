/*
 * Builds hex-encoded HMAC-SHA512 signatures over fixed query-style strings made from device
 * values, keyed with a secret supplied by the caller.
 */
package com.tallerel.TallerelMobile.database;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {
	public static String signUdid(String secret, String udid){
		return hmacSha512(secret, "udid=" + udid + "&type=android");
	}

	public static String signStatus(String status, String deviceId, String salt, String secret){
		return hmacSha512(secret, "status=" + status + "&device_id=" + deviceId + "&salt=" + salt);
	}

	private static String hmacSha512(String pKey, String pData){
		StringBuffer buffer;


		try{
			// Both the key and the message are encoded with the platform default charset.
			byte[] key = pKey.getBytes();
			SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA512");

			Mac mac = Mac.getInstance("HmacSHA512");
			mac.init(signingKey);

			byte[] rawHmac = mac.doFinal(pData.getBytes());

			buffer = new StringBuffer();
			for (int i = 0; i < rawHmac.length; i++) {
				// Adding 0x100 forces three hex digits, and substring(1) drops the leading one to
				// give zero-padded pairs. For example, byte 0x0a gives "10a" and then "0a", so the
				// output is 128 characters.
				buffer.append(Integer.toString((rawHmac[i] & 0xff) + 0x100, 16)
								.substring(1));
			}
		}catch(Exception e){
			// Any failure, including an unavailable algorithm, is rethrown unchecked.
			throw new RuntimeException(e);
		}

		return buffer.toString();
	}
}
