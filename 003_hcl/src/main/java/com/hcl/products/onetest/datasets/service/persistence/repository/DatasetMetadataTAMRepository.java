package com.hcl.products.onetest.datasets.service.persistence.repository;

import com.hcl.products.onetest.datasets.service.persistence.domain.DatasetMetadataTAM;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every derived and custom query here runs in a transaction, so lazily loaded column names can be
 * read inside the call.
 */
@Transactional
public interface DatasetMetadataTAMRepository extends DatasetMetadataBaseRepository<DatasetMetadataTAM> {

    /**
     * Matches on repository id alone, with no filter on revision, cursor or user, so it may return
     * several revisions of one asset.
     */
    List<DatasetMetadataTAM> findByProjectIdAndRepoId(String projectId, String repoId);

    List<DatasetMetadataTAM> findByProjectIdAndOriginAndAssetRevision(String projectId, String origin, String assetRevision);

    List<DatasetMetadataTAM> findByProjectIdAndDisplayPathAndRepoIdAndAssetRevision(String projectId, String displayPath, String repoId, String assetRevision);

    /**
     * A null assetId or assetRevision turns that filter off, while rows with a cursor or user are
     * always left out. For example, project "p" with both params null returns every cursor-free,
     * user-free row of "p".
     */
    @Query("SELECT x FROM #{#entityName} x \n" +
                   "WHERE x.projectId = :projid\n" +
                   "AND (:assetid is null or x.assetId = :assetid)\n" +
                   "AND (:assetrevision is null or x.assetRevision = :assetrevision)" +
                   "AND (x.cursorId is null)" +
                   "AND (x.userId is null)")
    List<DatasetMetadataTAM> getAllByProjectIdAndAssetIdAndAssetRevisionAndCursorIdIsNullAndUserIdIsNull(
           @Param("projid") String projectId, @Param("assetid") String assetId,
           @Param("assetrevision") String assetRevision);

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
                "AND x.projectId = :projid\n" +
                "AND (:assetid is null or x.assetId = :assetid)\n" +
                "AND (:assetrevision is null or x.assetRevision = :assetrevision)" +
                "AND (x.cursorId is null)" +
                "AND (x.userId is null)")
    List<DatasetMetadataTAM> getAllByProjectIdAndColumnNamesAndAssetIdAndAssetRevisionAndCursorIdIsNullAndUserIdIsNull(
            @Param("projid") String projectId, @Param("names") List<String> columnNames,
            @Param("size") Long columnNamesSize, @Param("assetid") String assetId,
            @Param("assetrevision") String assetRevision);
    /**
     * This method retrieves DatasetMetadata records using the dataset Id reference and the cursor reference,
     * limited to records without a user
     *
     * @param datasetId
     * @param cursorId
     * @return The Dataset Metadata
     */
    Optional<DatasetMetadataTAM> findByDatasetIdAndCursorIdAndUserIdIsNull(String datasetId, String cursorId);

    /**
     * This method retrieves DatasetMetadata records using the project, asset, asset revision and cursor references,
     * limited to records without a user
     *
     * @param projectId
     * @param assetId
     * @param assetRevision
     * @param cursorId
     * @return The Dataset Metadata
     */
    Optional<DatasetMetadataTAM> findByProjectIdAndAssetIdAndAssetRevisionAndCursorIdAndUserIdIsNull(
            String projectId,
            String assetId,
            String assetRevision,
            String cursorId);

    /**
     * Unlike the query above, this one ignores repoId, so the same display path in two
     * repositories yields both rows.
     */
    List<DatasetMetadataTAM> findByProjectIdAndDisplayPathAndAssetRevision(String projectId, String displayPathRef, String assetRevision);
}
