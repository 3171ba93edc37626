/*
 * Dataset source for a file path. The path is its id, so DataSetFactory caches one DataSet per
 * path string.
 */
package com.hcl.products.onetest.datasets;

public class DatasetFileSource implements DatasetSource {
    private String filepath;
    
    public DatasetFileSource(String filepath) {
        this.filepath = filepath;
    }

    @Override
    public String getId() {
        return getFilepath();
    }
    
    public String getFilepath() {
        return filepath;
    }
}
