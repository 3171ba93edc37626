package com.hcl.products.onetest.datasets;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The DatasetFactory class represents a factory class that provides access to the Dataset instances used to represent a dataset.
 */

public abstract class DataSetFactory {
    
    /**
     * Cache keyed by DatasetSource.getId(), so sources with equal ids share one DataSet.
     */
    static Map<String, DataSet> dsMap = new ConcurrentHashMap<>();
    
    /**
     *
     * @param localFilePath
     *            This is the path to the dataset file that should be represented with the Dataset class.
     * @return This is the Dataset object representing a data file on a File system.
     */
    public static DataSet getDataSet(String localFilePath) {
        return getDataSet(new DatasetFileSource(localFilePath));
    }
    
    /**
     *
     * @param ds
     *            This is the DatasetSource representing the dataset.
     * @return This is the Dataset object
     */
    public static DataSet getDataSet(DatasetSource ds) {
        // The check and the insert happen in one step, so all callers share the same instance.
        return dsMap.computeIfAbsent(ds.getId(), id -> new DataSet(ds, null));
    }
    
    /**
     *
     * @return This is a Map of all Dataset objects
     */
    public static Map<String, DataSet> getDataSets() {
        // Returns the live cache map itself, so changes made through it affect later lookups.
        return dsMap;
    }
}
