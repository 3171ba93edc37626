/*
 * A logical node in an availability condition: an and/or/not operator applied to a list of child
 * BooleanExpressions. Each child may be another LogicalExpression or a CompareExpression, which
 * gives a tree. BooleanExpressionDeserializer binds an object into this type when it has "values"
 * and no "var". For example, {"operator":"and","values":[{"var":…},{"var":…}]} gives an AND node
 * with two CompareExpression children. Equality is structural over operator and values.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * JsonDeserializer.None cancels the inherited BooleanExpressionDeserializer for this class, so
 * binding the tree here does not loop. The child list elements still go through it.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
@Deprecated
public class LogicalExpression extends BooleanExpression {

    @JsonProperty(value = "operator")
    @Schema(description = "logical operator, or, and, not.")
    @NotNull
    private LogicalExpression.LogicalOperator operator = null;

    /**
     * The schema expects at least two values for and/or and exactly one for not. No code here
     * checks those counts.
     */
    @JsonProperty(value = "values")
    @Schema(description = "values of operator, at least two for or, and; one for not operator")
    @NotNull
    private List<BooleanExpression> values = null;


    /**
     * Both properties are marked not required at the Jackson level, so a missing operator or
     * values list arrives as null instead of failing the read.
     */
    @JsonCreator
    public LogicalExpression(@JsonProperty(value = "operator", required = false) LogicalOperator op,
                             @JsonProperty(value = "values", required = false) List<BooleanExpression> values) {
        this.operator = op;
        this.values = values;
    }

    /**
     * Returns a read-only view of the stored list rather than a copy. Null stays null.
     */
    public List<BooleanExpression> getValues() {
        return values == null ? null : Collections.unmodifiableList(values);
    }

    public LogicalExpression.LogicalOperator getOperator() {
        return operator;
    }

    public LogicalExpression() {

    }


    public void setValues(List<BooleanExpression> values) {
        this.values = values;
    }

    public void setOperator(LogicalExpression.LogicalOperator operator) {
        this.operator = operator;
    }


    public enum LogicalOperator {

        OR("or"),
        AND("and"),
        NOT("not");

        private String value;

        LogicalOperator(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * Exact, case-sensitive match on "or", "and" or "not". "AND" or null throw
         * IllegalArgumentException.
         */
        @JsonCreator
        public static LogicalOperator fromValue(String text) {
            for (LogicalOperator b : LogicalOperator.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + text + "'");
        }
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    /**
     * The getClass check means an instance of a subclass never equals a plain LogicalExpression.
     * Comparing values relies on List.equals, so nested LogicalExpression children are compared
     * structurally as well.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LogicalExpression exp = (LogicalExpression) o;
        return Objects.equals(this.operator, exp.operator) &&
                Objects.equals(this.values, exp.values);
    }

    /**
     * Hashes the same two fields that equals compares, so equal expressions give equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(operator, values);
    }

}
