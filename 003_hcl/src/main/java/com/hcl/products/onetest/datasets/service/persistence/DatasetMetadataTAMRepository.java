package com.hcl.products.onetest.datasets.service.persistence;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring Data JPA repository for metadata from TAM originated assets (extension to base)
 */
@Repository
@Transactional
public interface DatasetMetadataTAMRepository extends DatasetMetadataBaseRepository<DatasetMetadataTAM> {

	/**
	 * Find all datasets in the specified project and asset repo id
	 *
	 * @param projectId
	 * @param repoId
	 * @return
	 */
	List<DatasetMetadataTAM> findByProjectIdAndRepoId(String projectId, String repoId);

	/**
	 * Find all datasets in the specified project and asset branch
	 *
	 * @param projectId
	 * @param assetRevision
	 * @return
	 */
	List<DatasetMetadataTAM> findByProjectIdAndAssetRevision(String projectId, String assetRevision);

	/**
	 * Search for matching metadata
	 *
	 * @param projectId
	 * @param assetId
	 * @return
	 */
	@Query("SELECT x FROM #{#entityName} x \n" + "WHERE x.projectId = :projid\n"
						+ "AND (:assetid is null or x.assetId = :assetid)\n"
						+ "AND (:assetrevision is null or x.assetRevision = :assetrevision)"
						+ "AND (x.userId is null)")
	List<DatasetMetadataTAM> getAllByProjectIdAndAssetIdAndAssetRevisionAndUserIdIsNull(@Param("projid") String projectId,
					@Param("assetid") String assetId, @Param("assetrevision") String assetRevision);

	/**
	 * Search for user specific matching metadata
	 *
	 * @param projectId
	 * @param assetId
	 * @return
	 */
	@Query("SELECT x FROM #{#entityName} x \n" + "WHERE x.projectId = :projid\n"
			+ "AND (:assetid is null or x.assetId = :assetid)\n"
			+ "AND (:assetrevision is null or x.assetRevision = :assetrevision)"
			+ "AND (x.userId is not null and x.userId = :userid)")
	List<DatasetMetadataTAM> getAllByProjectIdAndAssetIdAndAssetRevisionAndUserId(@Param("projid") String projectId,
	               @Param("assetid") String assetId, @Param("assetrevision") String assetRevision, @Param("userid") String userId);

	/**
	 * Search for matching metadata
	 *
	 * @param projectId
	 * @param columnNames
	 * @param size
	 * @return
	 */
	@Query("SELECT x FROM #{#entityName} x \n" + "WHERE x IN (\n"
						+ "    SELECT y FROM #{#entityName} y\n" + "    INNER JOIN y.columnNames yt\n"
						+ "    WHERE yt IN (\n" + "        :names\n" + "    )\n" + "    GROUP BY y\n"
						+ "    HAVING COUNT( DISTINCT yt) = (\n" + "        :size \n" + "    )\n" + ")\n" + "AND x.projectId = :projid\n"
						+ "AND (:assetid is null or x.assetId = :assetid)\n"
						+ "AND (:assetrevision is null or x.assetRevision = :assetrevision)"
						+ "AND (x.userId is null)")
	List<DatasetMetadataTAM> getAllByProjectIdAndColumnNamesAndAssetIdAndAssetRevisionAndUserIdIsNull(
					@Param("projid") String projectId,
					@Param("names") List<String> columnNames, @Param("size") Long size, @Param("assetid") String assetId,
					@Param("assetrevision") String assetRevision);

	/**
	 * Search for user specific matching metadata
	 *
	 * @param projectId
	 * @param columnNames
	 * @param size
	 * @return
	 */
	@Query("SELECT x FROM #{#entityName} x \n" + "WHERE x IN (\n"
			+ "    SELECT y FROM #{#entityName} y\n" + "    INNER JOIN y.columnNames yt\n"
			+ "    WHERE yt IN (\n" + "        :names\n" + "    )\n" + "    GROUP BY y\n"
			+ "    HAVING COUNT( DISTINCT yt) = (\n" + "        :size \n" + "    )\n" + ")\n" + "AND x.projectId = :projid\n"
			+ "AND (:assetid is null or x.assetId = :assetid)\n"
			+ "AND (:assetrevision is null or x.assetRevision = :assetrevision)"
			+ "AND (x.userId is not null and x.userId = :userid)")
	List<DatasetMetadataTAM> getAllByProjectIdAndColumnNamesAndAssetIdAndAssetRevisionAndUserId(
			@Param("projid") String projectId,
			@Param("names") List<String> columnNames, @Param("size") Long size, @Param("assetid") String assetId,
			@Param("assetrevision") String assetRevision, @Param("userid") String userId);
	/**
	 * find by Dataset Id, Cursor and UserId
	 *
	 * @param datasetId
	 * @param cursorId
	 * @return
	 */
	Optional<DatasetMetadataTAM> findByDatasetIdAndCursorIdAndUserId(String datasetId, String cursorId, String userId );

	/**
	 * find by Dataset Id, Cursor and UserId is null
	 *
	 * @param datasetId
	 * @param cursorId
	 * @return
	 */
	Optional<DatasetMetadataTAM> findByDatasetIdAndCursorIdAndUserIdIsNull(String datasetId, String cursorId );

}
