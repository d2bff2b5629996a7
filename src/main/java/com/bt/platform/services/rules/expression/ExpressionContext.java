/*
 * Per-thread holder of the variable map that BeanShellExpressionEvaluator creates, reads and
 * clears.
 */
package com.bt.platform.services.rules.expression;

import com.bt.platform.utils.beanutils.TypedLazyDynaMap;

public class ExpressionContext {
    public static ThreadLocal<TypedLazyDynaMap> dynaMapCtx = new ThreadLocal<TypedLazyDynaMap>();
}
