/*
 * Encrypts data with AES-GCM under a random 32-byte primary key. That key is itself wrapped by a
 * 32-byte user key derived from the password with Argon2id and a salt. A null encryptedKey makes
 * the constructor create a fresh salt and primary key. Otherwise the constructor parses the string
 * from getEncryptedKey, rederives the user key from the stored salt and unwraps the primary key.
 * Every ciphertext, including the wrapped key, is Base64 of a 12-byte IV followed by the GCM
 * output with its 128-bit tag.
 */
package com.hcl.products.onetest.datasets.security.internal;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.exceptions.DataSetSecurityException;
import com.hcl.products.onetest.datasets.security.ISecureDecrypt;
import com.hcl.products.onetest.datasets.security.ISecureEncrypt;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;
import org.bouncycastle.util.Arrays;

public class SecureSharedV2 implements ISecureEncrypt, ISecureDecrypt {

	
	protected static final String CIPHER_TYPE = "AES/GCM/NoPadding";
	protected static final String KEYSPEC_TYPE = "AES";
	/**
	 * Used only to wrap and unwrap the primary key, never to encrypt data.
	 */
	protected byte[]  userKeyBytes;
	/**
	 * Stored inside the encrypted key string so the same user key can be rederived from the
	 * password.
	 */
	protected byte[]  userKeySalt;
	protected byte[] primaryKeyBytes;
	SecretKeySpec primaryKeySpec;
	
	
	/**
	 * Skipped by length when the salt is parsed back, so changing this text breaks reading keys
	 * already stored. DataSetEncryption recognises the new format by its leading "$argon".
	 */
	protected static final String ARGON_PREFIX = "$argon2d$v=19$m=65536,t=3,p=2$";

	protected byte[] getRandom(int size) {
		var bytes = new byte[size];
		rnd.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Random source for salts, keys and IVs
	 **/
	private static SecureRandom rnd;
	static {
		// Tries the non-blocking native generator first and falls back to the strong instance. If
		// both are missing, the class fails to initialise with DataSetSecurityException.
		try {
			rnd = SecureRandom.getInstance("NativePRNGNonBlocking");
		} catch (NoSuchAlgorithmException e) {
			try {
				rnd = SecureRandom.getInstanceStrong();
			} catch (NoSuchAlgorithmException e1) {
				throw new DataSetSecurityException("Unable to get Random algorithm", e1);
			}
		};
	}
	

	public SecureSharedV2(String password, String encryptedKey) throws InvalidKeyException {	
		userKeyBytes = null;
		userKeySalt = null;
		primaryKeyBytes = null;
		if(encryptedKey == null) {
			generateUserKeyBytes(password, null);
			primaryKeyBytes = getRandom(32);
			primaryKeySpec = new SecretKeySpec(primaryKeyBytes, KEYSPEC_TYPE);
		} else {
			decryptEncryptedKey(password, encryptedKey);
		}	
	}

	/**
	 * Turns user password into key bytes
	 * @param password The users password
	 * @param salt a randomish value. if Null then a random one is generated
	 */
	protected void generateUserKeyBytes(String password, byte[] salt) {
		Argon2BytesGenerator encryptor = new Argon2BytesGenerator();
		if(salt != null) {
			this.userKeySalt = salt;
		} else {
			this.userKeySalt = getRandom(32);
		}
		
		// Any change to the type, version, iterations, memory or parallelism derives a different
		// user key, and existing encrypted keys can then no longer be opened.
		var builder = new Argon2Parameters.Builder(Argon2Parameters.ARGON2_id)
				 .withVersion(Argon2Parameters.ARGON2_VERSION_13)
				 .withIterations(3)
				 .withMemoryAsKB(65536)
				 .withParallelism(2)
				 .withSalt(this.userKeySalt);
		
		encryptor.init(builder.build());
		userKeyBytes = new byte[32];
		// A null password throws NullPointerException here.
		encryptor.generateBytes(password.getBytes(StandardCharsets.UTF_8), userKeyBytes, 0, userKeyBytes.length);
	}

	/**
	 * Extracts primary key and the Salt used to derive the user Key
	 * @param password The user password
	 * @param encryptedKey The value returned from getEncryptedKey
	 * @throws InvalidKeyException The encrypted key is corrupt or the password is wrong
	 */
	protected void decryptEncryptedKey(String password, String encryptedKey) throws InvalidKeyException {
		try {
			//Extract the UserKey salt and the encrypted primary key.
			var keyParts = encryptedKey.split("\\*");
			if (keyParts.length != 2) {
				throw new InvalidKeyException("Encrypted Key is corrupt");
			} 
			// Assumes the first part begins with the prefix and drops that many characters without
			// checking them.
			generateUserKeyBytes(password, Base64.decodeBase64(keyParts[0].substring(ARGON_PREFIX.length())));
			// A wrong password yields a different user key, so the GCM tag check fails with a
			// BadPaddingException subtype. That exception is rethrown as InvalidKeyException.
			primaryKeyBytes = decryptKey(userKeyBytes, keyParts[1]);
			primaryKeySpec = new SecretKeySpec(primaryKeyBytes, KEYSPEC_TYPE);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException 
				| BadPaddingException | InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException("Encrypted key is invalid",e);
		}
	}

	protected byte[] decryptKey(byte[] key, String value)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		SecretKeySpec secretKey = new SecretKeySpec(key, KEYSPEC_TYPE);
		return decrypt(secretKey, Base64.decodeBase64(value));
	}

	@Override
	public String encrypt(String value) {
		// A null value throws NullPointerException.
		return encrypt(this.primaryKeySpec, value.getBytes(StandardCharsets.UTF_8));
	}

	private String encrypt(SecretKeySpec key, byte[] value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

			// Each call uses a fresh IV because reusing an IV with the same GCM key breaks its
			// security.
			var iv = getRandom(12);
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			var encrypted = cipher.doFinal(value);

			// A 5-byte plaintext gives 12 IV bytes, 5 ciphertext bytes and a 16-byte tag, 33 bytes
			// in all, which is 44 Base64 characters.
			return Base64.encodeBase64String(Arrays.concatenate(iv, encrypted));
		} catch (InvalidKeyException 
			| IllegalBlockSizeException 
			| BadPaddingException
			| InvalidAlgorithmParameterException 
			| NoSuchAlgorithmException
			| NoSuchPaddingException  e) {
			throw new DataSetSecurityException("Encrypt failed",e);
		}
	}

	@Override
	public String getEncryptedKey() {
		// The random IV changes on every call, so repeated calls return different strings that all
		// unwrap to the same primary key.
		var secretKey = new SecretKeySpec(userKeyBytes, KEYSPEC_TYPE);
		var encryptedPrimaryKey = encrypt(secretKey, primaryKeyBytes);	
		return ARGON_PREFIX + Base64.encodeBase64String(userKeySalt) + "*" + encryptedPrimaryKey;
	}

	@Override
	public String decrypt(String value) throws DataSetException {
		try {
			// Bad Base64, input that is too short, a wrong key or tampered data all surface as
			// DataSetException.
			return new String(decrypt(this.primaryKeySpec, Base64.decodeBase64(value)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new DataSetException("Data to be decrypted was invalid", e);
		}		
	}

	private byte[] decrypt(SecretKeySpec primaryKeySpec, byte[] value)
			throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(CIPHER_TYPE);
		// Reads the IV from the first 12 bytes, matching the layout that encrypt writes.
		cipher.init(Cipher.DECRYPT_MODE, primaryKeySpec, new GCMParameterSpec(128, value, 0, 12));
		// The remaining bytes are the ciphertext plus tag, and doFinal verifies the tag before
		// returning the plaintext.
		return cipher.doFinal(value, 12, value.length - 12);
	}

}
