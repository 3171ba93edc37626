/*
 * Supplies bounded random ints from a SecureRandom using the "SHA2DRBG" algorithm when the
 * platform provides it, and from java.util.Random otherwise; exactly one of the two fields is set.
 */
package com.hcl.products.onetest.datasets.internal;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class DPRandom {

    SecureRandom sRandom;
    Random random;

    public DPRandom() {

        try {
            sRandom = SecureRandom.getInstance("SHA2DRBG");
        } catch (NoSuchAlgorithmException e) {
            sRandom = null;
            random = new Random();
        }

    }

    public int nextInt(int n) {

        if (sRandom != null) {
            return sRandom.nextInt(n);
        } else {
            return random.nextInt(n);
        }
    }

}
