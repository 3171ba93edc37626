package com.hcl.products.test.it.dbgzagent.visitors;

import com.hcl.products.test.it.dbgzagent.sql.FetchOrientation;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.ASTNodeToken;
import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast._integer;

/**
 * Reads the orientation of a FETCH from the keywords of its fetch options, with the position of
 * ABSOLUTE and RELATIVE: "ABSOLUTE -3" gives ABSOLUTE with value -3, "ROWSET STARTING AT RELATIVE
 * :N" gives RELATIVE_ROWSET with variable :N, "NEXT ROWSET" gives NEXT_ROWSET, "CURRENT CONTINUE"
 * gives CURRENT_CONTINUE. Without an orientation keyword it is NEXT.
 */
public class FetchOptVisitor extends AbstractVisitor {

	private String orientation;
	private boolean rowset;
	private boolean currentContinue;
	private boolean negative;
	private Integer positioningValue;
	private QualifiedHostReference positioningVariable;

	public FetchOrientation getFetchOrientation() {
		// An orientation keyword seen later in the walk overwrites an earlier one, so the last one
		// read decides.
		String name = orientation == null ? "NEXT" : orientation;
		// CURRENT CONTINUE wins over ROWSET. Otherwise ROWSET adds a suffix, e.g. RELATIVE becomes
		// RELATIVE_ROWSET and no keyword gives NEXT_ROWSET.
		if (currentContinue) {
			name = "CURRENT_CONTINUE";
		} else if (rowset) {
			name += "_ROWSET";
		}
		// valueOf throws IllegalArgumentException for a built name that FetchOrientation does not
		// define.
		FetchOrientation fetchOrientation = FetchOrientation.valueOf(name);
		if (positioningValue != null) {
			fetchOrientation.setPositioningValue(positioningValue);
		} else if (positioningVariable != null) {
			fetchOrientation.setPositioningVariable(positioningVariable);
		}
		return fetchOrientation;
	}

	@Override
	public void unimplementedVisitor(String s) {
	}

	@Override
	public boolean visit(ASTNode n) {
		if (n instanceof ASTNodeToken) {
			String keyword = n.toString().toUpperCase();
			switch (keyword) {
			case "NEXT":
			case "PRIOR":
			case "FIRST":
			case "LAST":
			case "CURRENT":
			case "BEFORE":
			case "AFTER":
			case "ABSOLUTE":
			case "RELATIVE":
				orientation = keyword;
				break;
			case "ROWSET":
				rowset = true;
				break;
			case "CONTINUE":
				// CONTINUE means CURRENT CONTINUE only when CURRENT was the last orientation read;
				// after any other it clears the flag.
				currentContinue = "CURRENT".equals(orientation);
				break;
			case "-":
				// The flag stays set for the rest of the walk and applies to the next integer
				// read.
				negative = true;
				break;
			default:
				break;
			}
		}
		// True walks on into the children, so the keywords inside nested option nodes are reached
		// too.
		return true;
	}

	@Override
	public boolean visit(_integer n) {
		int value = Integer.parseInt(n.toString());
		// "ABSOLUTE -3" reaches this node as 3, after the "-" token, and is stored as -3.
		positioningValue = negative ? -value : value;
		return false;
	}

	@Override
	public boolean visit(QualifiedHostReference n) {
		positioningVariable = n;
		return false;
	}
}
