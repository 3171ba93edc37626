package com.hcl.products.onetest.datasets.model;

/**
 * Where a dataset comes from: a test asset, the data fabrication server, or this service.
 */
public enum OriginEnum {
    /**
     * Constant names are the serialized values; renaming one breaks existing JSON.
     */
    TAM, OTD, LOCAL
}
