/*
 * Foreign key details: the local columns from the base class plus the referenced table and
 * columns, read from and written to JSON under "columnNames", "referencedTable" and
 * "referencedColumns".
 */
package com.hcl.products.onetest.datasets.model.databases.constraints;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.databases.constraints.ConstraintTypes.ConstraintTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collections;
import java.util.List;

public class ForeignKeyDetails extends ConstraintDetails {
    private final String referencedTable;
    private final List<String> referencedColumnName;

    @JsonCreator
    public ForeignKeyDetails(@JsonProperty("columnNames") List<String> columnNames,
                             @JsonProperty("referencedTable") String referencedTable,
                             @JsonProperty("referencedColumns") List<String> referencedColumnName) {
        // The type is fixed to FOREIGN_KEY here rather than read from JSON, so the "type" property
        // only selects this subclass.
        super(ConstraintTypeEnum.FOREIGN_KEY, columnNames);
        this.referencedTable = referencedTable;
        // As in the base class, the referenced list is wrapped read-only, and a null list makes
        // construction throw.
        this.referencedColumnName = Collections.unmodifiableList(referencedColumnName);
    }

    @JsonProperty("referencedTable")
    @Schema(description = "The name of the referenced table in the foreign key relationship")
    public String getReferencedTable() {
        return referencedTable;
    }

    @JsonProperty("referencedColumns")
    @Schema(description = "The names of the referenced columns in the foreign key relationship")
    public List<String> getReferencedColumnNames() {
        return referencedColumnName;
    }
}
