/*
 * Walks a statement's AST with VariableVisitor to collect its host variables, then derives each
 * variable's host reference and its name. All work happens in the constructor, so the getters only
 * report what it gathered, and a null node leaves every list empty.
 */
package com.hcl.products.test.it.dbgzagent;

import com.hcl.products.test.it.dbgzagent.visitors.VariableVisitor;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Analyses a statement to discover any associated parameters. No assumptions are made or conversions
 * performed.
 */
public class ParameterHandler {

    private List<String> parameterNames = new ArrayList<>();
    /**
     * LinkedHashSet keeps first-seen order and drops repeats: references :A, :B, :A give
     * parameterNames [A, B, A] but distinct names [A, B].
     */
    private Set<String> distinctParameterNames = new LinkedHashSet<>();
    private List<QualifiedHostReference> hostParameters = new ArrayList<>();
    private List<HostVariable> hostVariables = new ArrayList<>();

    public List<QualifiedHostReference> getParameters() {
        return hostParameters;
    }
    public List<HostVariable> getHostVariables() {
        return hostVariables;
    }

    public ParameterHandler(ASTNode node) {

        if (node == null) {
            return;
        }

        VariableVisitor variableVisitor = new VariableVisitor();

        node.accept(variableVisitor);
        hostVariables = variableVisitor.getHostParameters();
        // If the visitor yields null, construction stops with empty name and reference lists, and
        // getHostVariables then returns null.
        if (hostVariables == null)
            return;
        
        for (HostVariable hostVariable : hostVariables) {
            hostParameters.add(hostVariable.getHostVariable());
        }

        if (hostParameters == null) {
            return;
        }

        for (QualifiedHostReference parameter: hostParameters){
            String parameterName = parameter.toString();
            // A reference such as :CUSTNO becomes CUSTNO, while a bare colon or text without a
            // leading colon becomes an empty string, so each name keeps the index of its reference
            // in getParameters.
            if(parameterName.startsWith(":") && parameterName.length() > 1 ) {
                parameterName = parameterName.substring(1);
            } else {
                parameterName="";
            }
            parameterNames.add(parameterName);
            distinctParameterNames.add(parameterName);
        }
    }

    /**
     * Gets the names of the parameters without their leading colon
     */
    public List<String> getParameterNames(){
        return parameterNames;
    }

    public List<String> getDistinctParameterNames(){
        // Returns a fresh copy on each call, whereas the other getters hand out the internal lists
        // themselves.
        return new ArrayList<String>(distinctParameterNames);
    }
}
