/*
 * Spring transactional service that turns repository rows into Dataset models and writes models
 * back as rows. Every method converts the Cache enum with toString to match the stored string, so
 * a null cache fails before any query runs. Reads run in read-only transactions and map each row
 * through toModel. Save and delete first look up the row with the same datasetId, cache and cursor
 * id, so that key decides which row is updated or removed.
 */
package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service Implementation for managing dataset metadata in the database.
 * Takes the raw dataset data and transforms it into objects from the domain-specific model that is the common currency within the application.
 */
@Service
@Transactional
public class DBDatasetMetadataServiceJPA implements IDBDatasetMetadataService {
	
    private final Logger log = LoggerFactory.getLogger(DBDatasetMetadataServiceJPA.class);

	/**
	 * Supplied through the constructor; all queries, including the custom column-name search, go
	 * through it.
	 */
	private DBDatasetMetadataRepository dBDatasetMetadataRepository;
	
	public DBDatasetMetadataServiceJPA(DBDatasetMetadataRepository dBDatasetMetadataRepository) {
		this.dBDatasetMetadataRepository = dBDatasetMetadataRepository;
	}

	@Override
	@Transactional(readOnly = true)
     public List<Dataset> searchByProjectId(String projectId, DatasetsConstants.Cache dbCache) {
    	final List<Dataset> datasetsInProject = new ArrayList<>();
        // Rows are mapped one by one, so an empty result gives an empty list, never null.
        final List<DBDatasetMetadata> dbList = dBDatasetMetadataRepository.findByProjectIdAndDbCache(projectId, dbCache.toString());
 
         //Map from the database representation of a dataset to the canonical domain model used by the application
        for (final DBDatasetMetadata dBDatasetMetadata : dbList) {
        	datasetsInProject.add(dBDatasetMetadata.toModel());
		}
        return datasetsInProject;
    }

    @Override
	@Transactional(readOnly = true)
    public List<Dataset> searchByProjectIdAndDataOrigin(String projectId, String dataOrigin, DatasetsConstants.Cache dbCache) {
    	final List<Dataset> datasetsInProject = new ArrayList<>();
        final List<DBDatasetMetadata> dbList = dBDatasetMetadataRepository.findByProjectIdAndDataOriginAndDbCache(projectId, dataOrigin, dbCache.toString());
 
         //Map from the database representation of a dataset to the canonical representation used within this microservice.
        for (final DBDatasetMetadata dBDatasetMetadata : dbList) {
        	datasetsInProject.add(dBDatasetMetadata.toModel());
		}

    	return datasetsInProject;
    }

	@Override
	@Transactional(readOnly = true)
	public List<Dataset> searchByProjectIdAndRecalc(String projectId, Boolean recalc, DatasetsConstants.Cache dbCache) {
        final List<Dataset> datasetsInProject = new ArrayList<>();
        final List<DBDatasetMetadata> dbList = dBDatasetMetadataRepository.findByProjectIdAndRecalcAndDbCache(projectId, recalc, dbCache.toString());

        //Map from the database representation of a dataset to the canonical domain model representation used by the app.
        for (final DBDatasetMetadata dBDatasetMetadata : dbList) {
        	datasetsInProject.add(dBDatasetMetadata.toModel());
		}
        return datasetsInProject;		
	}

	@Override
	@Transactional(readOnly = true)
	public Optional<Dataset> findByDatasetId(String datasetId, DatasetsConstants.Cache dbCache, String cursorId) {
		final Optional<DBDatasetMetadata> result = dBDatasetMetadataRepository.findByDatasetIdAndDbCacheAndCursorId(datasetId, dbCache.toString(), cursorId);
		if (result.isPresent()) {
			// Maps the single matching row; when none exists, an empty Optional is returned rather
			// than null.
			return Optional.of(result.get().toModel());
		} else {
			return Optional.empty(); 
		}
	}

	@Override
	public Dataset save(Dataset dataset, DatasetsConstants.Cache dbCache, String cursorId, Boolean recalc) {
		// The entity is built first so that its datasetId, taken from the model, drives the lookup
		// for an existing row.
		final DBDatasetMetadata dBDatasetMetadata = new DBDatasetMetadata(dataset, dbCache, cursorId, recalc);
		final Optional<DBDatasetMetadata> oldVersion = dBDatasetMetadataRepository.findByDatasetIdAndDbCacheAndCursorId(
				dBDatasetMetadata.getDatasetId(), dbCache.toString(), cursorId);

		if (oldVersion.isPresent()) {
			// Reusing the stored id turns the repository save into an update of that row. Without
			// it, each save would insert another row with the same datasetId, cache and cursor id.
			dBDatasetMetadata.setId(oldVersion.get().getId());
		}

		final DBDatasetMetadata result = dBDatasetMetadataRepository.save(dBDatasetMetadata);
		// The result is mapped from the saved entity, so it reflects the stored form: duplicate
		// column names are removed and a null row count comes back as 0.
		final Dataset retVal = result.toModel();
		log.trace("Saved dataset : {}", retVal);
		return retVal;
	}

	@Override
	public void delete(Dataset dataset, DatasetsConstants.Cache dbCache, String cursorId) {
		final Optional<DBDatasetMetadata> existing =  dBDatasetMetadataRepository.findByDatasetIdAndDbCacheAndCursorId(dataset.getDatasetId(), dbCache.toString(), cursorId);
		if (existing.isPresent()) {
			// Deletes by the found row's id; an absent row is only logged at debug level and
			// raises nothing.
			dBDatasetMetadataRepository.deleteById(existing.get().getId());
			log.trace("Deleted dataset : {}", dataset.getDatasetId());
		} else {
			log.debug("Could not find dataset : {}", dataset.getDatasetId());			
		}
	}
	
	@Override
	public List<Dataset> searchByColumnNames(String projectId, DatasetsConstants.Cache dbCache, List<String> columnNames) {
		log.debug("Request to search datasets by column names {} in project {}, cache {}", columnNames, projectId, dbCache);

        final List<Dataset> matchingDatasets = new ArrayList<>();
        // Delegates to the custom criteria query, which returns only rows without a cursor id that
        // contain every listed column.
        final List<DBDatasetMetadata> dbList = dBDatasetMetadataRepository.findMatchingColumnNames(projectId, dbCache.toString(), columnNames);
 
         //Map from the database representation of a dataset to the canonical domain model used by the application
        for (final DBDatasetMetadata dBDatasetMetadata : dbList) {
        	matchingDatasets.add(dBDatasetMetadata.toModel());
        	log.trace("Found dataset : {}", dBDatasetMetadata);
		}
        return matchingDatasets;
	}
	
}
