/*
 * Javassist's compile error extended with an optional partial AST. The constructors only delegate
 * to the superclass, and the tree stays null until setPartialASTree is called.
 */
package com.bt.platform.services.rules.expression;

import javassist.CannotCompileException;
import javassist.NotFoundException;
import javassist.compiler.Lex;
import javassist.compiler.ast.ASTree;

/**
 * Javassist compile error that can also carry a partially built AST.
 */
public class CompileError extends javassist.compiler.CompileError {
    private ASTree partialTree;

    public CompileError(String m, Lex l) {
        super(m, l);
    }

    public CompileError(String m) {
        super(m);
    }

    public CompileError(CannotCompileException e) {
        super(e);
    }

    public CompileError(NotFoundException e) {
        super(e);
    }

    public void setPartialASTree(ASTree tree) {
        partialTree = tree;
    }

    public ASTree getPartialASTree() { return partialTree; }
}
