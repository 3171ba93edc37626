// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.ASTNode): the
// base of every node, spanning the tokens from its left to its right token, with its parent and children.
package com.ibm.systemz.common.editor.execsql.ast;

import java.util.ArrayList;

import lpg.runtime.IAst;
import lpg.runtime.IAstVisitor;
import lpg.runtime.IToken;

public abstract class ASTNode implements IAst {

    private final IToken leftIToken;
    private final IToken rightIToken;
    private final ArrayList<ASTNode> allChildren = new ArrayList<>();
    private ASTNode parent;

    protected ASTNode(IToken leftIToken, IToken rightIToken) {
        this.leftIToken = leftIToken;
        this.rightIToken = rightIToken;
    }

    /**
     * Adds a part of this rule and makes this node its parent. Parts are kept in source order,
     * whatever the order they are added in; an absent optional part (null) goes after them.
     */
    protected void addChild(Object child) {
        ASTNode node = (ASTNode) child;
        if (node == null) {
            allChildren.add(null);
            return;
        }
        node.parent = this;
        int index = 0;
        while (index < allChildren.size() && allChildren.get(index) != null
                && allChildren.get(index).leftIToken.getStartOffset() <= node.leftIToken.getStartOffset()) {
            index++;
        }
        allChildren.add(index, node);
    }

    @Override
    public IAst getNextAst() {
        return null;
    }

    @Override
    public ASTNode getParent() {
        return parent;
    }

    @Override
    public IToken getLeftIToken() {
        return leftIToken;
    }

    @Override
    public IToken getRightIToken() {
        return rightIToken;
    }

    @Override
    public IToken[] getPrecedingAdjuncts() {
        return leftIToken.getPrecedingAdjuncts();
    }

    @Override
    public IToken[] getFollowingAdjuncts() {
        return rightIToken.getFollowingAdjuncts();
    }

    /** The parts present, in order. */
    @Override
    public ArrayList<ASTNode> getChildren() {
        ArrayList<ASTNode> children = new ArrayList<>();
        for (ASTNode child : allChildren) {
            if (child != null) {
                children.add(child);
            }
        }
        return children;
    }

    /** All parts in source order, then a null for each absent optional one. */
    @Override
    public ArrayList<ASTNode> getAllChildren() {
        // This order belongs to the stub only. In LPG-generated rule classes, getAllChildren lists
        // the parts in field order and leaves a null in place for each absent one.
        return new ArrayList<>(allChildren);
    }

    @Override
    public void accept(IAstVisitor v) {
        if (v.preVisit(this)) {
            enter((AbstractVisitor) v);
            v.postVisit(this);
        }
    }

    /** Visits this node and, when the visitor asks for it, its parts; node kinds with a visit method of their own override it. */
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }

    void acceptChildren(AbstractVisitor v) {
        for (ASTNode child : allChildren) {
            if (child != null) {
                child.accept(v);
            }
        }
    }

    /** The source text from the first character of the left token to the last of the right one. */
    @Override
    public String toString() {
        return leftIToken.getILexStream().toString(leftIToken.getStartOffset(), rightIToken.getEndOffset());
    }
}
