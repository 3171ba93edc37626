/*
 * Contract for encrypting strings and exporting the key string needed to decrypt them.
 */
package com.hcl.products.onetest.datasets.security;

public interface ISecureEncrypt {

	@SuppressWarnings("deprecation")
	String encrypt(String data);
	String getEncryptedKey();

}
