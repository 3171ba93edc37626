/*
 * Builds the IDataSetCursor that matches a dataset source. File sources are routed by a format
 * string taken from the metadata's dataset type, or else its display path, or else the adjusted
 * file path. Names ending in "csv", and any unrecognized name, get a CSV cursor; "xls" or "xlsx"
 * endings get an Excel cursor. Database sources get a database cursor, and any other source type
 * raises DataSetException. The options, row algorithm and password are passed unchanged to the
 * chosen cursor.
 */
package com.hcl.products.onetest.datasets.internal;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DatasetFileSource;
import com.hcl.products.onetest.datasets.DatasetSource;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.IRowAccessAlgorithm;
import com.hcl.products.onetest.datasets.csv.DataSetCursorCSV;
import com.hcl.products.onetest.datasets.db.DataSetCursorDatabase;
import com.hcl.products.onetest.datasets.db.DatabaseSource;
import com.hcl.products.onetest.datasets.excel.DataSetCursorExcel;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.util.DataSetUtil;

public class CursorFactory {

    /**
     * Private, so callers reach the class only through its static method.
     */
    private CursorFactory() {
    };

    public static IDataSetCursor getCursor(DatasetSource source, CursorOptions cso, IRowAccessAlgorithm ra,
            String password) throws DataSetException {

        if (source instanceof DatasetFileSource) {
            String path = DataSetUtil.adjustFilePath(((DatasetFileSource) source).getFilepath());
            String ext;
            // The dataset type wins over the path, so a type of "csv" on a file named data.xlsx
            // still yields a CSV cursor.
            if (cso.getMetadata().getDatasetType() != null) {
                ext = cso.getMetadata().getDatasetType();
            } else if (cso.getMetadata().getDisplayPath() != null && !(cso.getMetadata().getDisplayPath().isEmpty())) {
                ext = cso.getMetadata().getDisplayPath();
            } else {
                ext = path;
            }

            if (ext.toLowerCase().endsWith("csv")) {
                return new DataSetCursorCSV(path, cso, ra, password);
            } else if (ext.toLowerCase().endsWith("xls") || ext.toLowerCase().endsWith("xlsx")) {
                return new DataSetCursorExcel(path, cso, ra, password);
            } else {
                return new DataSetCursorCSV(path, cso, ra, password);
            }
        } else if (source instanceof DatabaseSource) {
            return new DataSetCursorDatabase(source, cso, ra, password);
        } else {
            throw new DataSetException("Invalid DatasetSource",
                    "Unable to construct DataSetCursor due to unrecognized DatasetSource");
        }

    }

}
