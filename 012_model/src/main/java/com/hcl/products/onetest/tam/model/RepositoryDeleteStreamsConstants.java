/*
 * Two fixed names for the repository delete input and output streams, held in a class that cannot
 * be instantiated.
 */
package com.hcl.products.onetest.tam.model;

public final class RepositoryDeleteStreamsConstants {
    public static final String DELETE_INPUT = "repository-delete-in";
    public static final String DELETE_OUTPUT = "repository-delete-out";
    
    private RepositoryDeleteStreamsConstants() {
        
    }
}
