package com.hcl.products.test.it.dbgzagent.utils;

import java.util.Objects;

/**
 * A column of a result set learned from a stored procedure's cursor: its name, host-program type
 * and size. Columns are equal when all four are, so result sets with the same columns are kept
 * together.
 */
public class DB2TableColumn {
	private final String name;
	private final SQLType4HostProgram type;
	private final int precision;
	private final int scale;

	public DB2TableColumn(String name, SQLType4HostProgram type, int precision, int scale) {
		this.name = name;
		this.type = type;
		this.precision = precision;
		this.scale = scale;
	}

	/**
	 * A column without scale; its length is the precision.
	 */
	public DB2TableColumn(String name, SQLType4HostProgram type, int length) {
		// Scale is 0, so (name, type, 10) equals (name, type, 10, 0).
		this(name, type, length, 0);
	}

	public String getName() {
		return name;
	}

	public SQLType4HostProgram getType() {
		return type;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	@Override
	public boolean equals(Object other) {
		// A null argument, or one of another class, is never equal.
		if (!(other instanceof DB2TableColumn)) {
			return false;
		}
		DB2TableColumn column = (DB2TableColumn) other;
		// All four fields must match: name, type, precision and scale.
		return Objects.equals(name, column.name) && type == column.type && precision == column.precision
				&& scale == column.scale;
	}

	@Override
	public int hashCode() {
		// Built from the same four fields as equals, so equal columns hash alike.
		return Objects.hash(name, type, precision, scale);
	}
}
