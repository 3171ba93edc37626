/*
 * Holds one immutable result position, a row and a column stored as primitive ints, exposed to
 * Jackson and OpenAPI through annotated getters. Instances come only from the nested Builder,
 * whose build() needs both values set; toBuilder returns a new builder preloaded with an
 * instance's values.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

final class AutoValue_FindReplaceResp extends FindReplaceResp {

    private final int row;

    private final int column;

    private AutoValue_FindReplaceResp(
            int row,
            int column) {
        this.row = row;
        this.column = column;
    }

    @JsonProperty("row")
    @Schema(description = "Row number of result")
    @Override
    public int getRow() {
        return row;
    }

    @JsonProperty("column")
    @Schema(description = "Column number of result")
    @Override
    public int getColumn() {
        return column;
    }

    @Override
    public String toString() {
        return "FindReplaceResp{"
                + "row=" + row + ", "
                + "column=" + column
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof FindReplaceResp) {
            FindReplaceResp that = (FindReplaceResp) o;
            // Plain int comparison against any FindReplaceResp, so two objects with the same row
            // and column are equal whatever their class.
            return this.row == that.getRow()
                    && this.column == that.getColumn();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same multiply-then-XOR scheme as the other value classes; for row 2 the first step gives
        // 1 * 1000003 = 1000003, XOR 2 gives 1000001, and the next multiply overflows and wraps.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= row;
        h$ *= 1000003;
        h$ ^= column;
        return h$;
    }

    @Override
    public FindReplaceResp.Builder toBuilder() {
        return new AutoValue_FindReplaceResp.Builder(this);
    }

    static final class Builder implements FindReplaceResp.Builder {
        /**
         * Boxed so that null can mean "not yet set"; the setters take int, so a field is null only
         * when its setter was never called.
         */
        private Integer row;
        private Integer column;

        Builder() {
        }

        private Builder(FindReplaceResp source) {
            this.row = source.getRow();
            this.column = source.getColumn();
        }

        @Override
        public FindReplaceResp.Builder row(int row) {
            this.row = row;
            return this;
        }

        @Override
        public FindReplaceResp.Builder column(int column) {
            this.column = column;
            return this;
        }

        @Override
        public FindReplaceResp build() {
            // With only row set, for example, this throws "Missing required properties: column".
            String missing = "";
            if (this.row == null) {
                missing += " row";
            }
            if (this.column == null) {
                missing += " column";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_FindReplaceResp(
                    this.row,
                    this.column);
        }
    }

}
