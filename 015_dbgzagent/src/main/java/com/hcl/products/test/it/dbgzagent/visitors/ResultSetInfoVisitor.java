/*
 * Collects what a SELECT returns: its selected columns, the text of computed select expressions,
 * and each FROM table with its correlation alias. preVisit lets the walk pass only through
 * statement, query and select-clause nodes. The visit methods for SelectClause, _query_term,
 * FullSelect and IntoFrom then drive the traversal by hand and return false, so no subtree is
 * visited twice. IntoFrom hands comma lists to FromListVisitor to flatten them, runs a fresh
 * TableAliasVisitor over each table reference, and pairs its alias with the node from
 * getTableRefWithoutAlias. A UNION, EXCEPT or INTERSECT clears canBeUsedForXMLColumn, and every
 * result list stays null until its first entry.
 */
package com.hcl.products.test.it.dbgzagent.visitors;

import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.CorrelatorClause;
import com.ibm.systemz.common.editor.execsql.ast.FullSelect;
import com.ibm.systemz.common.editor.execsql.ast.ISQLStatement;
import com.ibm.systemz.common.editor.execsql.ast.I_cvar_ref;
import com.ibm.systemz.common.editor.execsql.ast.I_from_list;
import com.ibm.systemz.common.editor.execsql.ast.I_query_spec;
import com.ibm.systemz.common.editor.execsql.ast.I_query_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_query_term;
import com.ibm.systemz.common.editor.execsql.ast.I_sel_clause;
import com.ibm.systemz.common.editor.execsql.ast.I_sel_expr;
import com.ibm.systemz.common.editor.execsql.ast.I_sel_expr_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_select_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_table_ref;
import com.ibm.systemz.common.editor.execsql.ast.I_var_ref;
import com.ibm.systemz.common.editor.execsql.ast.IntoFrom;
import com.ibm.systemz.common.editor.execsql.ast.SQLIdentifier;
import com.ibm.systemz.common.editor.execsql.ast.SelectClause;
import com.ibm.systemz.common.editor.execsql.ast._corl_nm;
import com.ibm.systemz.common.editor.execsql.ast._from_list0;
import com.ibm.systemz.common.editor.execsql.ast._from_list1;
import com.ibm.systemz.common.editor.execsql.ast._joined_table0;
import com.ibm.systemz.common.editor.execsql.ast._joined_table1;
import com.ibm.systemz.common.editor.execsql.ast._query_term;
import com.ibm.systemz.common.editor.execsql.ast._sel_expr0;
import com.ibm.systemz.common.editor.execsql.ast._sel_expr1;
import com.ibm.systemz.common.editor.execsql.ast._table_ref0;
import com.ibm.systemz.common.editor.execsql.ast._table_ref1;
import com.ibm.systemz.common.editor.execsql.ast._table_ref10;
import com.ibm.systemz.common.editor.execsql.ast._table_ref11;
import com.ibm.systemz.common.editor.execsql.ast._table_ref2;
import com.ibm.systemz.common.editor.execsql.ast._table_ref3;
import com.ibm.systemz.common.editor.execsql.ast._table_ref4;
import com.ibm.systemz.common.editor.execsql.ast._table_ref5;
import com.ibm.systemz.common.editor.execsql.ast._table_ref6;
import com.ibm.systemz.common.editor.execsql.ast._table_ref7;
import com.ibm.systemz.common.editor.execsql.ast._table_ref8;
import com.ibm.systemz.common.editor.execsql.ast._table_ref9;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lpg.runtime.IAst;

public class ResultSetInfoVisitor extends AbstractVisitor {

    /**
     * Text of each select expression that is not a host variable reference. Variable references
     * are skipped here but still counted in columnNames, so this list can be shorter and its
     * indexes need not match.
     */
    private List<String> expr;

    private List<ASTNode> columnNames;

    /**
     * One entry per FROM table reference, in visit order; an entry's tableName is null when
     * getTableRefWithoutAlias found no base node for that form.
     */
    private List<TableAlias> tableAlias;
    
    /**
     * Starts true and is only ever set to false; nothing resets it, so a reused instance keeps
     * false.
     */
    private boolean canBeUsedForXMLColumn = true;
    
    public boolean isCanBeUsedForXMLColumn() {
        return canBeUsedForXMLColumn;
    }

    public List<TableAlias> getTableAlias() {
        return tableAlias;
    }

    public List<ASTNode> getColumnNames() {
        return columnNames;
    }

    @Override
    public void unimplementedVisitor(String s) {
    }

    @Override
    public boolean preVisit(IAst element) {
        if (element instanceof ISQLStatement || element instanceof I_sql_stmt || element instanceof I_select_stmt
                || element instanceof I_query_stmt || element instanceof I_query_spec || element instanceof I_sel_clause
                || element instanceof I_sel_expr_cl || element instanceof I_sel_expr || element instanceof IntoFrom
                || element instanceof I_query_term) {
            return true;
        }
        return false;
    }
    
    public List<String> getExpr() {
        return expr;
    }
    
    @Override
    public boolean visit(SelectClause n) {
        // Children are walked by hand in this order: select list, then INTO/FROM, then the star. A
        // '*' column therefore lands after any listed expressions, and returning false stops the
        // default walk from visiting them again.
        if(n.get_sel_expr_cl() != null) {            
            n.get_sel_expr_cl().accept(this);
        } 
        if(n.get_into_from() != null) {
            n.get_into_from().accept(this);
        }
        if(n.getStar() != null) {
            addColumn(n.getStar());            
        }
        return false;
    }

    @Override
    public boolean visit(_query_term n) {
        // Only the nested query term of an INTERSECT is walked, and the flag is then cleared; in
        // every other case this returns false and the term's children are skipped.
        if(n.get_intersect_kw() != null && n.get_query_term() != null) {
            n.get_query_term().accept(this);            
            canBeUsedForXMLColumn = false;
        }
        return false;
    }
    
    @Override
    public boolean visit(FullSelect n) {        
        // For UNION or EXCEPT only the query expression is walked and the flag is cleared. Any
        // other full select returns true, so the walk continues through its children normally.
        if(n.get_union_kw() != null && n.get_query_expr() != null) {
            n.get_query_expr().accept(this);
            canBeUsedForXMLColumn = false;
        } else if(n.get_except_kw() != null && n.get_query_expr() != null) {
            n.get_query_expr().accept(this);
            canBeUsedForXMLColumn = false;
        } else {
            return true;
        }
       
        return false;

    }
    
    @Override
    public boolean visit(_sel_expr0 n) {
        // Host variable references (I_var_ref, I_cvar_ref) add no text, but every _sel_expr0 is
        // still added as a column below. A select list holding one computed expression and one
        // host variable therefore gives two columns but one expr entry.
        if (n.get_expr() != null && !(n.get_expr() instanceof I_var_ref) && !(n.get_expr() instanceof I_cvar_ref)) {
            if (expr == null) {
                expr = new ArrayList<String>();
            }
            expr.add(n.get_expr().toString());
        }
        addColumn(n);
        return false;
    }

    private void addColumn(ASTNode column) {
        if (columnNames == null) {
            columnNames = new ArrayList<>();
        }
        columnNames.add(column);
    }

    @Override
    public boolean visit(_sel_expr1 n) {
        if (n != null) {
            addColumn(n);
        }
        return false;
    }

    @Override
    public boolean visit(IntoFrom n) {
        // Three FROM shapes are handled: a comma list of tables, a two-sided _joined_table0, and a
        // single table reference in the final else. _joined_table1 records nothing.
        if (n.get_from_list() != null) {
            if (n.get_from_list() instanceof _from_list0 || n.get_from_list() instanceof _from_list1) {
                // FromListVisitor flattens the nested list into its table references, in the order
                // it visits them.
                FromListVisitor fromListVisitor = new FromListVisitor();
                n.get_from_list().accept(fromListVisitor);
                List<I_table_ref> _tableRef = fromListVisitor.getTableRefList();
                if (_tableRef != null) {
                    Iterator<I_table_ref> ir = _tableRef.iterator();
                    I_table_ref __ref;                    
                    while(ir.hasNext()) {
                        __ref = ir.next();
                        // A new alias visitor per reference keeps one table's alias from carrying
                        // over to the next, because the visitor keeps whatever it last set.
                        TableAliasVisitor aliasVisitor = new TableAliasVisitor();
                        __ref.accept(aliasVisitor);
                        addTableInfo(getTableRefWithoutAlias(__ref), aliasVisitor.getTableAlias());
                    }
                }
            } else if (n.get_from_list() instanceof _joined_table0) {            	
                // Both sides of the join are recorded, left then right, each with its own alias
                // visitor; a null side is skipped.
                if(((_joined_table0)n.get_from_list()).get_table_ref() != null) {
                    TableAliasVisitor aliasVisitor = new TableAliasVisitor();
                    ((_joined_table0)n.get_from_list()).get_table_ref().accept(aliasVisitor);
                    addTableInfo(getTableRefWithoutAlias(((_joined_table0)n.get_from_list()).get_table_ref()), aliasVisitor.getTableAlias());
                }
                if(((_joined_table0)n.get_from_list()).get_table_ref4() != null) {
                    TableAliasVisitor aliasVisitor = new TableAliasVisitor();
                    ((_joined_table0)n.get_from_list()).get_table_ref4().accept(aliasVisitor);
                    addTableInfo(getTableRefWithoutAlias(((_joined_table0)n.get_from_list()).get_table_ref4()), aliasVisitor.getTableAlias());
                }
            } else if (n.get_from_list() instanceof _joined_table1) {
                
            } else {
                // For a single reference, the base node is taken from the from-list node itself,
                // and the alias visitor walks that same node.
                ASTNode table = getTableRefWithoutAlias(n.get_from_list());
                TableAliasVisitor aliasVisitor = new TableAliasVisitor();
                n.get_from_list().accept(aliasVisitor);
                addTableInfo(table, aliasVisitor.getTableAlias());
            }
        }
        return false;
    }
    
    private void addTableInfo(ASTNode node, String alias) {
        if(tableAlias == null) {
            tableAlias = new ArrayList<ResultSetInfoVisitor.TableAlias>();
        }
        // tableName is the node's toString text, or null when no base node was found; alias is
        // null when no correlation clause was seen.
        TableAlias tmpAlias = new TableAlias(node,(node == null) ? null : node.toString(), alias);
        tableAlias.add(tmpAlias);
    }

    /**
     * One FROM entry: the base node (a table name, reference or subquery expression), its text,
     * and its alias. It is an inner class, so each instance is tied to the ResultSetInfoVisitor
     * that made it.
     */
    public class TableAlias {

        private ASTNode node;
        private String tableName;
        private String tableAlias;

        public TableAlias(ASTNode node, String table, String alias) {
            tableName = table;
            tableAlias = alias;
            this.node = node;
        }

        public String getTableName() {
            return tableName;
        }
        
        public String getTableAlias() {
            return tableAlias;
        }

        public ASTNode getNode() {
            return node;
        }        
    }

    /**
     * Walks one table reference and keeps its correlation name. Each CorrelatorClause it reaches
     * overwrites the field, so the last one visited wins, and the field stays null if none is
     * found.
     */
    public class TableAliasVisitor extends AbstractVisitor {

        private String tableAlias;

        @Override
        public void unimplementedVisitor(String s) {
        }

        @Override
        public boolean visit(CorrelatorClause n) {
            if (n.get_corl_nm() != null) {
                // The correlation name comes in two shapes: a _corl_nm wrapper, whose identifier
                // gives the text, or a bare SQLIdentifier, whose text is used directly.
                if (n.get_corl_nm() instanceof _corl_nm) {
                    if (((_corl_nm) n.get_corl_nm()).get_identifier() != null) {
                        tableAlias = ((_corl_nm) n.get_corl_nm()).get_identifier().toString();
                    }
                } else if (n.get_corl_nm() instanceof SQLIdentifier) {
                    tableAlias = n.get_corl_nm().toString();
                }
            }
            return false;
        }

        public String getTableAlias() {
            return tableAlias;
        }
    }

    /**
     * Maps a reference to the node naming its source: the table name for _table_ref0 and
     * _table_ref3, the reference for _table_ref1, and the query expression for _table_ref2 and
     * _table_ref4. Lists, joined tables, the other _table_ref variants and null all fall through
     * to null.
     */
    private ASTNode getTableRefWithoutAlias(I_from_list table_ref) {
        if (table_ref != null) {
            if (table_ref instanceof _from_list0 || table_ref instanceof _from_list1) {
                return null;
            } else if (table_ref instanceof _table_ref0) {
                return (ASTNode) ((_table_ref0) table_ref).get_table_name();
            } else if (table_ref instanceof _table_ref1) {
                return (ASTNode) ((_table_ref1) table_ref).get_cref();
            } else if (table_ref instanceof _table_ref2) {
                return ((_table_ref2) table_ref).get_query_expr();
            } else if (table_ref instanceof _table_ref3) {
                return (ASTNode) ((_table_ref3) table_ref).get_table_name();
            } else if (table_ref instanceof _table_ref4) {
                return ((_table_ref4) table_ref).get_query_expr();
            } else if (table_ref instanceof _table_ref5) {

            } else if (table_ref instanceof _table_ref6) {

            } else if (table_ref instanceof _table_ref7) {

            } else if (table_ref instanceof _table_ref8) {

            } else if (table_ref instanceof _table_ref9) {

            } else if (table_ref instanceof _table_ref10) {

            } else if (table_ref instanceof _table_ref11) {

            } else if (table_ref instanceof _joined_table0) {
            } else if (table_ref instanceof _joined_table1) {
            }
        }
        return null;
    }

    /**
     * Flattens a nested comma-separated FROM list into its table references. Each list node holds
     * an inner part, which is either a table reference or another list, plus its own table
     * reference. Handling the inner part before adding its own reference keeps earlier items
     * first.
     */
    public class FromListVisitor extends AbstractVisitor {

        private List<I_table_ref> tableRefList;

        public List<I_table_ref> getTableRefList() {
            return tableRefList;
        }

        @Override
        public void unimplementedVisitor(String s) {
        }

        @Override
        public boolean preVisit(IAst element) {
            if(element instanceof _from_list1 || element instanceof _from_list0) {
                return true;
            }
            return false;
        }
        
        @Override
        public boolean visit(_from_list0 n) {
            // Take a list node whose inner part is a list holding A and B and whose own reference
            // is C. The inner call adds A then B, and this call then adds C, giving A, B, C. The
            // recursion calls visit directly rather than accept.
            if (n.get_from_list() != null && !(n.get_from_list() instanceof _from_list0) && !(n.get_from_list() instanceof _from_list1)) {
                addElement((I_table_ref) n.get_from_list());
            } else if (n.get_from_list() instanceof _from_list0) {
                visit((_from_list0)n.get_from_list());
            } else {
                visit((_from_list1)n.get_from_list());
            }
        	if(n.get_table_ref() != null) {        		
        		addElement(n.get_table_ref());
            }
            return false;
        }

        @Override
        public boolean visit(_from_list1 n) {
            if (n.get_from_list() != null && !(n.get_from_list() instanceof _from_list0) && !(n.get_from_list() instanceof _from_list1)) {
                addElement((I_table_ref) n.get_from_list());
            } else if (n.get_from_list() instanceof _from_list0) {
                visit((_from_list0)n.get_from_list());
            } else {
                visit((_from_list1)n.get_from_list());
            }
        	if(n.get_table_ref() != null) {      		
            		addElement(n.get_table_ref());
            }        	
            return false;
        }

        /**
         * Creates the list lazily, so getTableRefList returns null when no reference was found.
         */
        private void addElement(I_table_ref tableRef) {
            if (tableRefList == null) {
                tableRefList = new ArrayList<I_table_ref>();
            }
            tableRefList.add(tableRef);
        }
    }
}
