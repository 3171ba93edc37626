/*
 * Abstract base for constraint details that Jackson reads and writes polymorphically: the "type"
 * property picks the subclass, and each subclass fixes its own type value when it calls the
 * constructor here, which also wraps the column list as read-only.
 */
package com.hcl.products.onetest.datasets.model.databases.constraints;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.hcl.products.onetest.datasets.model.databases.constraints.ConstraintTypes.ConstraintTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collections;
import java.util.List;

/**
 * When reading, a "type" of PRIMARY_KEY or FOREIGN_KEY selects the matching subclass; the names
 * come from ConstraintTypes so they match the enum's serialized form.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = PrimaryKeyDetails.class, name = ConstraintTypes.PRIMARY_KEY),
        @JsonSubTypes.Type(value = ForeignKeyDetails.class, name = ConstraintTypes.FOREIGN_KEY)
})
public abstract class ConstraintDetails {
    private final ConstraintTypeEnum type;
    protected final List<String> columnNames;

    protected ConstraintDetails(@JsonProperty("type") ConstraintTypeEnum type, @JsonProperty("columnNames") List<String> columnNames) {
        this.type = type;
        // Wraps rather than copies the caller's list, so callers of getColumnNames cannot modify
        // it; a null list makes this throw.
        this.columnNames = Collections.unmodifiableList(columnNames);
    }

    @JsonProperty("type")
    @Schema(description = "The type of constraint, eg. PRIMARY_KEY, FOREIGN_KEY, etc")
    public ConstraintTypeEnum getType() {
        return type;
    }

    @JsonProperty("columnNames")
    @Schema(description = "A list of column names involved in the constraint. For primary keys, these are the columns that uniquely identify a row within the table. For foreign keys, these are the columns that establish a relationship to another table's primary key or unique constraint.")
    public List<String> getColumnNames() {
        return columnNames;
    }
}
