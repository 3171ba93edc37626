/*
 * Holds one dataset's local file and the cursors open on it. When projectId is "wb", the dataset
 * id is mapped straight to a file path, which the constructor checks by loading it. Otherwise
 * getLocalPath fetches the data lazily as gzip from TAM, unpacks it into a temp file and reuses
 * that path. cleanTempFiles deletes the file once activeCursors is empty, so the next getLocalPath
 * fetches it again.
 */
package com.hcl.products.onetest.datasets.service.api;

import com.hcl.products.onetest.datasets.DataSetFactory;
import com.hcl.products.onetest.datasets.service.api.errors.DatasetNotFoundException;
import com.hcl.products.onetest.datasets.service.api.util.AssetsUtil;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.service.api.util.LoggerUtil;
import com.hcl.products.onetest.datasets.service.persistence.IDBDatasetMetadataService;
import com.hcl.products.onetest.datasets.util.Decompressor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.MultiValueMap;

public class CachedDataset {

	private IDBDatasetMetadataService dBDatasetMetadataService;
	private String projectId;
	private String datasetId;
	private String filePath = null;
	/**
	 * In wb mode filePath is set once and is never cleared or deleted.
	 */
	boolean wbMode = false;
	
	/**
	 * Emptiness of this map decides whether cleanTempFiles may delete the local file.
	 */
	public final Map<String,CachedCursor> activeCursors = new HashMap<String,CachedCursor>();

	/**
	 * Constructs a local dataset that can be used to consume cursors.
	 * @param projectId Project's id.
	 * @param datasetId Dataset id
	 * @param dbService Dataset Metadata database service.
	 */
	public CachedDataset(String projectId, String datasetId, IDBDatasetMetadataService dbService) {
		this.projectId = projectId;
		this.datasetId = datasetId;
		this.dBDatasetMetadataService = dbService;
		// A null projectId throws NullPointerException here.
		if (projectId.equals("wb")) {
			filePath = DatasetsUtil.extractDatasetId(datasetId);
			wbMode = true;
			try {
				// The returned data set is discarded. The call only proves the path loads, and any
				// failure becomes DatasetNotFoundException.
				DataSetFactory.getDataSet(filePath);
			} catch (Exception e) {
				throw new DatasetNotFoundException(projectId, datasetId);
			}
		}
	}
	
	public String getProjectId() {
		return projectId;
	}
	
	public String getDatasetId() {
		return datasetId;
	}

	public String getLocalPath(MultiValueMap<String, String> headers) throws Exception {
		// Once filePath is set, later calls return it without another download.
		if (!wbMode && filePath == null) {
			LoggerUtil.log.debug("Local file for [{}] doesn't yet exist. Pulling from TAM.", this.datasetId);
			ByteArrayResource r = AssetsUtil.obtainFileFromTAM(DatasetsUtil.getCachedMetadata(projectId, datasetId,
					dBDatasetMetadataService).getDataPath(), headers, "gzip");
			// The suffix has no dot, so a name looks like "dataset123456csv".
			File targetFile = File.createTempFile("dataset", "csv");
			Decompressor.decompressTarGZ(r.getInputStream(), targetFile);
			r.getInputStream().close();
			filePath = targetFile.getAbsolutePath();
		}
		LoggerUtil.log.debug("Returning filepath: {}", filePath);
		return filePath;
	}

	public void cleanTempFiles(){
		try {
		    // Deletion happens only when no cursors remain on a downloaded copy.
		    if (this.activeCursors.isEmpty() && !wbMode && filePath != null) {
		    	Files.delete(Paths.get(filePath));
		    	// A sibling ".metadata" file is removed as well. If the first delete fails, the
		    	// second is skipped, filePath stays set and only a warning is logged.
		    	Files.delete(Paths.get(filePath+".metadata"));
		    	this.filePath = null;
		    }
		} catch (Exception e) {
		    LoggerUtil.log.warn("Error encountered while cleaning dataset temp files: {}", e.getMessage());
		}
	}
}
