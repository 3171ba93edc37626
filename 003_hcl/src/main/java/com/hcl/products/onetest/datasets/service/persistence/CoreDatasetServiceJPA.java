/*
 * Keeps core dataset records in a JPA repository. Callers address a record by project id and
 * canonical path rather than by the internal entity id. Reads map entities to CoreDataset models.
 * Save looks up an existing row by that pair and reuses its id, so the write updates that row
 * instead of adding a duplicate. Delete resolves the pair to the internal id first. Each method
 * runs in a transaction; the one for searchByProjectId is read-only.
 */
package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.CoreDataset;
import com.hcl.products.onetest.datasets.service.persistence.domain.CoreDatasetEntity;
import com.hcl.products.onetest.datasets.service.persistence.repository.CoreDatasetRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CoreDatasetServiceJPA implements ICoreDatasetService {

	private static final Logger LOGGER = LoggerFactory.getLogger(CoreDatasetServiceJPA.class);

	private CoreDatasetRepository coreDatasetRepository;

	public CoreDatasetServiceJPA(CoreDatasetRepository coreDatasetRepository) {
		this.coreDatasetRepository = coreDatasetRepository;
	}

	@Override
	@Transactional(readOnly = true)
	public List<CoreDataset> searchByProjectId(String projectId) {
		List<CoreDataset> datasetsInProject = new ArrayList<>();
		// Returns an empty list, not null, when the project has no datasets.
		for(CoreDatasetEntity cde : coreDatasetRepository.findByProjectId(projectId)) {
			datasetsInProject.add(cde.toModel());
		}
		return datasetsInProject;
	}

	@Override
	public Optional<CoreDataset> findByProjectIdAndCanonicalPath(String projectId, String canonicalPath) {
		Optional<CoreDatasetEntity> cdeOpt = coreDatasetRepository.findByProjectIdAndCanonicalPath(projectId, canonicalPath);
		if(cdeOpt.isPresent()) {
			return Optional.of(cdeOpt.get().toModel());
		}
		return Optional.empty();
	}

	@Override
	public CoreDataset save(CoreDataset dataset) {
		CoreDatasetEntity cde = new CoreDatasetEntity(dataset);
		// Check and see if the core dataset already exists. If it does use the existing ID.
		Optional<CoreDatasetEntity> oldVersion = coreDatasetRepository.findByProjectIdAndCanonicalPath(cde.getProjectId(), cde.getCanonicalPath());
		if(oldVersion.isPresent()) {
			// Copying the stored id makes the repository save overwrite the existing row for this
			// project and path. Without it, a second row would be inserted.
			cde.setId(oldVersion.get().getId());
		}
		CoreDatasetEntity result = coreDatasetRepository.save(cde);
		// The caller gets the model rebuilt from the saved entity, not the object it passed in.
		CoreDataset retVal = result.toModel();
		LOGGER.trace("Saved CoreDataset : {}", retVal);
		return retVal;
	}

	@Override
	public void delete(CoreDataset dataset) {
		// Delete based on internal ID (looked up by canonicalpath & projectId)
		Optional<CoreDatasetEntity> existing = coreDatasetRepository.findByProjectIdAndCanonicalPath(dataset.getProjectId(), dataset.getCanonicalPath());
		// Deleting a dataset that was never stored is ignored without error or log.
		if(existing.isPresent()) {
			coreDatasetRepository.deleteById(existing.get().getId());
			LOGGER.trace("Deleted CoreDataset : {}", dataset.getCanonicalPath());
		}
	}
}
