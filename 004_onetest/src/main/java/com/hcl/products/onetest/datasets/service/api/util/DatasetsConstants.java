/*
 * Holds shared constants for the dataset service, including the cursor lifespan and cleanup
 * interval in seconds.
 */
package com.hcl.products.onetest.datasets.service.api.util;

public final class DatasetsConstants {

	public static final String API_VERSION = "1.4";
	public static final String FILE_ENCODING_ZIP = "zip";
	public static final String FILE_ENCODING_GZIP = "gzip";
	// default cursor lifespan
	public static final long DEFAULT_CURSOR_LIFESPAN = 15L * 60L;

	// interval of the dataset cursor cleanup
	public static final long DATASET_CLEANUP_INTERVAL = 60L;

	private DatasetsConstants() {
		throw new IllegalStateException("Utility class");
	}
	
	/**
	 * ORIGINAL holds the copy last read from TAM; ACTIVE holds the working copy that is refreshed
	 * from it.
	 */
	public static enum Cache {
		ORIGINAL,
		ACTIVE;
	}	

}
