/*
 * Contract for turning an encrypted string back into plaintext, failing with DataSetException.
 */
package com.hcl.products.onetest.datasets.security;

import com.hcl.products.onetest.datasets.DataSetException;

public interface ISecureDecrypt {

	@SuppressWarnings("deprecation")
	String decrypt(String data) throws DataSetException;

}
