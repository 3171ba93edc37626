/*
 * Abstracts a cursor's file I/O. DataSetCursor calls open with a write flag derived from its
 * access mode and calls close when it closes; save persists headers, rows and pre-rows.
 */
package com.hcl.products.onetest.datasets.internal;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.options.CursorOptions;

import java.io.File;
import java.util.List;

public interface IDataSetFileHandler {

    public File save(CursorOptions co, List<String> headers, List<String> rows, List<String> preRows, boolean overWrite)
            throws DataSetException;

    public void writeLine(String line);

    public void resetReader();

    public void open(boolean write);

    public void close();

}
