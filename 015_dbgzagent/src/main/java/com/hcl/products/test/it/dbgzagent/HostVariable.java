/*
 * Pairs a host variable reference from embedded SQL with an optional indicator variable. The
 * one-argument constructor leaves the indicator null, and hasIndicatorVariable then reports false.
 */
package com.hcl.products.test.it.dbgzagent;

import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;

public class HostVariable {
	private QualifiedHostReference hostVariable;
	private QualifiedHostReference indicatorVariable;

	public HostVariable(QualifiedHostReference hostVariable, QualifiedHostReference indicatorVariable) {
		this.hostVariable = hostVariable;
		this.indicatorVariable = indicatorVariable;
	}

	public HostVariable(QualifiedHostReference hostVariable) {
		this.hostVariable = hostVariable;
	}
	
	public QualifiedHostReference getHostVariable() {
		return hostVariable;
	}

	public QualifiedHostReference getIndicatorVariable() {
		return indicatorVariable;
	}

	public boolean hasIndicatorVariable(){
		if(indicatorVariable != null) return true;
		else return false;
	}
	
	@Override
	public String toString() {
		// Gives null when there is no host variable; otherwise the host reference, followed by a
		// space and the indicator when one is present.
		if(hostVariable==null) return null;
		return hasIndicatorVariable() ? hostVariable.toString() + " " + indicatorVariable.toString() : hostVariable.toString() ; //$NON-NLS-1$
	}	
}
