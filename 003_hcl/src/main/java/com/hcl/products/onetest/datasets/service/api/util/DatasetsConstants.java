/*
 * Holds shared constants for the datasets service: two service ports, compression names, a cleanup
 * interval, dataset origin labels and the cache kinds.
 */
package com.hcl.products.onetest.datasets.service.api.util;

public final class DatasetsConstants {

    public static final int SECRETS_PORT = 8080;
    public static final int TAM_PORT = 8900;
    public static final String FILE_ENCODING_ZIP = "zip";
    public static final String FILE_ENCODING_GZIP = "gzip";
    public static final long DATASET_CLEANUP_INTERVAL = 60L;
    public static final String ORIGIN_TAM = "TAM";
    public static final String ORIGIN_OTD = "OTD";
    public static final String ORIGIN_LOCAL = "LOCAL";

    /**
     * Throwing here means the holder cannot be instantiated, even through reflection.
     */
    private DatasetsConstants() {
        throw new IllegalStateException("Utility class");
    }

    public static enum Cache {
        ORIGINAL,
        ACTIVE
    };
}
