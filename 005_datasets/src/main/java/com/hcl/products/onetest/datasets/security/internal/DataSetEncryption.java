package com.hcl.products.onetest.datasets.security.internal;

import com.hcl.products.onetest.datasets.exceptions.NeedMigrationException;
import com.hcl.products.onetest.datasets.security.ISecureDecrypt;
import com.hcl.products.onetest.datasets.security.ISecureEncrypt;

import java.security.InvalidKeyException;

/**
 * Static factory that picks the handler by key format. Keys starting with "$argon" use
 * SecureSharedV2, and any other key uses SecureDecryptV1.
 */
public class DataSetEncryption {
	
	private DataSetEncryption(){
	//Cannot be instantiated
	}
	
	/**
	 * Null counts as not Argon, so callers handle the null case themselves.
	 */
	private static boolean isArgon(String encryptedKey) {
		return encryptedKey != null && encryptedKey.startsWith("$argon");
	}

	/**
	 * Get the decryptor.  To use AES-GCM on a new encrypted key, use getEncryptor
	 * @param password The users password
	 * @param encryptedKey The value from getEncrypted key
	 * @return An AES-GCM Decryptor for Argon keys, otherwise a V1 Decryptor
	 * @throws InvalidKeyException You password was wrong
	 */
	public static ISecureDecrypt getDecryptor(String password, String encryptedKey) throws InvalidKeyException {
		if(isArgon(encryptedKey)) {
			return new SecureSharedV2(password, encryptedKey);
		}
		// Also reached with a null key, in which case SecureDecryptV1 skips the password check.
		return new SecureDecryptV1(password, encryptedKey);
	}
	

	/**
	 * Get the encrypter.
	 * <br>If a null encrypted key is specified, then the AES-GCM encrypter will be returned
	 * <br> The recommended approach is as follows:
	 * <pre>
	 * 
	 * try {
	 *   ISecureEncrypt encrypt = getEncryptor(pw, key);
	 * } catch (InvalidKeyException e) {
	 *   //Bad Password - Prompt for new password
	 * } catch (NeedMigrationException e) {
	 *   //Obsolete V1 Key - create new key
	 *   ISecureEncrypt encrypt = getEncryptor(pw, null);
	 * }
	 * 		 
	 * </pre>
	 * 
	 * @param password The users password
	 * @param encryptedKey The value from getEncrypted key
	 * @return An AES-GCM Encryptor
	 * @throws InvalidKeyException You password was wrong
	 * @throws NeedMigrationException you tried use to this for a deprecated password
	 */
	public static ISecureEncrypt getEncryptor(String password, String encryptedKey) throws InvalidKeyException, NeedMigrationException {
		// A null key passes and means a fresh random primary key is created; only a non-null,
		// non-Argon key needs migration.
		if(!isArgon(encryptedKey) && encryptedKey != null) {
			throw new NeedMigrationException();
		}

		return new SecureSharedV2(password, encryptedKey);
	}

	/**
	 * Creates an encryptor with a new key
	 * @param password The users password
	 * @return An AES-GCM Encryptor, or null if it could not be created
	 */
	public static ISecureEncrypt getEncryptor(String password) {
		try {
			return getEncryptor(password, null);
		} catch (InvalidKeyException | NeedMigrationException e) {
			// Both exceptions are swallowed here, so callers must check for null.
			return null;
		}		
	}
}
