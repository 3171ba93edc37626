package com.hcl.products.onetest.datasets.service.persistence;

import java.util.List;

/**
 * Custom repository for DBDatasetMetadata.
 * This uses Criteria queries because column names are stored as an element collection
 * which lets you pull list possession information (list contains X name) but doesn't
 * allow for searching on the column name list itself.
 */
public interface DBDatasetMetadataRepositoryCustom {
	/**
	 * Finds datasets whose columns include every desired name; a null argument applies no filter
	 * for that field.
	 */
	public List<DBDatasetMetadata> findMatchingColumnNames(String projectId, String dbCache, List<String> desiredColumnNames);
}
