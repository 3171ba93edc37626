/*
 * Holds shared constant values for the datasets service: ports, URL schemes, the gateway host
 * name, REST path prefixes, file encoding names, the test profile name and the cleanup interval.
 * Nested holders re-expose single model enum values, so callers can reach them through this class.
 */
package com.hcl.products.onetest.datasets.service.util;

import com.hcl.products.onetest.datasets.model.DatasetTypeEnum;
import com.hcl.products.onetest.datasets.model.OriginEnum;

/**
 * This is a helper class to declare shared constants
 */

public final class DatasetsConstants {


	public static final int     SECRETS_PORT                   = 8080;
    public static final int     TAM_PORT                       = 8900;
    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_HTTP = "http";
    public static final String GATEWAY_HOSTNAME                = "gateway";
    public static final int     GATEWAY_PORT                   = 8080;
    public static final String  OTS_URL_PROJECTS               = "/rest/projects/";
    public static final String  OTS_URL_OTD                    = "/onetest-data/rest/v1/otd/projects/";
    public static final String FILE_ENCODING_ZIP = "zip";
    public static final String FILE_ENCODING_GZIP = "gzip";
	public static final String TEST_PROFILE_NAME = "test";
    
    /**
     * default cleanup interval
     */
    public static final long DATASET_CLEANUP_INTERVAL                 = 60;

	/**
	 * Throws so that even a reflective instantiation fails, since only static members are meant to
	 * be used.
	 */
	private DatasetsConstants() {
		throw new IllegalStateException("Utility class");
	}
	
	/**
	 * Origins of a dataset, as the model's OriginEnum.
	 */
	public static final class Origin {
		/**
		 * Alias of the model's OTD origin, kept identical to the enum constant.
		 */
		public static final OriginEnum OTD = OriginEnum.OTD;

		private Origin() {
		}
	}

	/**
	 * Types of a dataset, as the model's DatasetTypeEnum.
	 */
	public static final class DatasetType {
		public static final DatasetTypeEnum SCHEMA = DatasetTypeEnum.SCHEMA;

		private DatasetType() {
		}
	}
}
