package com.hcl.products.test.it.dbgzagent.visitors;

import com.hcl.products.test.it.dbgzagent.HostVariable;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.I_iref;
import com.ibm.systemz.common.editor.execsql.ast.I_oref;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast._output_host_var0;
import com.ibm.systemz.common.editor.execsql.ast._output_host_var1;
import com.ibm.systemz.common.editor.execsql.ast._sql_var_ref0;
import com.ibm.systemz.common.editor.execsql.ast._sql_var_ref1;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

/**
 * Collects host variables from an embedded SQL AST in visiting order; duplicates are kept.
 */
public class VariableVisitor extends AbstractVisitor {
    
    class IndicatorVariableVisitor extends AbstractVisitor {
        
        private QualifiedHostReference var = null;

        /**
         * @return The {@link QualifiedHostReference} found in the visited node, or {@code null} when none was visited. 
         */
        public QualifiedHostReference getVar() {
            return var;
        }
        
        public void reset() {
            var = null;
        }

        @Override
        public void unimplementedVisitor(String s) {}
        
        @Override
        public boolean preVisit(IAst element) {
            // Descends only through I_iref or I_oref nodes, so references elsewhere in the subtree
            // are not picked up.
            return element instanceof I_iref || element instanceof I_oref;
        }
        
        @Override
        public boolean visit(QualifiedHostReference var) {
            // If several references are visited, the last one wins.
            this.var = var;
            // Returning false stops descending below the found reference.
            return false;
        }   
    }
    
    private List<HostVariable> hostParameters = new ArrayList<HostVariable>();

    @Override
    public void unimplementedVisitor(String s) {}
    
    @Override
    public boolean visit(_output_host_var0 hostVar0) {
        HostVariable hostVariable = createHostVariable((ASTNode) hostVar0.get_iref(), (ASTNode) hostVar0.get_oref());
        if (hostVariable != null) {
            hostParameters.add(hostVariable);
        }
        // Returning false keeps the outer visitor from also reaching the nested
        // QualifiedHostReference nodes, which would add each variable a second time.
        return false;
    }
    
    @Override
    public boolean visit(_output_host_var1 hostVar1) {
        HostVariable hostVariable = createHostVariable((ASTNode) hostVar1.get_iref(), (ASTNode) hostVar1.get_oref());
        if (hostVariable != null) {
            hostParameters.add(hostVariable);
        }
        return false;
    }
    
    @Override
    public boolean visit(_sql_var_ref0 hostVar) {
        HostVariable hostVariable = createHostVariable((ASTNode) hostVar.get_ciref(), (ASTNode) hostVar.get_cvar_ref());
        if (hostVariable != null) {
            hostParameters.add(hostVariable);
        }
        return false;
    }
    
    @Override
    public boolean visit(_sql_var_ref1 hostVar) {
        HostVariable hostVariable = createHostVariable((ASTNode) hostVar.get_ciref(), (ASTNode) hostVar.get_cvar_ref());
        if (hostVariable != null) {
            hostParameters.add(hostVariable);
        }
        return false;
    }
    
    /**
     * Handles bare references not wrapped in an output or SQL variable node; these never carry an
     * indicator.
     */
    @Override
    public boolean visit(QualifiedHostReference var) {
        hostParameters.add(new HostVariable(var));
        return false;
    }
    
    /**
     * Continues the traversal into the children of any other node.
     */
    public boolean visit(ASTNode elem) {
        return true;
    }

    /**
     * @param indicatorVarNode The {@link ASTNode} {@link I_iref} from AST to get {@link QualifiedHostReference} for the indicator host variable.
     * @param hostVarNode The {@link ASTNode} {@link I_oref} from AST to get {@link QualifiedHostReference} for the host variable.
     * @return The {@link HostVariable} for the received {@link ASTNode} {@link I_iref} and {@link I_oref}, or {@code null} when no host variable was found.
     */
    private HostVariable createHostVariable(ASTNode indicatorVarNode, ASTNode hostVarNode) {
        IndicatorVariableVisitor indicatorVarVisitor = new IndicatorVariableVisitor();
        // The indicator reference is collected first; reset before reusing the visitor on the host
        // node so a missing host reference yields null rather than the indicator.
        indicatorVarNode.accept(indicatorVarVisitor);
        QualifiedHostReference indicatorVar = indicatorVarVisitor.getVar();
        indicatorVarVisitor.reset();
        hostVarNode.accept(indicatorVarVisitor);
        QualifiedHostReference hostVar = indicatorVarVisitor.getVar();
        // Only the host reference decides the result: with no indicator the variable is built with
        // a null indicator, while a missing host reference drops the whole entry.
        return hostVar != null ? new HostVariable(hostVar, indicatorVar) : null;
    }
    
    /**
     * Returns the live list, so later visits through this instance keep appending to it.
     */
    public List<HostVariable> getHostParameters() {
        return hostParameters;
    }
}
