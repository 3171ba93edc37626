/*
 * Lists the FETCH positioning orientations. Only the _ROWSET constants override isRowset to return
 * true. A constant can also carry either a literal position or a host-variable reference, and
 * toString shows it. getFetchOrientation maps a parsed fetch option through FetchOptVisitor and
 * treats a missing option as NEXT.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.hcl.products.test.it.dbgzagent.visitors.FetchOptVisitor;
import com.ibm.systemz.common.editor.execsql.ast.I_fetch_opt;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;

public enum FetchOrientation {
    AFTER,
    BEFORE,
    FIRST,
    LAST,
    PRIOR,
    NEXT,
    CURRENT,
    CURRENT_CONTINUE,
	ABSOLUTE,
	RELATIVE,
	FIRST_ROWSET{
		@Override
		public boolean isRowset()
		{
			return true;
		}
	},
    LAST_ROWSET {
		@Override
		public boolean isRowset()
		{
			return true;
		}
	},
    PRIOR_ROWSET{
		@Override
		public boolean isRowset()
		{
			return true;
		}
	},
    NEXT_ROWSET {
		@Override
		public boolean isRowset()
		{
			return true;
		}
	},
    CURRENT_ROWSET {
		@Override
		public boolean isRowset()
		{
			return true;
		}
	},
	ABSOLUTE_ROWSET{
		@Override
		public boolean isRowset()
		{
			return true;
		}
	},
	RELATIVE_ROWSET {
		@Override
		public boolean isRowset()
		{
			return true;
		}
	};

	/**
	 * Enum constants are single shared instances, so a position set here is seen by every later
	 * use of that constant.
	 */
	private Integer positioningValue = null;
	private QualifiedHostReference positioningVariable = null;
	/**
	 * Null means no position was set, false means a literal value, true means a host variable;
	 * each setter sets this flag.
	 */
	private Boolean isPositionVariable = null;
	
    /**
     * Unboxes the stored Integer, so it needs setPositioningValue to have been called first.
     */
    public int getPositioningValue() {
		return positioningValue;
	}

	public QualifiedHostReference getPositioningVariable() {
		return positioningVariable;
	}

	public void setPositioningValue(int positioningValue) {
		this.positioningValue = positioningValue;
		isPositionVariable = false;
	}

	public void setPositioningVariable(QualifiedHostReference positioningVariable) {
		this.positioningVariable = positioningVariable;
		isPositionVariable = true;
	}

	public Boolean isPositionVariable() {
		return isPositionVariable;
	}

	/**
	 * Check if the fetch is a fetch orientation with ROWSET option.
	 */
	public boolean isRowset()
	{
		return false;
	}
	
	@Override
	public String toString()
	{
		// Appends the position when one is set: ABSOLUTE with value 5 prints "ABSOLUTE: 5".
		String result = name();
		if (isPositionVariable != null) {
			if (! isPositionVariable) {
				result += ": " + positioningValue;
			} else {
				result += ": " + positioningVariable;
			}
		}
		return result;
	}
	
	public static FetchOrientation getFetchOrientation(I_fetch_opt fetchOpt) {
        if (fetchOpt == null) {
            return NEXT;
        }
        FetchOptVisitor visitor = new FetchOptVisitor();
        fetchOpt.accept(visitor);
        return visitor.getFetchOrientation();
    }
}
