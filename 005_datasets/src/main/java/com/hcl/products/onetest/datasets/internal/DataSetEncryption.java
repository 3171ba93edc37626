/*
 * Encrypts dataset values with RC4 under a key built from a password's MD5 digest, storing the
 * ciphertext as uppercase hex, and reverses this with the same key. The private hex helpers are
 * shared by both directions, so what encryptValue writes, decryptValue reads back. A null key,
 * null value or empty value passes through unchanged, and cipher failures are logged and yield
 * null.
 */
package com.hcl.products.onetest.datasets.internal;

import com.hcl.products.onetest.datasets.util.DatasetsLogger;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/*
 * RC4 encryption with an MD5-derived key. It is not very secure; 
 * if sensible data has to be encrypted it will be necessary to enhance it, and migrate data existing if datasets are changed.
 */
public class DataSetEncryption {
	private DataSetEncryption() {
	}

	/**
	 * The 16-byte MD5 digest of the UTF-8 password becomes the raw RC4 key, so equal passwords
	 * give equal keys; a null return from here makes encryptValue and decryptValue pass values
	 * through unchanged.
	 */
	public static SecretKeySpec generateKey(String password) {
		try {
			byte[] pass = password.getBytes(StandardCharsets.UTF_8);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(pass);
			byte[] temp = md5.digest();
			SecretKeySpec keySpec = new SecretKeySpec(temp, "RC4");
			return keySpec;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Each byte gives two digits, high nibble first; masking with 0xFF maps negative bytes into
	 * 0–255, so byte -1 becomes 255 and is written as FF.
	 */
	private static String byteArrayToHexString(byte[] bytes) {
		char[] result = new char[bytes.length * 2];
		for (int i = 0, j = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			result[j++] = hexArray[v >>> 4];
			result[j++] = hexArray[v & 0x0F];
		}
		return new String(result);
	}

	/**
	 * Reads character pairs as high and low nibbles, e.g. "3A" gives 3*16+10 = 58; the length is
	 * halved, so an odd trailing character is ignored.
	 */
	private static byte[] hexStringToByteArray(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0, j = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((Character.digit(hex.charAt(j++), 0x10) << 4)
					+ Character.digit(hex.charAt(j++), 0x10));
		}
		return bytes;
	}

	public static String encryptValue(String value, SecretKeySpec key) {
		if (key == null || value == null || value.equals("")) {
			return value;
		}
		try {	
		    @SuppressWarnings("squid:S5542") //sonarqube
			Cipher cipher = Cipher.getInstance("RC4");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			// RC4 works byte for byte, so the hex result is twice as long as the UTF-8 input.
			byte[] code = cipher.update(value.getBytes(StandardCharsets.UTF_8));
			return byteArrayToHexString(code);
		} catch (InvalidKeyException e) {
			DatasetsLogger.getLogger().error("encryptValue InvalidKey ", e);
		} catch (NoSuchAlgorithmException e) {
			DatasetsLogger.getLogger().error("encryptValue NoSuchAlg ", e);
		} catch (NoSuchPaddingException e) {
			DatasetsLogger.getLogger().error("encryptValue NoSuchPadd ", e);
		}
		return null;
	}

	public static String decryptValue(String value, SecretKeySpec key) {
		if (key == null || value == null || value.equals("")) {
			return value;
		}
		try {
		    @SuppressWarnings("squid:S5542") //sonarqube
			Cipher cipher = Cipher.getInstance("RC4");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] text = hexStringToByteArray(value);
			byte[] code = cipher.update(text);
			return new String(code, StandardCharsets.UTF_8);
		} catch (InvalidKeyException e) {
			DatasetsLogger.getLogger().error("decryptValue InvalidKey ", e);
		} catch (NoSuchAlgorithmException e) {
			DatasetsLogger.getLogger().error("decryptValue NoSuchAlg ", e);
		} catch (NoSuchPaddingException e) {
			DatasetsLogger.getLogger().error("decryptValue NoSuchPadd ", e);
		}
		return null;
	}

	/**
	 * Hashes rather than encrypts: the result is the value's UTF-8 MD5 digest as 32 hex
	 * characters, one-way and independent of any password.
	 */
	public static String encryptKey(String value) {
		try {
			return byteArrayToHexString(MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			DatasetsLogger.getLogger().error("encryptKey NoSuchAlg ", e);
			return null;
		}
	}
}
