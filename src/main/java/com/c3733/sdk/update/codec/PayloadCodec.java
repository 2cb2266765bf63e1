/*
 * Converts JSON text to the update protocol's body bytes and back. Decode undoes encode's steps in
 * reverse order, and nothing in the bytes records which steps ran, so both sides must pass the
 * same encrypt and sign flags. HMAC and AES share one 16-byte key, which makes the cipher AES-128.
 */
package com.c3733.sdk.update.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// 更新协议的报文编码：签名(HmacSHA256摘要在前) -> GZIP压缩 -> AES加密
public final class PayloadCodec {
	private static final byte[] KEY = "c3733sdkupdate16".getBytes(StandardCharsets.UTF_8);
	/**
	 * Number of bytes in a HmacSHA256 result, and so in the digest prefix of a signed body.
	 */
	private static final int SIGN_LENGTH = 32;

	public static byte[] encode(String json, boolean encrypt, boolean sign) throws IOException {
		byte[] data = json.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(baos);
		if (sign) {
			// The digest covers only the JSON bytes and sits inside the compressed stream.
			gzip.write(digest(data));
		}
		gzip.write(data);
		// Closing writes the GZIP trailer, so the byte array must be taken after it.
		gzip.close();
		byte[] validCompressData = baos.toByteArray();
		return encrypt ? crypt(Cipher.ENCRYPT_MODE, validCompressData) : validCompressData;
	}

	public static String decode(InputStream in, boolean encrypt, boolean sign) throws IOException {
		byte[] data = readAll(in);
		if (encrypt) {
			data = crypt(Cipher.DECRYPT_MODE, data);
		}
		data = readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
		if (sign) {
			// Without this check, copyOfRange would throw an unchecked exception for bodies under
			// 32 bytes.
			if (data.length < SIGN_LENGTH) {
				throw new IOException("unsigned payload");
			}
			byte[] json = Arrays.copyOfRange(data, SIGN_LENGTH, data.length);
			if (!MessageDigest.isEqual(Arrays.copyOf(data, SIGN_LENGTH), digest(json))) {
				throw new IOException("bad signature");
			}
			data = json;
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	private static byte[] digest(byte[] data) throws IOException {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static byte[] crypt(int mode, byte[] data) throws IOException {
		try {
			// PKCS5 padding always adds 1 to 16 bytes; for example, 100 compressed bytes encrypt
			// to 112, and 112 bytes encrypt to 128.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Reads to the end of the stream and leaves closing it to the caller.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bt = new byte[1024];
		int len;
		while ((len = in.read(bt)) != -1) {
			baos.write(bt, 0, len);
		}
		return baos.toByteArray();
	}
}
