package com.bt.platform.services.rules.expression;

import java.lang.reflect.Method;

/**
 * Expression compiled by the JavaExpressionEvaluator: the value is the name of the generated
 * static method, and the Method itself is cached once looked up.
 */
public class JavaExpressionC extends SimpleExpressionC {

    private static final long serialVersionUID = 1L;

    /**
     * Not serialized; after deserialization it is looked up again by name on first evaluation.
     */
    private transient volatile Method compiledMethod;

    public JavaExpressionC(String methodName) {
        super(methodName);
    }

    public Method getCompiledMethod() {
        // Null until set, and null again after deserialization.
        return compiledMethod;
    }

    /**
     * Volatile, so a Method set by one thread is seen by other threads evaluating the same
     * expression object.
     */
    public void setCompiledMethod(Method compiledMethod) {
        this.compiledMethod = compiledMethod;
    }
}
