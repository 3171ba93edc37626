/*
 * Primary key details that carry only the key's column names; Jackson picks this subclass for
 * "type" PRIMARY_KEY, and the constructor fixes that type.
 */
package com.hcl.products.onetest.datasets.model.databases.constraints;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.databases.constraints.ConstraintTypes.ConstraintTypeEnum;

import java.util.List;

public class PrimaryKeyDetails extends ConstraintDetails {
    @JsonCreator
    public PrimaryKeyDetails(@JsonProperty("columnNames") List<String> columnNames) {
        super(ConstraintTypeEnum.PRIMARY_KEY, columnNames);
    }
}
