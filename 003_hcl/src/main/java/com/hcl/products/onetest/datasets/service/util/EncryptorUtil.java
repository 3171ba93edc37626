package com.hcl.products.onetest.datasets.service.util;

import com.hcl.products.onetest.datasets.security.ISecureEncrypt;
import com.hcl.products.onetest.datasets.security.internal.DataSetEncryption;

import java.security.InvalidKeyException;

/**
 * Static helpers around DataSetEncryption. The class cannot be instantiated.
 */
public class EncryptorUtil {

    EncryptorUtil(){throw  new IllegalStateException("Tried to instantiate utility class.");}

    /**
     * Encrypts the password
     */
    public static String encrypt(String password){
        ISecureEncrypt encryptor = DataSetEncryption.getEncryptor(password);
        return encryptor.getEncryptedKey();
    }

    /**
     * Checks whether a password is valid
     * @return true if the password is valid, false otherwise
     */
    public static boolean isValid(String password, String encryptedKey){
        // An InvalidKeyException from the decryptor is treated as a wrong password. Any other
        // exception propagates to the caller.
        try {
            DataSetEncryption.getDecryptor(password, encryptedKey);
            return true;
        } catch (InvalidKeyException e) {
            return false;
        }
    }
}
