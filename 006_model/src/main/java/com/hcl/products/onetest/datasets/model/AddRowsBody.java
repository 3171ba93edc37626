/*
 * Carries a request to insert rows at a given position. Jackson builds it through the
 * three-argument constructor, which wraps the row lists read-only and turns a missing column
 * difference into 0; the getters then expose the fields for binding and schema docs.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AddRowsBody {
	@NotNull
	@JsonProperty("index")
	private final Integer index;
	
	@JsonProperty("rowContent")
	private final List<List<String>> rowContent;
	
	/**
	 * This is the only field that is not final, so its setter can overwrite the constructor's 0
	 * default, even with null.
	 */
	@JsonProperty("diffColumns")
	private Integer diffColumns;

	public AddRowsBody(@JsonProperty("index") Integer index, @JsonProperty("rowContent") List<List<String>> rowContent) {
		// Delegates with a null column difference, so the stored value is 0 rather than null.
		this(index, null, rowContent);
	}

	@JsonCreator
	public AddRowsBody(@JsonProperty("index") Integer index, @JsonProperty("diffColumns") Integer diffColumns, @JsonProperty("rowContent") List<List<String>> rowContent) {
		this.index = index;
		// For example, input without diffColumns stores 0.
		this.diffColumns = diffColumns != null ? diffColumns.intValue() : 0;

		if (rowContent != null) {
			// The outer list is a fresh copy, but each inner row is only a read-only view of the
			// caller's list, and a null row makes unmodifiableList throw NullPointerException.
			List<List<String>> rowContentImmutable = new ArrayList<>();
			for (List<String> cellValueList : rowContent) {
				rowContentImmutable.add(Collections.unmodifiableList(cellValueList));
			}
			this.rowContent = Collections.unmodifiableList(rowContentImmutable);
		}
		else {
			this.rowContent = Collections.unmodifiableList(new ArrayList<List<String>>());
		}
	}

	/**
	 * The row number to insert at
	 * @return index
	**/
	@Schema(description = "The row number to insert at")
	public Integer getIndex() {
		return index;
	}

	/**
	 * A list of rows, where each row is represented by a nested list of cell values
	 * @return rowContent
	**/
	@Schema(description = "A list of rows, where each row is represented by a nested list of cell values")
	@Valid
	public List<List<String>> getRowContent() {
		return rowContent;
	}
	
	/**
	 * The number of extra columns that have to be deleted
	 * @return diffColumns
	**/
	@Schema(description = "The number of extra columns that have to be deleted")
	public Integer getDiffColumns() {
		return diffColumns;
	}
	
	public void setDiffColumns(Integer diffColumns) {
		this.diffColumns = diffColumns;
	}	
}
