/*
 * A write-only request body filled through setters. Jackson writes each non-null field under its
 * snake_case key and skips the rest, so setting only records to 5 gives {"records":5}. The format
 * is written through its @JsonValue toString, so CSV goes out as "csv".
 */
package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Options of a data generation request; options left null are not sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PubGenerateDataRequest {
  @JsonProperty("type_path")
  private String typePath = null;

  @JsonProperty("seed")
  private Integer seed = null;

  @JsonProperty("records")
  private Integer records = null;

  @JsonProperty("files")
  private Integer files = null;

  @JsonProperty("include_header")
  private Boolean includeHeader = null;

  @JsonProperty("multiple_toplevel")
  private Boolean multipleToplevel = null;

  @JsonProperty("format")
  private FormatEnum format = null;

  /**
   * Format of the generated data.
   */
  public enum FormatEnum {
    /**
     * The only format; its lower-case value is what goes on the wire.
     */
    CSV("csv");

    private String value;

    FormatEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      // String.valueOf turns a null value into the text null rather than failing.
      return String.valueOf(value);
    }
  }

  public void setTypePath(String typePath) {
    this.typePath = typePath;
  }

  public void setSeed(Integer seed) {
    this.seed = seed;
  }

  public void setRecords(Integer records) {
    this.records = records;
  }

  public void setFiles(Integer files) {
    this.files = files;
  }

  public void setIncludeHeader(Boolean includeHeader) {
    this.includeHeader = includeHeader;
  }

  public void setMultipleToplevel(Boolean multipleToplevel) {
    this.multipleToplevel = multipleToplevel;
  }

  public void setFormat(FormatEnum format) {
    this.format = format;
  }
}
