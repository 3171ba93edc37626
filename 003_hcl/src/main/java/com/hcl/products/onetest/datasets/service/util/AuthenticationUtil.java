package com.hcl.products.onetest.datasets.service.util;

import java.security.Principal;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.oauth2.core.OAuth2AuthenticatedPrincipal;

/**
 * This utility class centralizes the retrieving, extraction and compilation of various pieces of identifying user-related information.
 */
public final class AuthenticationUtil {

    private AuthenticationUtil() {
        /* Private constructor to suppress instantiation */
    }

    /**
     * Given an optional Principal, return an appropriate user identifier.
     *
     * @param principal the principal of the current request, which may be null
     * @return the sub or name in the case of OAuth2, or the principal's name, or "" if unable to obtain
     *    an appropriate identifier
     */
    public static final String getUserId(final Principal principal) {
        // Stays null for a null principal, which the final default turns into an empty string.
        String name = null;
        if (principal instanceof OAuth2AuthenticatedPrincipal) {
            name = getOAuth2UserId((OAuth2AuthenticatedPrincipal) principal);
        } else if (principal != null) {
            name = principal.getName();
        }

        // Both null and empty names become "", so callers always get a non-null id.
        return StringUtils.defaultIfEmpty(name, "");
    }

    /**
     * Given an {@link OAuth2AuthenticatedPrincipal}, return its associated sub or, failing that, its name.
     *
     * @param auth the auth principal in question
     * @return the sub, or the name if there is no sub
     */
    public static final String getOAuth2UserId(final OAuth2AuthenticatedPrincipal auth) {
        // Falls back to the principal name when sub is absent, empty or not a String.
        return StringUtils.defaultIfEmpty(getOAuthAtrribute(auth, "sub"), auth.getName());
    }

    /**
     * Given an optional Principal, return its associated preferred username.
     *
     * @param principal the principal in question
     * @return the preferred username in the case of OAuth2
     */
    public static final String getOAuth2PreferredUsername(final Principal principal) {
        // Non-OAuth2 principals, including null, have no preferred username.
        if (!(principal instanceof OAuth2AuthenticatedPrincipal)) {
            return null;
        }

        return getOAuthAtrribute(((OAuth2AuthenticatedPrincipal) principal), "preferred_username");
    }

    private static String getOAuthAtrribute(final OAuth2AuthenticatedPrincipal auth, final String key) {
        final Object value = auth.getAttribute(key);
        // Non-String attribute values, such as numbers or lists, are treated as absent and give
        // null.
        if (value instanceof String) {
            return (String) value;
        }

        return null;
    }
}
