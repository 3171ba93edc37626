/*
 * Converts dataset metadata to and from the Dataset model. dsmToDataset copies a DataSetMetadata's
 * fields onto a builder started from a seed Dataset, and writeLocalMetadata copies a Dataset's
 * fields back into a DataSet's metadata, persists it and refreshes the DataSet. A null replacement
 * text in the metadata and an empty string in the model stand for the same unset value.
 */
package com.hcl.products.onetest.datasets.service.api;

import com.hcl.products.onetest.datasets.DataSet;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BackendService {

  public Dataset dsmToDataset(DataSetMetadata metadata, Dataset seed) {

	boolean editable = DatasetsUtil
		.isEditable(seed.getDatasetType(), seed.getDisplayPath());

	// The names are copied into a new list, so the returned Dataset does not share the metadata's
	// list.
	List<String> encryptedColNames = new ArrayList<>();
	encryptedColNames.addAll(metadata.getEncryptedColumns());

	// A null replacement text becomes "", the form writeLocalMetadata turns back into null.
	String treatTextAsEmpty = (metadata.getEmptyStringReplacement() != null) ?
		metadata.getEmptyStringReplacement() : "";

	String treatTextAsNull = (metadata.getNullReplacement() != null) ?
		metadata.getNullReplacement() : "";

	return seed.toBuilder()
		.totalRows(metadata.getTotalRows())
		.columnNames(metadata.getColHdrs())
		.encryptedColumns(encryptedColNames)
		.namesRow(metadata.getColumnHeaderRow())
		.contentStartsOn(metadata.getDataStartRow())
		.treatEmptyAsNull(metadata.isEmptyStringIsNull())
		.treatTextAsNull(treatTextAsNull)
		.treatTextAsEmpty(treatTextAsEmpty)
		.editable(editable)
		.currentRow(metadata.getCurrentRow())
 		.classificationId(metadata.getClassificationId())
		.build();
  }

  public DataSet writeLocalMetadata(DataSet ds,
	  Dataset newMetadata) {
	DataSetMetadata metadata = ds.getMetaData();

	metadata.setColHdrs(newMetadata.getColumnNames());
	// The metadata's own list is cleared and refilled in place rather than replaced.
	metadata.getEncryptedColumns().clear();
	metadata.getEncryptedColumns().addAll(newMetadata.getEncryptedColumns());
	metadata.setDisplayName(newMetadata.getDisplayName());
	metadata.setDisplayPath(newMetadata.getDisplayPath());
	metadata.setTotalRows(newMetadata.getTotalRows());
	metadata.setColumnHeaderRow(newMetadata.getNamesRow());
	metadata.setDataStartRow(newMetadata.getContentStartsOn());
	metadata.setDatasetType(newMetadata.getDatasetType());

	// A null flag is stored as false.
	if (newMetadata.getTreatEmptyAsNull() != null) {
	  metadata.setEmptyStringIsNull(newMetadata.getTreatEmptyAsNull());
	} else {
	  metadata.setEmptyStringIsNull(false);
	}

	// For each of the three texts below, null keeps the stored value, "" clears it to null and any
	// other text replaces it.
	if (newMetadata.getTreatTextAsNull() != null) {
	  if (newMetadata.getTreatTextAsNull().equals("")) {
		metadata.setNullReplacement(null);
	  } else {
		metadata.setNullReplacement(newMetadata.getTreatTextAsNull());
	  }
	}

	if (newMetadata.getTreatTextAsEmpty() != null) {
	  if (newMetadata.getTreatTextAsEmpty().equals("")) {
		metadata.setEmptyStringReplacement(null);
	  } else {
		metadata.setEmptyStringReplacement(newMetadata.getTreatTextAsEmpty());
	  }
	}

	if (newMetadata.getUniqId() != null) {
	  if (newMetadata.getUniqId().equals("")) {
		metadata.setId(null);
	  } else {
		metadata.setId(newMetadata.getUniqId());
	  }
	}

	metadata.setCurrentRow(newMetadata.getCurrentRow());

	// The metadata is persisted before the DataSet is refreshed, and the same DataSet instance is
	// returned.
	metadata.persistMetaData();
	ds.refreshMetaData();
	return ds;
  }
}
