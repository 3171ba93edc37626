// Stand-in for com.talnoro.utils.password.Password of the desktop tester's API (a host program, not
// served): a password as a password config, the form JPasswordProviderField keeps (the host
// encrypts it; here Base64, read back by GeneralUtils.getPlainTextPassword). Written from its callers
// (016_k8s).
package com.talnoro.utils.password;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Password {

    private Password() {
    }

    public static String encrypt(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }
}
