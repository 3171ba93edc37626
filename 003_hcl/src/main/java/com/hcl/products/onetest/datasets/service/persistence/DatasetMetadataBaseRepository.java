package com.hcl.products.onetest.datasets.service.persistence;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.query.Param;

/**
 * The repository interface used to manage DatasetMetadata entities.
 */
@NoRepositoryBean
public interface DatasetMetadataBaseRepository<T extends DatasetMetadata> extends JpaRepository<T, Long>
{
	/**
	 * Method getting all the datasets for a given project.
	 *
	 * @param projectId The project identity.
	 * @return List of datasets.
	 */
	List<T> findByProjectId(String projectId);

	/**
	 * Get a list of entities given the number of columns to filter on
	 * 
	 * @param projectId The id of the project to search all datasets for
	 * @param keys The names of the keys to search for those meta data entities
	 * @param size The number of key names to look for
	 * 
	 * @return The list of found meta data 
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
	public List<T> getAllByProjectIdAndColumnNames(@Param("projid") String projectId, @Param("names") List<String> keys, @Param("size") Long size);
	
	/**
	 * Method getting the dataset for a given id
	 * @param datasetId dataset identity
	 * @return The dataset, if found
	 */
	public Optional<T> findByDatasetId(String datasetId);
	
	/**
	 * Method getting the dataset for a given id and cursor id
	 * @param datasetId dataset identity
	 * @param cursorId cursor identity
	 * @return The dataset, if found
	 */
	public Optional<T> findByDatasetIdAndCursorId(String datasetId, String cursorId);
	

}
