package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.stream.Stream;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * A simple way of transmitting the paging information between
 * a repository layer and a controller.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Page<T> {
    /**
     * Jackson reads number, size, totalElements and content but the getters write page_number,
     * page_size, total_count and content, so output does not round-trip through this constructor.
     */
    private final int pageNumber;
    private final int pageSize;
    private final int totalCount;
    private final List<T> data;
    
    /**
     * Used by Jackson for deserialization
     */
    @Valid
    @JsonCreator
    public Page(
            @Min(0) @JsonProperty("number") int pageNumber,
            @Min(1) @JsonProperty("size") int pageSize,
            @Min(0) @JsonProperty("totalElements") int totalCount,
            @NotNull @JsonProperty("content") List<T> data
    ) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
        this.data = data;
    }
    
    /**
     * @return The zero-indexed page number
     */
    @JsonProperty("page_number")
    public int getPageNumber() {
        return pageNumber;
    }
    
    /**
     * @return The maximum number of items per page
     */
    @JsonProperty("page_size")
    public int getPageSize() {
        return pageSize;
    }
    
    /**
     * @return The total number of items available. This is needed to support pagination
     */
    @JsonProperty("total_count")
    public int getTotalCount() {
        return totalCount;
    }
    
    @JsonProperty("content")
    public List<T> getData() {
        return data;
    }
    
    /**
     * @return The total number of pages available
     */
    @JsonIgnore
    public int getTotalPages() {
        // Rounds up so a partial last page counts: 21 items at size 10 gives 3 pages. A pageSize
        // of 0 yields a division result cast to int rather than an exception.
        return (int) Math.ceil((double) totalCount / pageSize);
    }
    
    /**
     * @return True if this is the first page
     */
    @JsonIgnore
    public boolean isFirstPage() {
        return pageNumber == 0;
    }
    
    /**
     * @return True if this is the last page
     */
    @JsonIgnore
    public boolean isLastPage() {
        // With totalCount 0 there are 0 pages, so no page number is last.
        return pageNumber == (getTotalPages() - 1);
    }
    
    /**
     * @return A java.util.Stream of the current page of data
     */
    @JsonIgnore
    public Stream<T> stream() {
        return data.stream();
    }
    
}
