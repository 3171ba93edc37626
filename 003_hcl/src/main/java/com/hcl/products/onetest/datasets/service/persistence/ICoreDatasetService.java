package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.CoreDataset;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The readOnly settings are declared on the interface and repeated by the implementation.
 */
@Service
@Transactional
public interface ICoreDatasetService {

	@Transactional(readOnly = true)
	List<CoreDataset> searchByProjectId(String projectId);

	@Transactional(readOnly = true)
	Optional<CoreDataset> findByProjectIdAndCanonicalPath(String projectId, String canonicalPath);

	/**
	 * By default this will check if the core dataset already exists. If it does update the existing one, otherwise create a new one.
	 */
	CoreDataset save(CoreDataset dataset);

	/**
	 * Delete the core dataset
	 */
	void delete(CoreDataset dataset);
}
