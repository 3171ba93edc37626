package com.hcl.products.onetest.datasets.service.api;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.cache.CachedDataset;
import com.hcl.products.onetest.datasets.service.cache.DatasetMap;
import com.hcl.products.onetest.datasets.service.cache.ProjectMap;
import com.hcl.products.onetest.datasets.service.persistence.IDatasetMetadataService;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Orchestrating operations involving projects, such as deleting a project.
 */
@Service
public class ProjectService {

    private final Logger log = LoggerFactory.getLogger(ProjectService.class);

    @Autowired
    private IDatasetMetadataService dBDatasetMetadataService;

    @Autowired
    private DatasetService datasetService;

    /**
     * Removes every cached dataset of the project that can be found in the database, including
     * their active cursors, and then drops the project's entry from the map.
     */
    public void deleteProject(String projectId) {
        log.info("Starting project deletion: projectId={}", projectId);

        DatasetMap dsMap = ProjectMap.getInstance().getDatasetMapForProject(projectId);

        // The explicit iterator is what allows entries to be removed while the loop is still
        // walking the map.
        Iterator<Map.Entry<String, CachedDataset>> datasetIterator = dsMap.entrySet().iterator();
        while (datasetIterator.hasNext()) {
            Map.Entry<String, CachedDataset> datasetEntry = datasetIterator.next();

            // To be able to remove datasets from the cache and persistence layer,
            // we need their Dataset objects rather than String identifiers, so search
            // the DB to find them
            Optional<Dataset> dbDataset = dBDatasetMetadataService.findByDatasetId(datasetEntry.getKey(), null);

            if (dbDataset.isPresent()) {
                Set<CachedCursor> cachedCursors = datasetEntry.getValue().getAllActiveCursors();
                if (!cachedCursors.isEmpty()) {
                    for (CachedCursor cursorEntry : cachedCursors) {
                        // Each active cursor is removed from the cache and its database record is
                        // deleted before the dataset itself goes.
                        datasetEntry.getValue().deleteCursor(cursorEntry.getCursorId(), cursorEntry.getUserId());
                        dBDatasetMetadataService.delete(dbDataset.get(), cursorEntry.getCursorId());
                    }
                }

                // This is called only after every cursor is gone, which is the precondition its
                // name states.
                datasetService.deleteDatasetsWithNoCursors(datasetEntry);
                // A null cursor id deletes the dataset's own metadata record rather than a
                // cursor's record.
                dBDatasetMetadataService.delete(dbDataset.get(), null);
                datasetIterator.remove();

                log.info("Removed dataset: displayName={}", dbDataset.get().getDisplayName());
            } else {
                log.warn("Dataset exists in map but corresponding entry could not be found in DB: dataset={}", datasetEntry.getKey());
            }
        }

        // Finally, since an entry for the now-empty project *remains* in the projects
        // map, we need to remove that entry that we have now emptied.
        ProjectMap.getInstance().getMap().remove(projectId);

        log.info("Finished project deletion: projectId={}", projectId);
    }

}
