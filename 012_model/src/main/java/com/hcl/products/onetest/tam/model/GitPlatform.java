/*
 * The two git hosting platforms that a GitAPICredential can name.
 */
package com.hcl.products.onetest.tam.model;

public enum GitPlatform {
    GITHUB, GITLAB
}
