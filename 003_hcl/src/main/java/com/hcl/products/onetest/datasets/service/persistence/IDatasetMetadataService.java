/*
 * Declares the storage operations for dataset metadata records: lookups by project, repository,
 * column names or dataset id, plus save and delete. The interface-level @Transactional applies to
 * every method, and the four lookups narrow it to read-only transactions.
 */
package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.OriginEnum;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public interface IDatasetMetadataService {
    @Transactional(readOnly = true)
    List<Dataset> searchByProjectId(String projectId, OriginEnum origin, String branch);
    
    @Transactional(readOnly = true)
    List<Dataset> searchByProjectIdAndRepoId(String projectId, String repoId);
    
    @Transactional(readOnly = true)
    List<Dataset> searchByColumnNames(String projectId, List<String> fields, String separator, String branch, boolean fuzzy);
    
    /**
     * The second argument picks which stored copy to use. Callers pass null for the dataset's base
     * record, or a cursor name or cursor id for a cursor's own copy.
     */
    @Transactional(readOnly = true)
    Optional<Dataset> findByDatasetId(String datasetId, String envId);
       
    Dataset save(Dataset dataset, String envId);
    
    void delete(Dataset dataset, String envId);
}
