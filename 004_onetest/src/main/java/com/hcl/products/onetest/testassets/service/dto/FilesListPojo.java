/*
 * Holds an array of FileListPojo entries behind a plain getter and setter.
 */
package com.hcl.products.onetest.testassets.service.dto;

public class FilesListPojo {
	FileListPojo[] filesList;
	
	public FileListPojo[] getFilesList() {
		return filesList;
	}

	public void setFilesList(FileListPojo[] filesList) {
		this.filesList = filesList;
	}

}
