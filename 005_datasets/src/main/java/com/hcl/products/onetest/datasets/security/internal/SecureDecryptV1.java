/*
 * Decrypts values in the older format, in which the stored key string is the uppercase hex MD5
 * digest of the password. The constructor checks the password against that string, then derives an
 * RC4 key from the password's MD5 digest. decrypt hex-decodes a value and runs it through RC4 with
 * that key. Decryption is the only operation offered.
 */
package com.hcl.products.onetest.datasets.security.internal;

import com.hcl.products.onetest.datasets.security.ISecureDecrypt;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

@Deprecated
public class  SecureDecryptV1 implements ISecureDecrypt {

    /**
     * Stays null if MD5 is unavailable, and decrypt then returns its input unchanged.
     */
    SecretKeySpec primaryKey;

    public SecureDecryptV1(String password, String encryptedKey) throws InvalidKeyException{
        try {
            // A null encryptedKey skips the password check, while a non-null one must match the
            // hex digest exactly, including its uppercase letters.
            if (encryptedKey != null && !encryptedKey.equals(encryptKey(password))){
                throw new InvalidKeyException("password is invalid");
            } else {
                // A null password throws NullPointerException here or inside encryptKey.
                byte[] pass = password.getBytes(StandardCharsets.UTF_8);
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(pass);
                byte[] temp = md5.digest();
                // The 16-byte MD5 digest is used directly as the RC4 key.
                primaryKey = new SecretKeySpec(temp, "RC4");
            }
		} catch (NoSuchAlgorithmException e) {
			DatasetsLogger.getLogger().error("Invalid algorithm ", e);
		}
    }

    @Override
    public String decrypt(String value) { 
        // Null and empty input come back unchanged rather than being decrypted.
        if (primaryKey == null || value == null || value.equals("")) return value;
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.DECRYPT_MODE, primaryKey);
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
        // Reached only after a logged cipher failure, so callers get null, not an exception.
        return null;
    }

    /**
     * Returns the MD5 digest as 32 uppercase hex characters, or null if MD5 is unavailable.
     */
    private String encryptKey (String value) {
        try {
            return byteArrayToHexString(MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			DatasetsLogger.getLogger().error("encryptKey NoSuchAlg ", e);
            return null;
		}
    }

    private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    private String byteArrayToHexString(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        int j = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte into 0 to 255 before indexing, so (byte)0xF0, which is
            // -16, becomes 240 and yields "F0".
            int v = bytes[i] & 0xFF;
            result[j++] = HEX_ARRAY[v >>> 4];
            result[j++] = HEX_ARRAY[v & 0x0F];
        }
        return new String(result);
    }

    /**
     * Pairs hex digits into bytes, so "A5" gives (10 << 4) + 5 = 165, which is byte 0xA5. An odd
     * trailing character is dropped, and a non-hex character becomes -1 without any error.
     */
    private byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        int j = 0;
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(j++), 16) << 4)
                    + Character.digit(hex.charAt(j++), 16));
        }
        return bytes;
    }

}
