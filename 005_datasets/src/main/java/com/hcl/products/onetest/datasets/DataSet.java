package com.hcl.products.onetest.datasets;

import com.hcl.products.onetest.datasets.db.DatabaseSource;
import com.hcl.products.onetest.datasets.internal.CursorFactory;
import com.hcl.products.onetest.datasets.internal.DatapoolAccessAlgorithms;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.options.DSFetchMode;
import com.hcl.products.onetest.datasets.options.DSOpenMode;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;

import java.io.File;
import java.util.Iterator;

/**
 * The DataSet class represents an iterable set of input and output data. Each row of data will represent a single test case. The parameters
 * used to retrieve data from the Dataset are defined in the CursorOptions class.
 */

public class DataSet {
    /**
     * Suffix appended to the dataset file path to locate its metadata file, so "data.csv" maps to
     * "data.csv.metadata".
     */
    private static final String MDEXTENSION = ".metadata";

    protected DatasetSource datasetSource;
    protected DataSetMetadata md;

    /**
     *
     * Creates a connection to the dataset represented by the given source.
     *
     * @param ds
     *            This is the source of the dataset.
     * @param md
     *            This is a DataSetMetadata object.
     */
    public DataSet(DatasetSource ds, DataSetMetadata md) {
        // The source must be assigned before getMetaData runs, because that method reads
        // datasetSource to decide how to load metadata.
        this.datasetSource = ds;
        if (md == null) {
            this.md = getMetaData();
        } else {
            this.md = md;
        }
    }

    /**
     *
     * Creates a connection to the dataset locate by the localFilePath.
     *
     * @param localFilePath
     *            This is the path to the dataset.
     * @param md
     *            This is a DataSetMetadata object.
     */
    public DataSet(String localFilePath, DataSetMetadata md) {
        this(new DatasetFileSource(localFilePath), md);
    }
    
    public DataSet(String localFilePath) {
        this(new DatasetFileSource(localFilePath), null);
    }

    /**
     * getMetaData
     *
     * @return returns the metadata loaded into the Dataset from the metadata file.
     */
    public DataSetMetadata getMetaData() {
        // For a file source, metadata is rebuilt when the metadata file is missing or older than
        // the data file, and otherwise loaded as stored.
        if (datasetSource instanceof DatasetFileSource) {
            String mdPath = ((DatasetFileSource)datasetSource).getFilepath() + MDEXTENSION;
            File mdf = new File(mdPath);
            if (!mdf.exists()) {
                // On failure createMetaData returns null, so md stays null and the refresh below
                // is skipped.
                md = createMetaData(mdPath);
                if (md != null) {
                    refreshMetadataInternal(md);
                }
            } else {
                File dpFile = new File(((DatasetFileSource)datasetSource).getFilepath());
                md = new DataSetMetadata(mdPath);
                // Equal modification times count as up to date, so only a strictly newer data file
                // triggers a refresh.
                if (dpFile.lastModified() > mdf.lastModified())
                    refreshMetadataInternal(md);
            }
        } else if (datasetSource instanceof DatabaseSource) {
            // For database sources refreshMetaData does nothing, so md keeps whatever value it
            // already had, which is null during construction.
            refreshMetaData();
        } else {
            DatasetsLogger.getLogger().error("Failed to get metadata due to unrecognized DatasetSource");
        }
        
        // Returns the field, which this method has also assigned, so callers and the instance see
        // the same object.
        return md;
    }

    /**
     * getCursor
     *
     * @param cso
     *            This is the CursorOptions object that provides configuration for the access process.
     * @param ra
     *            This is the row access algorithm which provides an iterator for the cursor to access the datapool.
     * @param key
     *            This is the key used to decrypt encrypted columns.
     * @return returns an IDataSetCursor to interact with.
     * @throws DataSetException
     */
    public IDataSetCursor getCursor(CursorOptions cso, IRowAccessAlgorithm ra, String key) throws DataSetException {
        // Metadata already set on the options is kept; the dataset's own metadata is only a
        // fallback.
        if (cso.getMetadata() == null) {
            cso.setMetadata(md);
        }

        return CursorFactory.getCursor(datasetSource, cso, ra, key);
    }

    /**
     * Builds a first metadata file by opening a cursor over the data to count rows, then persists
     * it. Returns a copy, or null if the cursor cannot be opened.
     */
    private DataSetMetadata createMetaData(String mdPath) {
        DataSetMetadata dsm = null;
        try {
            CursorOptions cso = new CursorOptions(DSOpenMode.PRIVATE, DSAccessMode.OVERWRITE, DSFetchMode.SEQUENTIAL, false, false, "");
            cso.setMetadata(new DataSetMetadata());
            cso.getMetadata().setMetaDataLocalPath(mdPath);
            // The display path is mdPath with its last extension removed, so "a/b.csv.metadata"
            // becomes "a/b.csv".
            cso.getMetadata().setDisplayPath(mdPath.substring(0, mdPath.lastIndexOf('.')));

            IDataSetCursor cur = this.getCursor(cso, this.getRowIterator(cso), null);
            cso.getMetadata().setTotalRows(cur.getTotalRows());
            cso.getMetadata().persistMetaData();
            dsm = cso.getMetadata().doCopy();
            // The cursor is closed only on success; if getCursor or getTotalRows throws, no close
            // is attempted.
            cur.close();
        } catch (DataSetException e) {
            DatasetsLogger.getLogger().error("Failed to create metadata ", e);
        }

        return dsm;
    }
    
    /**
     * Rescans the data through a cursor to refresh row count and headers, then persists dsm and
     * makes it current. Failures are logged and md is left unchanged.
     */
    private void refreshMetadataInternal(DataSetMetadata dsm) {
        try {
            CursorOptions cso = new CursorOptions(DSOpenMode.PRIVATE, DSAccessMode.OVERWRITE, DSFetchMode.SEQUENTIAL, false, false, "");
            // The cursor works on a copy with the row count reset and headers cleared, so it fills
            // them from the data instead of trusting the stale values.
            cso.setMetadata(dsm.doCopy());
            cso.getMetadata().setTotalRows(-1L);
            cso.getMetadata().getColHdrs().clear();
            
            IDataSetCursor cur = CursorFactory.getCursor(datasetSource, cso, this.getRowIterator(cso), null);
            dsm.setTotalRows(cur.getTotalRows());
            dsm.setColHdrs(cso.getMetadata().getColHdrs());
            dsm.setColHdrsIndexed(cso.getMetadata().getColHdrsIndexed());
            
            // Encrypted column names that no longer appear among the headers are dropped.
            Iterator<String> hdrs = dsm.getEncryptedColumns().iterator();
            while (hdrs.hasNext()) {
                String encHdr = hdrs.next();
                if (!dsm.getColHdrs().contains(encHdr))
                    hdrs.remove();
            }
            
            // With no encrypted columns left, the id is cleared as well.
            if (dsm.getEncryptedColumns().isEmpty())
                dsm.setId(null);
            
            cur.close();
            dsm.persistMetaData();
            md = dsm;
        } catch (DataSetException e) {
            DatasetsLogger.getLogger().error("Failed to refresh metadata", e);
        }
    }

    /**
     * refreshMetaData attempts to regenerate the metadata file of a datapool.
     */
    public void refreshMetaData() {
        if (datasetSource instanceof DatasetFileSource) {
            String mdPath = ((DatasetFileSource)datasetSource).getFilepath() + MDEXTENSION;
            DataSetMetadata dsm = new DataSetMetadata(mdPath);
            dsm.readMetaData();
            refreshMetadataInternal(dsm);
        } else if (datasetSource instanceof DatabaseSource) {
            // Nothing to refresh for database sources
        } else {
            DatasetsLogger.getLogger().error("Failed to refresh metadata due to unrecognized DatasetSource");
        }
    }

    public IDataSetCursor getCursor(CursorOptions co) throws DataSetException {
        // These overloads reload metadata from disk before every cursor, replacing any metadata
        // already on the options.
        return getCursor(co, null, true);
    }

    public IDataSetCursor getCursor(CursorOptions co, String key) throws DataSetException {
        return getCursor(co, key, true);
    }

    public IDataSetCursor getCursor(CursorOptions co, String key, boolean loadMetadata) throws DataSetException {
        // When false, the options keep their metadata, or fall back to md inside the
        // three-argument getCursor.
        if (loadMetadata) {
            co.setMetadata(getMetaData());
        }

        return getCursor(co, getRowIterator(co), key);
    }

    public IRowAccessAlgorithm getRowIterator(CursorOptions co) {
        return DatapoolAccessAlgorithms.getRowIterator(co);
    }

    public void releaseCursor(IDataSetCursor dsc) {
        dsc.close();
    }

    /**
     * Intentionally does nothing.
     */
    public void pingCursor(IDataSetCursor dsc) {
    }
}
