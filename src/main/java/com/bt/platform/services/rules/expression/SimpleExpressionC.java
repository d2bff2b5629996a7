package com.bt.platform.services.rules.expression;

/**
 * Expression held as plain text: source text before compiling, or the name of the compiled form
 * that an evaluator hands back.
 */
public class SimpleExpressionC implements Expression {

    private static final long serialVersionUID = 1L;

    private String expressionValue;

    /**
     * Whether the compiled form returns the value of the expression; the Java evaluator builds a
     * "return" statement only when this is set.
     */
    private boolean isReturnType;

    /**
     * No text yet; as with the one-argument constructor, the expression is taken to return a
     * value.
     */
    public SimpleExpressionC() {
        this(null);
    }

    /**
     * The expression is taken to return a value.
     */
    public SimpleExpressionC(String expressionValue) {
        this(expressionValue, true);
    }

    /**
     * Pass false for text that is run only for its effect, so no "return" statement is built
     * around it.
     */
    public SimpleExpressionC(String expressionValue, boolean isReturnType) {
        this.expressionValue = expressionValue;
        this.isReturnType = isReturnType;
    }

    public String getExpressionValue() {
        return expressionValue;
    }

    public void setExpressionValue(String expressionValue) {
        this.expressionValue = expressionValue;
    }

    public boolean isReturnType() {
        return isReturnType;
    }

    public void setReturnType(boolean isReturnType) {
        this.isReturnType = isReturnType;
    }

    public String toString() {
        return expressionValue;
    }
}
