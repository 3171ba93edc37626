package com.hcl.products.onetest.datasets.service.persistence.repository;

import com.hcl.products.onetest.datasets.service.persistence.domain.DatasetMetadata;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.query.Param;

/**
 * Kept out of Spring Data's repository scan so only concrete subtypes get beans; #{#entityName} in
 * shared queries then resolves to each subtype's entity.
 */
@NoRepositoryBean
public interface DatasetMetadataBaseRepository <T extends DatasetMetadata> extends JpaRepository<T, Long> {

    /**
     * Derived query; returns an empty list, never null, when the project has no metadata.
     */
    List<T> findByProjectId(String projectId);

    List<T> findByProjectIdAndOrigin(String projectId, String origin);

    /**
     * Finds exact match for the list of columns in the metadata file
     * @param columnNames Array of String, exact list of columnNames
     * @param columnNamesSize Number of columns in the metadata file
     * @return list of dataset metadata entities
     */
    @Query("SELECT x FROM #{#entityName} x \n" +
            "WHERE x IN (\n" +
            "    SELECT y FROM #{#entityName} y\n" +
            "    INNER JOIN y.columnNames yt\n" +
            "    WHERE yt IN (\n" +
            "        :names\n" +
            "    )\n" +
            "    GROUP BY y\n" +
            "    HAVING COUNT( DISTINCT yt) = (\n" +
            "        :size \n" +
            "    )\n" +
            ")\n" +
            "AND x.projectId = :projid\n")
    List<T> getAllByProjectIdAndColumnNames(@Param("projid") String projectId, @Param("names") List<String> columnNames,
                                            @Param("size") Long columnNamesSize);

    /**
     * This method retrieves DatasetMetadata records using the dataset Id reference
     *
     * @param datasetId
     * @return The Dataset Metadata
     */
    Optional<T> findByDatasetId(String datasetId);
    /**
     * Optional assumes at most one row per dataset and cursor; a duplicate pair makes Spring Data
     * throw instead of choosing one.
     */
    Optional<T> findByDatasetIdAndCursorId(String datasetId, String cursorId);

}
