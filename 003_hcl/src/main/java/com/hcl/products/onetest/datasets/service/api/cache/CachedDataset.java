/*
 * Tracks one cached dataset: the local file it is served from, when it was last read, and the
 * cursors open on it. For project "wb", the constructor turns the dataset id into a file path, and
 * that file must open or construction fails. Otherwise the path stays null until getLocalPath
 * pulls the file through DatasetService. cleanTempFiles deletes the file and its ".metadata"
 * sibling only when no cursors remain, then resets the path so the next getLocalPath fetches the
 * file again.
 */
package com.hcl.products.onetest.datasets.service.api.cache;

import com.hcl.products.onetest.datasets.DataSetFactory;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.api.DatasetService;
import com.hcl.products.onetest.datasets.service.api.errors.DatasetNotFoundException;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsUtil;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.MultiValueMap;

public class CachedDataset {
    private static final Logger log = LoggerFactory.getLogger(CachedDataset.class);
	private String projectId;
	private String datasetId;
	private String filePath = null;
    private OffsetDateTime lastAccessed;
	/**
	 * True only for project "wb"; its files are never pulled or deleted here.
	 */
	boolean wbMode = false;
	
	public final ConcurrentMap<String, CachedCursor> activeCursors = 
			  new ConcurrentHashMap<String, CachedCursor>();
	
	public CachedDataset(String projectId, String datasetId) {
		this.projectId = projectId;
		this.datasetId = datasetId;
		this.lastAccessed = OffsetDateTime.now();
		if (projectId.equals("wb")) {
			this.filePath = DatasetsUtil.extractDatasetId(datasetId);
			wbMode = true;
			try {
				// Opened only to check that the file exists; any failure becomes a not-found
				// error.
				DataSetFactory.getDataSet(filePath);
			} catch (Exception e) {
                throw new DatasetNotFoundException(projectId, datasetId);
			}
		}
	}
	
	public String getProjectId() {
		return this.projectId;
	}
	
	public String getDatasetId() {
		return this.datasetId;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public OffsetDateTime getLastAccessed() {
	    return lastAccessed;
	}
	
	public String getLocalPath(MultiValueMap<String, String> headers, DatasetService datasetService) {
	    this.lastAccessed = OffsetDateTime.now();
		// Fetches only when no path is known. An origin other than TAM or OTD leaves the path
		// null, and null is returned.
		if (!wbMode && filePath == null) {
			Dataset dataset = datasetService.getCachedMetadata(projectId, datasetId);
			if (dataset.getDataOrigin().equals("TAM")) {
				log.debug("Local file for [{}] doesn't yet exist. Pulling from TAM.", datasetId);
                this.filePath = datasetService.pullFileFromTAM(headers, dataset);
			} else if (dataset.getDataOrigin().equals("OTD")) {
				log.debug("Local file for [{}] doesn't exist. Regenerating.", datasetId);
                this.filePath = datasetService.pullFileFromOTD(headers, dataset);
			}
		}
		return this.filePath;
	}
	
	public void cleanTempFiles() {

		try {
			if (activeCursors.isEmpty()) {
				if (!wbMode && filePath != null) {
					try {
						Files.delete(Paths.get(filePath));
						log.trace("Deleted file: {}", filePath);
					} catch (NoSuchFileException e) {
						log.debug("Dataset file already gone: {}", e);
					}
					try {
						Files.delete(Paths.get(filePath + ".metadata"));
					} catch (NoSuchFileException e) {
						log.debug("Metadata file already gone: {}", e);
					}
					filePath = null;
				}
			}
		} catch (Exception e) {
			log.warn("Error encountered while cleaning dataset temp files: {}", e);
		}
	}
}
