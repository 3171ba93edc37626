/*
 * Stores and looks up Dataset models as DBDatasetMetadata records through a Spring repository.
 * Every query is scoped by an id together with the string form of a Cache value, so the same
 * dataset id can have separate records in different caches. Read methods run in read-only
 * transactions and turn each record back into a model with toModel. Save and delete first find the
 * stored record by dataset id and cache; save reuses that record's id, and delete removes it by
 * that id.
 */
package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsConstants.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DBDatasetMetadataServiceJPA implements IDBDatasetMetadataService {
	private final Logger log = LoggerFactory.getLogger(DBDatasetMetadataServiceJPA.class);

	private DBDatasetMetadataRepository dBDatasetMetadataRepository;

	/**
	 * Constructs a new DBDatasetMetadataServiceJPA using a spring managed
	 * DBDatasetMetadataRepository
	 */
	public DBDatasetMetadataServiceJPA(DBDatasetMetadataRepository dBDatasetMetadataRepository) {
		this.dBDatasetMetadataRepository = dBDatasetMetadataRepository;
	}

	@Override
	@Transactional(readOnly = true)
	public List<Dataset> searchByProjectId(String projectId, Cache dbCache) {
		log.debug("Request to search datasets by project {} in cache {}", projectId, dbCache);
		List<Dataset> datasetsInProject = new ArrayList<>();
		// search for the project in the specified cache
		List<DBDatasetMetadata> dbList = dBDatasetMetadataRepository.findByProjectIdAndDbCache(projectId, dbCache.toString());
		// Each record is converted in repository order; if nothing matches, the result is an empty
		// list rather than null.
		for (DBDatasetMetadata dBDatasetMetadata : dbList) {
			datasetsInProject.add(dBDatasetMetadata.toModel());
		}
		return datasetsInProject;
	}
	
	/**
	 * 
	 * @see IDBDatasetMetadataService
	 */
	@Override
	@Transactional(readOnly = true)
	public Optional<Dataset> findByDatasetId(String datasetId, Cache dbCache) {
		log.debug("Request to search for dataset {} in cache {}", datasetId, dbCache.toString());
		// Cache is matched by its toString form, the same form every query in this class uses.
		Optional<DBDatasetMetadata> result = dBDatasetMetadataRepository.findByDatasetIdAndDbCache(datasetId, dbCache.toString());
		// An absent record maps to Optional.empty; a present one is converted with toModel.
		if (result.isPresent()) {
			return Optional.of(result.get().toModel());
		}
		return Optional.empty();
	}

	@Override
	public Dataset save(Dataset dataset, Cache dbCache) {
		log.debug("Request to save dataset {} in cache {}", dataset, dbCache);
		// A fresh record is built from the model and cache; its id is copied below only when a
		// stored record already exists.
		DBDatasetMetadata dBDatasetMetadata = new DBDatasetMetadata(dataset, dbCache);
		// reuse the id of an existing record so the save updates it
		Optional<DBDatasetMetadata> oldVersion = dBDatasetMetadataRepository.findByDatasetIdAndDbCache(dBDatasetMetadata.getDatasetId(), dbCache.toString()); 
		if (oldVersion.isPresent()) {
			dBDatasetMetadata.setId(oldVersion.get().getId());
		}
		// The entity returned by the repository is converted, so the result shows what was stored
		// rather than the argument.
		DBDatasetMetadata result = dBDatasetMetadataRepository.save(dBDatasetMetadata);
		Dataset retVal = result.toModel();
		log.debug("Saved Dataset : {}", retVal);
		return retVal;
	}

	@Override
	public void delete(Dataset dataset, Cache dbCache) {
		log.debug("Request to delete dataset {} in cache {}", dataset, dbCache);
		// Only the model's dataset id and the cache are used for the lookup; other fields of the
		// argument are ignored.
		Optional<DBDatasetMetadata> existing = dBDatasetMetadataRepository.findByDatasetIdAndDbCache(dataset.getDatasetId(), dbCache.toString());
		if (existing.isPresent()) {
			// Deletion uses the stored record's id, not the dataset id; when no record matches,
			// nothing is deleted and no exception is thrown.
			dBDatasetMetadataRepository.deleteById(existing.get().getId());
			log.debug("Deleted Dataset : {}", dataset.getDatasetId());					
		} else {
			log.debug("Could not find dataset : {}", dataset.getDatasetId());
		}
	}
	
	/**
	 * @see IDBDatasetMetadataService
	 */
	@Override
	@Transactional(readOnly = true)
	public List<Dataset> searchByColumnNames(String projectId, Cache dbCache, List<String> columnNames) {
		log.debug("Request to search datasets by column names {} in project {}, cache {}", columnNames, projectId, dbCache);
		List<Dataset> matchingDatasets = new ArrayList<>();
		// The repository query does the column-name matching; this method only converts the
		// matches in order.
		List<DBDatasetMetadata> dbList = dBDatasetMetadataRepository.findMatchingColumnNames(projectId, dbCache.toString(), columnNames);
		for (DBDatasetMetadata dBDatasetMetadata : dbList) {
			matchingDatasets.add(dBDatasetMetadata.toModel());
			log.debug("Found datasetDB {}", dBDatasetMetadata);
		}
		return matchingDatasets;
	}
}
