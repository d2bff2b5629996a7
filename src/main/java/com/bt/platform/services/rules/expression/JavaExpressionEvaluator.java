/*
 * Compiles rule expressions into static methods of one class generated per evaluator instance, and
 * runs those methods reflectively. compileExpression wraps each expression in a method body that
 * first reads the calling thread's TypedLazyDynaMap from a static ThreadLocal, then compiles it
 * through DynamicJavac. That compiler's code generator rewrites the syntax tree: operators become
 * OperatorUtils calls, and literals and primitive call results become wrapper objects. Its type
 * checker replaces calls it cannot resolve with reflective MethodUtils calls. The first evaluate
 * loads the generated class and drops the Javassist handles, so every compileExpression on an
 * evaluator must come before its first evaluate. Variables live in a per-thread map shared by all
 * evaluator instances on that thread.
 */
package com.bt.platform.services.rules.expression;

import com.bt.platform.utils.beanutils.TypedLazyDynaMap;
import com.bt.platform.utils.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.StringTokenizer;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.Modifier;
import javassist.NotFoundException;
import javassist.bytecode.AccessFlag;
import javassist.bytecode.BadBytecode;
import javassist.bytecode.Bytecode;
import javassist.bytecode.MethodInfo;
import javassist.compiler.Javac;
import javassist.compiler.JvstCodeGen;
import javassist.compiler.JvstTypeChecker;
import javassist.compiler.MemberResolver;
import javassist.compiler.ast.ASTList;
import javassist.compiler.ast.ASTree;
import javassist.compiler.ast.ArrayInit;
import javassist.compiler.ast.BinExpr;
import javassist.compiler.ast.CallExpr;
import javassist.compiler.ast.CastExpr;
import javassist.compiler.ast.DoubleConst;
import javassist.compiler.ast.Expr;
import javassist.compiler.ast.IntConst;
import javassist.compiler.ast.Keyword;
import javassist.compiler.ast.Member;
import javassist.compiler.ast.NewExpr;
import javassist.compiler.ast.Stmnt;
import javassist.compiler.ast.StringL;
import javassist.compiler.ast.Symbol;

/**
 * Evaluates expressions by compiling them with Javassist into static methods of a generated class.
 * The variable context is kept per thread.
 */
public final class JavaExpressionEvaluator implements ExpressionEvaluator {

    private static Logger logger = Logger.getLogger(JavaExpressionEvaluator.class);

    /**
     * Static and package-visible because each generated class initialises its own static field
     * from this one by expression, so compiled code and the variable methods here see the same
     * per-thread map. There is one map per thread, not one per evaluator.
     */
    static ThreadLocal<TypedLazyDynaMap> dynaMapCtx = new ThreadLocal<TypedLazyDynaMap>();
    /**
     * The static counter from getUniqueId is appended to this prefix, giving method names such as
     * _expr1 and _expr2 that stay distinct across all evaluators in the JVM.
     */
    private static final String EXPRESSION_METHOD_PREFIX = "_expr";
    /**
     * getClassUniqueId is appended to this, so the first evaluator builds ..._RuleDefinition1 and
     * the second ..._RuleDefinition2. Every class is loaded into the same loader, so its name must
     * be unique.
     */
    private static final String CLASS_NAME_PREFIX = "com.bt.platform.services.rules.expression._RuleDefinition";
    /**
     * Counters are read and advanced only inside the synchronized static getters below.
     */
    private static int uniqueId = 1;
    private static int classUniqueId = 1;
    public static final String PARAM_ORIGINAL_ERROR = "_OriginalError";
    /**
     * Key under which evaluate stores, in the thread's map, the exception thrown by a compiled
     * expression before rethrowing it.
     */
    public static final String PARAM_TARGET_ERROR = "_TargetError";
    /**
     * Name of the static ThreadLocal field added to the generated class, read at the start of
     * every generated method body.
     */
    private static final String DYNA_MAP_CTX_NAME = "_dynaMapCtx";
    /**
     * Local variable declared at the top of each generated method, so expression text can refer to
     * the current thread's map by this name.
     */
    public static final String DYNA_MAP_VAR_NAME = "__ruleCtx__";
    /**
     * Packages imported into this evaluator's class pool, so simple class names in expression text
     * resolve against them.
     */
    private static final String[] IMPLICIT_IMPORTS = new String[] {
            "com.bt.platform.services.rules.utils", "com.bt.platform.utils.utilities", "com.bt.platform.utils",
            "com.bt.platform.utils.beanutils"};

    /**
     * Loaded generated class; null until the first evaluate, which sets it once under the
     * evaluator's lock.
     */
    private Class clazz;
    /**
     * Compile-time handles, used only while methods are still being added; evaluate sets all three
     * to null once the class is loaded.
     */
    private CtClass ctClass;
    private CtClass objClass;
    private CtClass throwableClass;

    /**
     * Builds an empty generated class holding a static ThreadLocal field, with
     * BeanShellScriptUtils as its superclass. Any failure is logged and rethrown unchecked, so a
     * constructed evaluator always has a class to compile into.
     */
    public JavaExpressionEvaluator() {
        try {
            // A fresh pool per evaluator, searched only through the loader of this class, so
            // imports and generated classes of one evaluator do not leak into another's pool.
            ClassPool pool = new ClassPool();
            pool.appendClassPath(new LoaderClassPath(JavaExpressionEvaluator.class.getClassLoader()));
//            Default imports
            for (int i = 0; i < IMPLICIT_IMPORTS.length; i++) {
                pool.importPackage(IMPLICIT_IMPORTS[i]);
            }
            String className = CLASS_NAME_PREFIX + getClassUniqueId();
            ctClass = pool.makeClass(className);
            // The field is typed as a raw ThreadLocal, so generated bodies call get() on it and
            // assign the result to a TypedLazyDynaMap variable.
            CtClass ctFieldType = pool.get("java.lang.ThreadLocal");
            objClass = pool.get("java.lang.Object");
            throwableClass = pool.get("java.lang.Throwable");
            CtClass beanUtilClass = pool.get("com.bt.platform.services.rules.utils.BeanShellScriptUtils");
            CtField field = new CtField(ctFieldType, DYNA_MAP_CTX_NAME, ctClass);
            // The field is static because every compiled expression method is static and has no
            // instance to read from.
            field.setModifiers(Modifier.STATIC);
            // With this superclass, an unqualified call in an expression that fails normal
            // checking is treated as a static call on the generated class, which resolves through
            // BeanShellScriptUtils.
            ctClass.setSuperclass(beanUtilClass);
            // The initializer is source text evaluated when the generated class is initialised, so
            // the field holds the very same ThreadLocal object as dynaMapCtx.
            ctClass.addField(field, CtField.Initializer.byExpr(
                    JavaExpressionEvaluator.class.getName() + ".dynaMapCtx"));
        } catch (Exception e) {
            logger.error("Exception in creating JavaExpressionEvaluator", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Replace the earlier variable map associated with the Evaluator
     *
     * @param vars
     */
    @Override
    public void setVariables(Map<String, Object> vars) {
        // Replaces only the data map of the current thread's dyna map; types registered earlier
        // with setNewType or setNewCollectionType are kept.
        setVariableAsDynaBean(DYNA_MAP_VAR_NAME, vars);
    }

    /**
     * Get all variables for this evaluator
     *
     * @return
     */
    @Override
    public Map<String, Object> getVariables() {
        // Returns the live map, so changes made to it are seen by expressions evaluated later on
        // the same thread.
        return getDynaMapVariable().getMap();
    }

    /**
     * Add the variable to the current rule evaluation context
     *
     * @param name
     * @param val
     */
    @Override
    public void addVariable(String name, Object val) {
        // Affects only the calling thread's map; other threads using the same evaluator do not see
        // the value.
        getDynaMapVariable().getMap().put(name, val);
    }

    /**
     * Remove a variable
     *
     * @param name
     */
    @Override
    public void removeVariable(String name) {
        getDynaMapVariable().getMap().remove(name);
    }

    /**
     * Set imports
     */
    public void setImport(String importPackage) {
        // Once the first evaluate has run, ctClass is null and this call does nothing, so imports
        // must be set before any evaluation.
        if (this.ctClass != null) {
            this.ctClass.getClassPool().importPackage(importPackage);
        }
    }

    /**
     * Provides for type of a variable
     *
     * @param typeName
     * @return
     */
    @Override
    public String getNewType(String typeName) {
        // Reads the type registered for the name on the dyna class of the current thread's map and
        // returns that type's class name.
        return getDynaMapVariable().getDynaClass().getDynaProperty(typeName).getType().getName();
    }

    /**
     * Define type
     *
     * @param typeName
     * @param className
     */
    @Override
    public void setNewType(String typeName, String className) {
        // Any existing value under the name is removed first, so the map holds no value of the old
        // type under the newly typed name.
        TypedLazyDynaMap dynaMap = getDynaMapVariable();
        try {
            dynaMap.getMap().remove(typeName);
            // The class is loaded and initialised through the thread's context loader. A missing
            // class becomes an IllegalArgumentException that wraps the ClassNotFoundException.
            dynaMap.add(typeName, Class.forName(className, true, Thread.currentThread().getContextClassLoader()));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Provides for type of a variable
     *
     * @param typeName
     * @return
     */
    @Override
    public String getNewCollectionType(String typeName) {
        return getDynaMapVariable().getCollectionType(typeName).getName();
    }

    /**
     * Same sequence as setNewType, but registers the class as the element type of a collection
     * under the name.
     */
    @Override
    public void setNewCollectionType(String typeName, String className) {
        TypedLazyDynaMap dynaMap = getDynaMapVariable();
        try {
            dynaMap.getMap().remove(typeName);
            // getDynaMapVariable returns the same per-thread instance as dynaMap, so this
            // registers on the map whose value was just removed.
            getDynaMapVariable().addCollectionType(typeName, Class.forName(className, true,
                    Thread.currentThread().getContextClassLoader()));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Define a map of variables as dynamic bean
     *
     * @param name    name of variable
     * @param objects map containing actual data
     */
    public void setVariableAsDynaBean(String name, Map<String, Object> objects) {
        setVariableAsDynaBean(name, objects, null);
    }

    /**
     * Define a map of variables as dynamic bean
     *
     * @param name    name of variable
     * @param objects map containing actual data
     * @param types   Type context of the variables in the map
     */
    public void setVariableAsDynaBean(String name, Map<String, Object> objects, Map<String, Class> types) {
        setVariableAsDynaBean(name, objects, types, null);
    }

    /**
     * Define a map of variables as dynamic bean
     *
     * @param name    name of variable
     * @param objects map containing actual data
     * @param types   Type context of the variables in the map
     */
    public void setVariableAsDynaBean(String name, Map<String, Object> objects, Map<String, Class> types,
                                      Map<String, Class> collectionTypes) {
        // The data map is replaced before types are added. A null types or collectionTypes
        // argument adds nothing, and a name already present is passed to add again with the new
        // class.
        TypedLazyDynaMap dynaMap = getDynaMapVariable();
        dynaMap.setMap(objects);
        if (types != null) {
            for (String classVarName : types.keySet()) {
                dynaMap.add(classVarName, types.get(classVarName));
            }
        }
        if (collectionTypes != null) {
            for (String classVarName : collectionTypes.keySet()) {
                dynaMap.addCollectionType(classVarName, collectionTypes.get(classVarName));
            }
        }
    }

    /**
     * Return the dyna map suitable for expression evaluation purposes
     *
     * @return TypedLazyDynaMap
     */
    public TypedLazyDynaMap getDynaMapVariable() {
        // Lazily creates the map on the first access on each thread, and again after clear() has
        // removed it.
        TypedLazyDynaMap dynaMap = dynaMapCtx.get();
        if (dynaMap == null) {
            dynaMap = new TypedLazyDynaMap();
            dynaMapCtx.set(dynaMap);
        }
        return dynaMap;
    }

    /**
     * Pre-compile the expression so as to catch syntax errors
     *
     * @param expression
     */
    @Override
    public Expression compileExpression(Expression expression) {
        // The expression must be a SimpleExpressionC, or the cast throws ClassCastException. For
        // source a + 1 that returns a value, the body becomes {TypedLazyDynaMap class name
        // __ruleCtx__=_dynaMapCtx.get(); return a + 1;}.
        String expr = ((SimpleExpressionC) expression).getExpressionValue();
        StringBuilder sb = new StringBuilder();
        // An id is used up even if compilation then fails, so method numbers can skip.
        sb.append(EXPRESSION_METHOD_PREFIX).append(getUniqueId());
        String methodName = sb.toString();
        sb = new StringBuilder("{" + TypedLazyDynaMap.class.getName() + " ");
        sb.append(DYNA_MAP_VAR_NAME).append("=").append(DYNA_MAP_CTX_NAME).append(".get();");
        // Expressions that return nothing get return null appended, because every generated method
        // is declared to return Object.
        if (expression.isReturnType()) {
            sb.append("return ").append(expr).append(";}");
        } else {
            sb.append(expr).append("; return null;}");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Expression to be compiled to: " + expr + " ->" + methodName);
        }
        try {
            // No-argument public static method returning Object and declared to throw Throwable,
            // so any checked exception from expression code compiles. Its body is compiled by
            // setBody rather than by CtMethod's own compiler.
            CtMethod meth = new CtMethod(objClass, methodName, null, ctClass);
            meth.setModifiers(Modifier.PUBLIC | Modifier.STATIC);
            meth.setExceptionTypes(new CtClass[] {throwableClass});
            setBody(meth, sb.toString());
            ctClass.addMethod(meth);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Syntax and type errors, and compiler failures after the first evaluate, reach the
            // caller as CompilationError carrying the source text.
            throw new CompilationError("Error in compiling expression:" + expr, e);
        }
        // Only the generated method name is returned; evaluate resolves it to a reflective Method
        // on first use.
        return new JavaExpressionC(methodName);
    }

    /**
     * Writes the generated class file for debugging.
     */
    public void freeze() {
        try {
            // Writes the class file as it stands. After the first evaluate ctClass is null, and
            // the resulting exception is only printed.
            ctClass.debugWriteFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Evaluates the expression with the current context. Context must be provided
     * before expression evaluation
     *
     * @param expression expression to be evaluated
     * @return result of the operation
     * @throws EvaluationException
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object evaluate(Expression expression) throws EvaluationException {
        // Only JavaExpressionC objects made by compileExpression are accepted; other Expression
        // types fail the cast and end as a RuntimeException.
        JavaExpressionC expr = (JavaExpressionC) expression;
        try {
            // The resolved Method is cached on the expression object, so the lock and the lookup
            // are only paid on its first evaluation.
            Method method = expr.getCompiledMethod();
            if (method == null) {
                synchronized (this) {
                    if (method == null) {
                        // The class is loaded once per evaluator, and from then on no method can
                        // be added to it. That is why every compileExpression must precede the
                        // first evaluate.
                        if (clazz == null) {
                            clazz = ctClass.toClass(JavaExpressionEvaluator.class.getClassLoader(), null);
                            ctClass = null;
                            objClass = null;
                            throwableClass = null;
                        }
                        // A null parameter-type array asks for the public no-argument method with
                        // the stored name, which is the signature compileExpression generates.
                        method = clazz.getMethod(expr.getExpressionValue(), null);
                        expr.setCompiledMethod(method);
                    }
                }
            }
            // Static call with no receiver and no arguments; the method reads its variables from
            // the calling thread's map itself.
            return method.invoke(null, null);
        } catch (Exception e) {
            logger.error("Exception in expression evaluation", e);
            // Exceptions thrown inside the expression arrive wrapped in InvocationTargetException.
            // The cause is stored under _TargetError in the thread's map, so rule code can inspect
            // it afterwards.
            if (e instanceof InvocationTargetException) {
                Throwable t = ((InvocationTargetException) e).getTargetException();
                TypedLazyDynaMap dynaMap = getDynaMapVariable();
                dynaMap.set(PARAM_TARGET_ERROR, t);
                // Unchecked exceptions pass through unchanged. Checked exceptions and Errors
                // thrown by the expression are wrapped in EvaluationException.
                if (t instanceof RuntimeException) {
                    logger.error("Got RuntimeException while evaluation expression " + expr, t);
                    throw (RuntimeException) t;
                }
                logger.warn("Got TargetError while evaluation expression" + expr, t);
                throw new EvaluationException(t, "Exception in evaluating expression");
            }
            // Any other failure, such as loading the class or finding the method, becomes a
            // RuntimeException naming the expression.
            throw new RuntimeException("Unable to evaluate the expression:" + expr);
        }
    }

    /**
     * Not supported by this evaluator.
     *
     * @param expression
     * @return never returns
     * @throws EvaluationException
     */
    @Override
    public Object evaluate(String expression) throws EvaluationException {
        // Raw strings cannot be run here because each expression needs a generated method from
        // compileExpression first.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void clear() {
        // Removes the calling thread's map, including types and stored errors, so a reused thread
        // starts with an empty context on its next access.
        dynaMapCtx.remove();
    }

    /**
     * Static and synchronized, so ids are unique across all evaluator instances and threads.
     */
    private static synchronized int getUniqueId() {
        return uniqueId++;
    }

    private static synchronized int getClassUniqueId() {
        return classUniqueId++;
    }

    /**
     * Does what CtMethod.setBody does, but compiles with DynamicJavac so the operator rewriting
     * and the reflective fallbacks apply. CompileError and BadBytecode are both wrapped in
     * CannotCompileException, which compileExpression turns into CompilationError.
     */
    private static void setBody(CtMethod method, String src) throws CannotCompileException {
        CtClass cc = method.getDeclaringClass();
        try {
            DynamicJavac jv = new DynamicJavac(cc);
            Bytecode b = jv.compileBody(method, src);
            MethodInfo methodInfo = method.getMethodInfo();
            methodInfo.setCodeAttribute(b.toCodeAttribute());
            // A method made with the CtMethod constructor carries the abstract flag until it has
            // code, so the flag is cleared once a body is attached.
            methodInfo.setAccessFlags(methodInfo.getAccessFlags() & ~AccessFlag.ABSTRACT);
            // Class files for Java 6 and later need a StackMapTable that matches the new code, or
            // the verifier rejects the class when evaluate loads it.
            methodInfo.rebuildStackMapIf6(cc.getClassPool(), cc.getClassFile2());
            cc.rebuildClassFile();
        } catch (javassist.compiler.CompileError e) {
            throw new CannotCompileException(e);
        } catch (BadBytecode e) {
            throw new CannotCompileException(e);
        }
    }

    /**
     * Type checker that first tries Javassist's normal checking and, when a call or constructor
     * cannot be resolved, rewrites the node: either by casting arguments to the single candidate's
     * parameter types, or by replacing it with a reflective MethodUtils call that takes an Object
     * array of arguments.
     */
    static class DynamicJvstTypeChecker extends JvstTypeChecker {
        public DynamicJvstTypeChecker(CtClass ctClass, ClassPool cp, JvstCodeGen gen) {
            super(ctClass, cp, gen);
        }

        @Override
        public void atNewExpr(NewExpr expr) throws javassist.compiler.CompileError {
            try {
                super.atNewExpr(expr);
            } catch (javassist.compiler.CompileError ex) {
                logger.debug(ex.getMessage(), ex);
                if (expr.isArray()) {
                    throw ex;
                }
                // Relies on DynamicJvstCodeGen having wrapped every non-array new-expression under
                // a statement, which records the parent and side needed for the replacement.
                WrappedNewExpr newExpr = (WrappedNewExpr) expr;
                ASTList args = expr.getArguments();
                CtClass clazz = resolver.lookupClassByName(expr.getClassName());
                ASTList castedParamTypes = tryConstructorParamDownCast(clazz, args, false);

                if (castedParamTypes == null) {
                    ASTree paramArr = constructObjectArrayFromParams(args);
                    // Arguments for invokeConstructor are Foo.class followed by the Object array,
                    // or by a null literal when there are no arguments.
                    ASTree modifiedParams = new ASTList(Expr.make('.', new Symbol(clazz.getName()), new Member("class")),
                            new ASTList(paramArr));
                    CallExpr callExpr = setStaticMethod(null, "MethodUtils", "invokeConstructor", modifiedParams);
                    // The call takes the new-expression's place in its parent.
                    // DynamicJvstCodeGen.compileExpr then compiles whatever now sits at the
                    // parent's left, not the wrapper.
                    if (newExpr.isLeft) {
                        newExpr.parent.setLeft(callExpr);
                    } else {
                        newExpr.parent.setRight(callExpr);
                    }
                    super.atCallExpr(callExpr);
                } else {
                    // The right child of a NewExpr is a list whose left element holds the
                    // arguments, so this swaps in the cast argument list.
                    expr.getRight().setLeft(castedParamTypes);
                    super.atNewExpr(expr);
                }
            }
        }

        @Override
        public void atCallExpr(CallExpr expr) throws javassist.compiler.CompileError {
            if (logger.isDebugEnabled()) {
                logger.debug("Call Expr :" + expr);
            }
            try {
                super.atCallExpr(expr);
            } catch (javassist.compiler.CompileError ex) {
                logger.debug(ex.getMessage(), ex);
                if (expr != null) {
                    // The instance branch sets a call's own operator to '#' when it rewrites it,
                    // so a failure on such a call is rethrown instead of being rewritten a second
                    // time.
                    if (expr.getOperator() == '#') {
                        throw ex;
                    }
                    ASTree method = expr.oprand1();
                    ASTree params = expr.oprand2();
                    // Only calls through a member name or a dotted expression can be rewritten;
                    // any other callee shape keeps the original error.
                    if (!(method instanceof Expr) && !(method instanceof Member)) {
                        throw ex;
                    }
                    String className = null;
                    String mname = null;
                    CtClass targetClass = null;
                    int operator = -1;
                    ASTree instanceOrClassExpr = null;
                    if (method instanceof Expr) {
                        Expr e = (Expr) method;
                        instanceOrClassExpr = e.oprand1();
                        mname = ((Symbol) e.oprand2()).get();
                        operator = e.getOperator();
                    } else {
                        mname = ((Member) method).get();
                        // Unqualified calls such as foo(x) are looked up on the generated class,
                        // which sees inherited BeanShellScriptUtils methods.
                        targetClass = thisClass;
                        className = targetClass.getName();
                        operator = '#';
                    }
                    if (operator == '#') {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Instrumenting static method :" + mname + " declared in class " + className);
                        }
                        if (className == null) {
                            className = ((Symbol) instanceOrClassExpr).get();
                        }
                        if (targetClass == null) {
                            targetClass = resolver.lookupClass(className, false);
                        }
                        // Passing true makes a name and arity with no match at all a compile
                        // error. Ambiguous candidates, primitive parameters or no arguments return
                        // null and take the reflective path.
                        ASTList castedParams = tryDownCast(targetClass, mname, (ASTList) params, true);
                        if (castedParams == null) {
                            ASTree paramArr = constructObjectArrayFromParams(params);
                            // For Util.calc(a, b) this builds the arguments Util.class, "calc",
                            // new Object[]{a, b} for MethodUtils.invokeStatic.
                            ASTree modifiedParams =
                                    new ASTList(Expr.make(
                                            '.', new Symbol(className), new Member("class")),
                                            new ASTList(new StringL(mname), new ASTList(paramArr)));
                            setStaticMethod(expr, "MethodUtils", "invokeStatic", modifiedParams);
                            super.atCallExpr(expr);
                        } else {
                            expr.setOprand2(castedParams);
                            super.atCallExpr(expr);
                        }
                    } else {
                        // The target type comes from the checker's current type fields. An array
                        // target is looked up as Object; a primitive one ends in a CompileError.
                        targetClass = getTargetClassForInstance();
                        // Passing false makes a method name missing from the target class fall
                        // back to the reflective call instead of failing, since the actual runtime
                        // class may have it.
                        ASTList castedParams = tryDownCast(targetClass, mname, (ASTList) params, false);
                        if (castedParams == null) {
                            ASTree instance = instanceOrClassExpr;
                            if (logger.isDebugEnabled()) {
                                logger.debug("Instrumenting method :" + mname + " target class :" + this.className);
                            }
                            expr.setOperator('#');
                            ASTree paramArr = constructObjectArrayFromParams(params);
                            // For obj.calc(a) the call becomes MethodUtils#invoke(obj, "calc", new
                            // Object[]{a}), so the method is found on obj's runtime class.
                            ASTree modifiedParams = new ASTList(instance, new ASTList(new StringL(mname),
                                    new ASTList(paramArr)));
                            setStaticMethod(expr, "MethodUtils", "invoke", modifiedParams);
                            super.atCallExpr(expr);
                        } else {
                            expr.setOprand2(castedParams);
                            super.atCallExpr(expr);
                        }
                    }
                }
            }
            if (expr != null) {
                // Runs on every call that passed checking, so a call returning a primitive yields
                // a wrapper object like the rest of the rewritten tree.
                boxPrimitive(expr);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Call Expr AFTER :" + expr);
            }
        }

        /**
         * Builds Class#method with '#', which marks a static call on a simple class name. A null
         * expr makes a new CallExpr; a given expr is rewritten in place, keeping its position in
         * the tree.
         */
        private CallExpr setStaticMethod(CallExpr expr, String className, String mname, ASTree params) {
            ASTree staticClassName = new Member(className);
            ASTree methodName = new Member(mname);
            Expr methodExpr = Expr.make('#', staticClassName, methodName);
            if (expr == null) {
                expr = CallExpr.makeCall(methodExpr, params);
            } else {
                expr.setOprand1(methodExpr);
                expr.setOprand2(params);
            }
            return expr;
        }

        /**
         * Turns an argument list into one array-creation node: (a, b, c) becomes new Object[]{a,
         * b, c}, and no arguments become the null literal, because the reflective helpers take
         * their arguments as one Object array.
         */
        private ASTree constructObjectArrayFromParams(ASTree params) {
            ASTree paramArr = null;
            if (params != null) {
                ASTList paramList = (ASTList) params;
                ArrayInit arrayInit = new ArrayInit(paramList.getLeft());
                for (ASTList right = (ASTList) paramList.getRight(); right != null; right = (ASTList) right.getRight()) {
                    ASTList.append(arrayInit, right.getLeft());
                }
                paramArr = NewExpr.makeObjectArray(new ASTList(new Symbol("Object")), new ASTList(null), arrayInit);
            } else {
                paramArr = new Keyword(NULL);
            }
            return paramArr;
        }

        /**
         * Scans the class's methods for the name with the same argument count. A second match
         * makes the choice ambiguous, and the method returns null at once. For bar(x) against
         * bar(String) and bar(String, int), only bar(String) matches, so the argument is cast to
         * String.
         */
        private ASTList tryDownCast(CtClass declaredClass, String mname, ASTList params, boolean throwExceptionIfNotFound)
                throws javassist.compiler.CompileError {
            if (params == null) {
                return null;
            }
            try {
                CtMethod[] meths = declaredClass.getMethods();
                int paramCount = ASTList.length(params);
                CtMethod found = null;
                CtClass[] pTypes = null;

                for (int i = 0; i < meths.length; i++) {
                    if (meths[i].getName().equals(mname)) {
                        CtClass[] paramTypes = meths[i].getParameterTypes();
                        int methParamCount = paramTypes != null ? paramTypes.length : 0;
                        if (paramCount == methParamCount) {
                            if (found != null) {
                                return null;
                            }
                            pTypes = paramTypes;
                            found = meths[i];
                        }
                    }
                }
                if (found != null) {
                    return castParameterTypes(params, pTypes);
                }
                if (throwExceptionIfNotFound) {
                    throw new javassist.compiler.CompileError(mname + " not found in " + declaredClass.getName());
                }
                return null;
            } catch (NotFoundException e) {
                throw new javassist.compiler.CompileError(e);
            }
        }

        /**
         * Same arity-based choice as tryDownCast but over constructors: exactly one constructor
         * with the argument count is needed, and two or more give null.
         */
        private ASTList tryConstructorParamDownCast(CtClass declaredClass, ASTList params,
                                                    boolean throwExceptionIfNotFound) throws javassist.compiler.CompileError {
            if (params == null) {
                return null;
            }
            try {
                CtConstructor[] consts = declaredClass.getConstructors();
                int paramCount = ASTList.length(params);
                CtConstructor found = null;
                CtClass[] pTypes = null;
                for (int i = 0; i < consts.length; i++) {
                    CtClass[] paramTypes = consts[i].getParameterTypes();
                    int methParamCount = paramTypes != null ? paramTypes.length : 0;
                    if (paramCount == methParamCount) {
                        if (found != null) {
                            return null;
                        }
                        pTypes = paramTypes;
                        found = consts[i];
                    }
                }
                if (found != null) {
                    return castParameterTypes(params, pTypes);
                }
                if (throwExceptionIfNotFound) {
                    throw new javassist.compiler.CompileError("constructor not found in " + declaredClass.getName());
                }
                return null;
            } catch (NotFoundException e) {
                throw new javassist.compiler.CompileError(e);
            }
        }

        /**
         * Wraps each argument in a cast to the matching parameter type, such as (a, b) against
         * (String, List) giving ((java.lang.String) a, (java.util.List) b). Any primitive
         * parameter makes it return null, and the caller then uses the reflective call. Callers
         * guarantee a non-empty list whose length equals pTypes.length.
         */
        private ASTList castParameterTypes(ASTList params, CtClass[] pTypes) {
            ASTree param = params.getLeft();
            int i = 0;
            CtClass paramType = pTypes[i++];
            ASTList right = (ASTList) params.getRight();
            ASTList castedParamList = null;
            if (!paramType.isPrimitive()) {
                ASTList clsName = makeClass(paramType.getName());
                // Dimension 0 makes a plain class cast, not an array cast.
                castedParamList = new ASTList(new CastExpr(clsName, 0, param));
                ASTList castedParamRight = castedParamList;
                for (; right != null; right = (ASTList) right.getRight()) {
                    param = right.getLeft();
                    paramType = pTypes[i++];
                    ASTList castedParam = null;
                    if (paramType.isPrimitive()) {
                        return null;
                    }
                    ASTList clsName1 = makeClass(paramType.getName());
                    castedParam = new ASTList(new CastExpr(clsName1, 0, param));
                    castedParamRight.setRight(castedParam);
                    castedParamRight = castedParam;
                }
                return castedParamList;
            }
            return null;
        }

        private ASTList castPrimitiveType(CtClass paramType, ASTree param) {
            String primitiveName = paramType.getName();
            String primitiveWrapperClass = null;
            String methodName = null;
            if (primitiveName.equals("int")) {
                primitiveWrapperClass = "java.lang.Integer";
                methodName = "intValue";
            } else if (primitiveName.equals("float")) {
                primitiveWrapperClass = "Float";
                methodName = "floatValue";
            } else if (primitiveName.equals("double")) {
                primitiveWrapperClass = "Double";
                methodName = "doubleValue";
            } else if (primitiveName.equals("long")) {
                primitiveWrapperClass = "Long";
                methodName = "longValue";
            } else if (primitiveName.equals("char")) {
                primitiveWrapperClass = "Character";
                methodName = "charValue";
            } else if (primitiveName.equals("byte")) {
                primitiveWrapperClass = "Byte";
                methodName = "byteValue";
            } else if (primitiveName.equals("short")) {
                primitiveWrapperClass = "Short";
                methodName = "shortValue";
            }
            if (primitiveWrapperClass != null) {
//            cast param to wrapper class
                ASTList clsName = makeClass(primitiveWrapperClass);
                CastExpr castExpr = new CastExpr(clsName, 0, param);
                ASTree method = new Member(methodName);
                Expr methodExpr = Expr.make('.', castExpr, method);
                return CallExpr.makeCall(methodExpr, null);
            } else {
                throw new RuntimeException("Invalid primitive name : " + primitiveName);
            }
        }

        /**
         * Splits a dotted name into the linked list of symbols that CastExpr expects as its type;
         * java.lang.String becomes java, lang, String.
         */
        private static ASTList makeClass(String className) {
            StringTokenizer st = new StringTokenizer(className, ".");
            ASTList head = null;
            ASTree cur = null;
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                Symbol s = new Symbol(token);
                if (cur == null) {
                    head = new ASTList(s);
                    cur = head;
                } else {
                    cur.setRight(new ASTList(s));
                    cur = ((ASTList) cur.getRight());
                }
            }
            return head;
        }

        /**
         * Arrays are treated as Object, and a class type is looked up by its JVM name, such as
         * java/lang/String.
         */
        private CtClass getTargetClassForInstance()
                throws javassist.compiler.CompileError {
            if (arrayDim > 0) {
                return resolver.lookupClass("java.lang.Object", true);
            }
            if (exprType == CLASS) {
                return resolver.lookupClassByJvmName(this.className);
            }
            throw new javassist.compiler.CompileError("Invaild instance type");
        }

        static String getTypeName(int type) throws javassist.compiler.CompileError {
            String cname = "";
            switch (type) {
                case BOOLEAN:
                    cname = "Boolean";
                    break;
                case BYTE:
                    cname = "Byte";
                    break;
                case CHAR:
                    cname = "Character";
                    break;
                case DOUBLE:
                    cname = "Double";
                    break;
                case FLOAT:
                    cname = "Float";
                    break;
                case INT:
                    cname = "Integer";
                    break;
                case LONG:
                    cname = "Long";
                    break;
                case SHORT:
                    cname = "Short";
                    break;
                case VOID:
                    cname = "Void";
                    break;
                default:
                    throw new javassist.compiler.CompileError("Invalid type name : " + type);
            }
            return cname;
        }

        /**
         * After calling javaassist's call method for returning method,
         * this method can be called for creating method call for wrapper primitive type
         */
        private void boxPrimitive(CallExpr expr) throws javassist.compiler.CompileError {
            String methodDesc = expr.getMethod().info.getDescriptor();
            int closeBraceIndex = methodDesc.lastIndexOf(")");
            String returnTypeSignature = methodDesc.substring(closeBraceIndex + 1, methodDesc.length());
            if (returnTypeSignature.startsWith("L")
                    || returnTypeSignature.startsWith("[")
                    || returnTypeSignature.equals("V")) {
//                do nothing
            } else {
                //                Check to wrap return type to corresponding object
                ASTree staticClassName = null;
                ASTree methodName = null;
                String signature = null;
                if (returnTypeSignature.equals("Z")) {
                    staticClassName = new Member("Boolean");
                    methodName = new Member("valueOf");
                    signature = "(Z)Ljava/lang/Boolean;";
                } else if (returnTypeSignature.equals("I")) {
                    staticClassName = new Member("Integer");
                    methodName = new Member("valueOf");
                    signature = "(I)Ljava/lang/Integer;";
                } else if (returnTypeSignature.equals("J")) {
                    staticClassName = new Member("Long");
                    methodName = new Member("valueOf");
                    signature = "(J)Ljava/lang/Long;";
                } else if (returnTypeSignature.equals("D")) {
                    staticClassName = new Member("Double");
                    methodName = new Member("valueOf");
                    signature = "(D)Ljava/lang/Double;";
                } else if (returnTypeSignature.equals("F")) {
                    staticClassName = new Member("Float");
                    methodName = new Member("valueOf");
                    signature = "(F)Ljava/lang/Float;";
                } else if (returnTypeSignature.equals("C")) {
                    staticClassName = new Member("Character");
                    methodName = new Member("valueOf");
                    signature = "(C)Ljava/lang/Character;";
                } else if (returnTypeSignature.equals("S")) {
                    staticClassName = new Member("Short");
                    methodName = new Member("valueOf");
                    signature = "(S)Ljava/lang/Short;";
                } else if (returnTypeSignature.equals("B")) {
                    staticClassName = new Member("Byte");
                    methodName = new Member("valueOf");
                    signature = "(B)Ljava/lang/Byte;";
                } else {
                    throw new javassist.compiler.CompileError("Invalid method return type signature: " + returnTypeSignature);
                }

                Expr methodExpr = Expr.make('#', staticClassName, methodName);
                ASTree prevOperand1 = expr.oprand1();
                ASTree prevOperand2 = expr.oprand2();
                expr.setOprand1(methodExpr);
                CallExpr originalMethodCallExpr = CallExpr.makeCall(prevOperand1, prevOperand2);
                // The inner call reuses the method already resolved, so code generation does not
                // need to check it again.
                originalMethodCallExpr.setMethod(expr.getMethod());
                expr.setOprand2(new ASTList(originalMethodCallExpr));
                MemberResolver.Method m =
                        getPrimitiveWrapperMethod(((Member) staticClassName).get(), ((Member) methodName).get(),
                                signature);
                expr.setMethod(m);
                String desc = m.info.getDescriptor();
                // The checker's result type is changed to the wrapper class. For
                // (I)Ljava/lang/Integer; the text between ')' plus 'L' and ';' is
                // java/lang/Integer.
                int i = desc.indexOf(')');
                int j = desc.indexOf(';', i + 1);
                exprType = CLASS;
                className = desc.substring(i + 2, j);
            }
        }

        /**
         * Looks up java.lang.<wrapperClassName> in the checker's pool and the method with the
         * exact descriptor. Any failure becomes a CompileError carrying only the message.
         */
        private MemberResolver.Method getPrimitiveWrapperMethod(String wrapperClassName,
                                                                String methodName, String signature) throws javassist.compiler.CompileError {
            try {
                CtClass clazz = resolver.getClassPool().get("java.lang." + wrapperClassName);
                CtMethod meth = clazz.getMethod(methodName, signature);
                return new MemberResolver.Method(clazz, meth.getMethodInfo(), 0);
            } catch (Exception e) {
                throw new javassist.compiler.CompileError(e.getMessage());
            }
        }
    }

    /**
     * Javac whose code generator is DynamicJvstCodeGen, so bodies compiled through setBody pass
     * through the operator rewriting and the fallback type checker.
     */
    static class DynamicJavac extends Javac {

        @SuppressWarnings("unchecked")
        public DynamicJavac(CtClass thisClass) {
            // New bytecode writes into the generated class's own constant pool, starting from zero
            // stack and zero locals.
            this(new Bytecode(thisClass.getClassFile2().getConstPool(), 0, 0), thisClass);
        }

        @SuppressWarnings("unchecked")
        public DynamicJavac(Bytecode b, CtClass thisClass) {
            super(b, thisClass);
            try {
                // Replace Javac's private code generator with the overloading one
                Field f = Javac.class.getDeclaredField("gen");
                f.setAccessible(true);
                // If Javac has no declared field named gen of a compatible type, the constructor
                // fails with a RuntimeException and no expression on this class can be compiled.
                f.set(this, new DynamicJvstCodeGen(b, thisClass, thisClass.getClassPool()));
            } catch (Exception e) {
                logger.fatal("Javassist version not supported", e);
                throw new RuntimeException("Javassist version not supported", e);
            }
        }
    }

    /*
    Code generator that rewrites each statement before compiling it: operators become calls to OperatorUtils,
    constants and boolean literals are boxed, and object creation is wrapped in WrappedNewExpr.
     */
    static class DynamicJvstCodeGen extends JvstCodeGen {
        @SuppressWarnings("unchecked")
        public DynamicJvstCodeGen(Bytecode b, CtClass cc, ClassPool cp) {
            super(b, cc, cp);
            // Installs the fallback type checker, so type checks made while this generator
            // compiles go through DynamicJvstTypeChecker.
            setTypeChecker(new DynamicJvstTypeChecker(cc, cp, this));
        }

        @Override
        public void atStmnt(Stmnt n) throws javassist.compiler.CompileError {
            // The whole statement tree is rewritten in place before compiling. The statement
            // itself is passed as a child with no parent, so only nodes below it are replaced.
            overloadOperator(null, n, null);
            super.atStmnt(n);
            System.out.println("AT STMT : " + n);
        }

        @Override
        public void compileExpr(ASTree expr) throws javassist.compiler.CompileError {
            if (expr instanceof WrappedNewExpr) {
                // The type check may have replaced the wrapped expression in its parent
                doTypeCheck(expr);
                expr = ((WrappedNewExpr) expr).parent.getLeft();
                expr.accept(this);
            } else {
                super.compileExpr(expr);
            }
        }

        /**
         * Visits the two children of one node, telling each visit which side of the parent it may
         * replace.
         */
        private void overloadOperator(ASTree parent, ASTree left, ASTree right) {
            overloadOperator(parent, left, true);
            overloadOperator(parent, right, false);
        }

        /**
         * Depth-first rewrite of one child. true and false become Boolean.TRUE and Boolean.FALSE;
         * int, long, char, double and float literals become valueOf calls; binary and unary
         * operators become OperatorUtils calls. For example, a + 1 becomes
         * OperatorUtils.computeSum(a, Integer.valueOf(1)). CallExpr and BinExpr are tested before
         * Expr because both extend it.
         */
        private void overloadOperator(ASTree parent, ASTree child, boolean isLeft) {
            if (child != null) {
                // Keywords other than true and false, such as null or this, are leaves and are
                // left unchanged.
                if (child instanceof Keyword) {
                    int value = ((Keyword) child).get();
                    switch (value) {
                        case TRUE:
                            setChild(parent, Expr.make('.', new Symbol("Boolean"), new Member("TRUE")), isLeft);
                            return;
                        case FALSE:
                            setChild(parent, Expr.make('.', new Symbol("Boolean"), new Member("FALSE")), isLeft);
                            return;
                    }
                } else if (child instanceof NewExpr && !(child instanceof WrappedNewExpr) ) {
                    // New-expressions are wrapped only when they have a parent, since the wrapper
                    // records where the type checker may replace them. The marker check stops a
                    // wrapper from being wrapped again.
                    if (parent != null) {
                        if (((NewExpr) child).isArray()) {
                            setChild(parent, new WrappedNewExpr((NewExpr) child, true, parent, isLeft), isLeft);
                        } else {
                            setChild(parent, new WrappedNewExpr((NewExpr) child, parent, isLeft), isLeft);
                        }
                        // Recursion goes into the original node, whose argument list the wrapper
                        // shares, so nested expressions in the arguments are rewritten too.
                        overloadOperator(child, child.getLeft(), child.getRight());
                    }
                } else if (child instanceof CallExpr) {
                    // A user-written Boolean.valueOf(x) or similar call with a non-constant
                    // argument is replaced by OperatorUtils.wrapperValueOf(Boolean.class, x), which
                    // parses a String argument and returns any other value unchanged.
                    if (isPrimitiveWrapper((CallExpr) child)) {
                        javassist.compiler.ast.ASTList params = (javassist.compiler.ast.ASTList) ((CallExpr) child).oprand2();
                        ASTree wrapperClass = Expr.make('.', new Symbol(((Symbol) ((Expr) child.getLeft()).oprand1()).get()), new Member("class"));
                        Expr methodExpr = Expr.make('.', new Member("OperatorUtils"), new Member("wrapperValueOf"));
                        setChild(parent, CallExpr.makeCall(methodExpr, new ASTList(wrapperClass, params)), isLeft);
                    }
                    // The original call's argument list is shared with any replacement
                    // wrapperValueOf call, so recursing into it also rewrites that call's
                    // arguments.
                    overloadOperator(child, child.getLeft(), child.getRight());
                } else if (child instanceof BinExpr) {
                    ASTree replaced = overloadBinOperator((BinExpr) child);
                    setChild(parent, replaced, isLeft);
                    // The new call's argument list holds the original operands, so recursing into
                    // the replacement rewrites nested operators, such as both sides of (a + b) *
                    // c.
                    overloadOperator(replaced, replaced.getLeft(), replaced.getRight());
                } else if (child instanceof Expr) {
                    ASTree replaced = overloadUnaryOperator((Expr) child);
                    setChild(parent, replaced, isLeft);
                    overloadOperator(replaced, replaced.getLeft(), replaced.getRight());
                } else if (child instanceof IntConst && !(child instanceof WrappedIntConst)) {
                    // The marker subclass keeps the constant from being boxed again and from being
                    // turned into wrapperValueOf by isPrimitiveWrapper.
                    setChild(parent, boxIntConstants((IntConst) child), isLeft);
                } else if (child instanceof DoubleConst && !(child instanceof WrappedDoubleConst)) {
                    setChild(parent, boxDoubleConstants((DoubleConst) child), isLeft);
                } else {
                    overloadOperator(child, child.getLeft(), child.getRight());
                }
            }
        }

        /**
         * Does nothing when parent is null, so the root statement is never replaced.
         */
        private void setChild(ASTree parent, ASTree child, boolean isLeft) {
            if (parent != null) {
                if (isLeft) {
                    parent.setLeft(child);
                } else {
                    parent.setRight(child);
                }
            }
        }

        /**
         * Maps a unary operator to a one-argument OperatorUtils method, so -x becomes
         * OperatorUtils.computeUnaryMinus(x). For ++ and --, an empty first operand means the
         * operand is on the right, and a different helper is chosen than when it is on the left.
         * Other operators, such as '.' member access, come back unchanged.
         */
        private ASTree overloadUnaryOperator(Expr expr) {
            int operator = expr.getOperator();
            ASTree operand1 = expr.oprand1();
            ASTree operand2 = expr.oprand2();
            ASTree operand = operand1;
            ASTree methodName = null;
            switch (operator) {
                case '!':
                    methodName = new Member("computeBooleanNot");
                    break;
                case '+':
                    methodName = new Member("computeUnaryPlus");
                    break;
                case '-':
                    methodName = new Member("computeUnaryMinus");
                    break;
                case PLUSPLUS:
                    if (operand1 == null) {
                        operand = operand2;
                        methodName = new Member("computeUnaryPlusPlusInt");
                    } else {
                        methodName = new Member("computeUnaryIntPlusPlus");
                    }
                    break;
                case MINUSMINUS:
                    if (operand1 == null) {
                        operand = operand2;
                        methodName = new Member("computeUnaryMinusMinusInt");
                    } else {
                        methodName = new Member("computeUnaryIntMinusMinus");
                    }
                    break;
                case '~':
                    methodName = new Member("computeUnaryBitwiseNot");
                    break;
            }
            if (methodName != null) {
                ASTList params = new ASTList(operand);
                ASTree staticClassName = new Member("OperatorUtils");
                Expr methodExpr = Expr.make('.', staticClassName, methodName);
                return CallExpr.makeCall(methodExpr, params);
            } else {
                return expr;
            }
        }

        /**
         * Boxes int, long and char literals, so 5 becomes Integer.valueOf(5) and 5L becomes
         * Long.valueOf(5L). Other constant types are returned unchanged.
         */
        private ASTree boxIntConstants(IntConst constant) {
            ASTree staticClassName = null;
            if (constant.getType() == IntConstant) {
                staticClassName = new Member("Integer");
            } else if (constant.getType() == LongConstant) {
                staticClassName = new Member("Long");
            } else if (constant.getType() == CharConstant) {
                staticClassName = new Member("Character");
            }
            if (staticClassName != null) {
                // The argument is a marked copy, so isPrimitiveWrapper and overloadOperator skip
                // it on later passes.
                ASTList params = new ASTList(new WrappedIntConst(constant));
                Expr methodExpr = Expr.make('.', staticClassName, new Member("valueOf"));
                return CallExpr.makeCall(methodExpr, params);
            }
            return constant;
        }

        /**
         * Same boxing for double and float literals, such as 2.5 becoming Double.valueOf(2.5).
         */
        private ASTree boxDoubleConstants(DoubleConst constant) {
            ASTree staticClassName = null;
            if (constant.getType() == DoubleConstant) {
                staticClassName = new Member("Double");
            } else if (constant.getType() == FloatConstant) {
                staticClassName = new Member("Float");
            }
            if (staticClassName != null) {
                ASTList params = new ASTList(new WrappedDoubleConst(constant));
                Expr methodExpr = Expr.make('.', staticClassName, new Member("valueOf"));
                return CallExpr.makeCall(methodExpr, params);
            }
            return constant;
        }

        /**
         * Maps each binary operator to a two-argument OperatorUtils method, so a < b becomes
         * OperatorUtils.computeLess(a, b). Because both operands become call arguments, both are
         * evaluated before the call, including for && and ||. Operators not listed come back
         * unchanged.
         */
        private ASTree overloadBinOperator(BinExpr binExpr) {
            int operator = binExpr.getOperator();
            ASTree methodName = null;
            switch (operator) {
                case '+':
                    methodName = new Member("computeSum");
                    break;
                case '-':
                    methodName = new Member("computeDiff");
                    break;
                case '*':
                    methodName = new Member("computeProduct");
                    break;
                case '/':
                    methodName = new Member("computeDivide");
                    break;
                case '%':
                    methodName = new Member("computeReminder");
                    break;
                case '<':
                    methodName = new Member("computeLess");
                    break;
                case '>':
                    methodName = new Member("computeGreater");
                    break;
                case EQ:
                    methodName = new Member("computeEqualEqual");
                    break;
                case LE:
                    methodName = new Member("computeLessEqual");
                    break;
                case GE:
                    methodName = new Member("computeGreaterEqual");
                    break;
                case NEQ:
                    methodName = new Member("computeNotEqual");
                    break;
                case ANDAND:
                    methodName = new Member("computeBooleanAnd");
                    break;
                case OROR:
                    methodName = new Member("computeBooleanOr");
                    break;
                case LSHIFT:
                    methodName = new Member("computeLeftShift");
                    break;
                case RSHIFT:
                    methodName = new Member("computeRightShift");
                    break;
                case ARSHIFT:
                    methodName = new Member("computeARightShift");
                    break;
                case '&':
                    methodName = new Member("computeBitwiseAnd");
                    break;
                case '|':
                    methodName = new Member("computeBitwiseOr");
                    break;
                case '^':
                    methodName = new Member("computeBitwiseXor");
                    break;
            }
            if (methodName != null) {
                ASTree operand1 = binExpr.oprand1();
                ASTree operand2 = binExpr.oprand2();
                ASTList params = new ASTList(operand1, new ASTList(operand2));
                ASTree staticClassName = new Member("OperatorUtils");
                Expr methodExpr = Expr.make('.', staticClassName, methodName);
                return CallExpr.makeCall(methodExpr, params);
            } else {
                return binExpr;
            }
        }

        /**
         * True only for Wrapper.valueOf called on the simple name of one of the eight wrapper
         * classes, and only when the first argument is not a constant this generator has already
         * boxed.
         */
        private boolean isPrimitiveWrapper(CallExpr callExpr) {
            if (callExpr == null) {
                return false;
            }
            ASTree methodExpr = callExpr.oprand1();
            javassist.compiler.ast.ASTList paramExpr = (javassist.compiler.ast.ASTList) callExpr.oprand2();
            if (methodExpr instanceof Expr) {
                Expr e = (Expr) methodExpr;
                String mname = ((Symbol) e.oprand2()).get();
                if (e.oprand1() instanceof Symbol) {
                    String classInstName = ((Symbol) e.oprand1()).get();
                    String completeMethodName = classInstName + "." + mname;
                    if ("Boolean.valueOf".equals(completeMethodName) ||
                            "Integer.valueOf".equals(completeMethodName) ||
                            "Long.valueOf".equals(completeMethodName) ||
                            "Double.valueOf".equals(completeMethodName) ||
                            "Float.valueOf".equals(completeMethodName) ||
                            "Character.valueOf".equals(completeMethodName) ||
                            "Short.valueOf".equals(completeMethodName) ||
                            "Byte.valueOf".equals(completeMethodName)) {
//                        Constants boxed by this code generator are not rewritten
                        ASTree firstParam = paramExpr.getLeft();
                        if (firstParam instanceof WrappedIntConst ||
                                firstParam instanceof WrappedDoubleConst) {
                            return false;
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Integer constant that has already been boxed with valueOf
     */
    static class WrappedIntConst extends IntConst {

        /**
         * Keeps the literal's value and token type; only the subclass type matters, as a mark that
         * the constant is already boxed.
         */
        public WrappedIntConst(IntConst constant) {
            super(constant.get(), constant.getType());
        }
    }

    /**
     * Marker copy of a float or double literal already passed to valueOf, so it is neither boxed
     * again nor treated as a user-written valueOf call.
     */
    static class WrappedDoubleConst extends DoubleConst {
        public WrappedDoubleConst(DoubleConst constant) {
            super(constant.get(), constant.getType());
        }
    }

    /**
     * Copy of a new-expression that remembers its parent and side, so the type checker can put a
     * reflective constructor call in its place.
     */
    static class WrappedNewExpr extends NewExpr {
        ASTree parent;
        boolean isLeft;

        public WrappedNewExpr(NewExpr newExpr, ASTree parent, boolean isLeft) {
            super(newExpr.getClassName(), newExpr.getArguments());
            this.parent = parent;
            this.isLeft = isLeft;
        }

        /**
         * Array form: rebuilds the node from the array type, size and initializer, then sets the
         * original class name as the left child.
         */
        public WrappedNewExpr(NewExpr newExpr, boolean isArray, ASTree parent, boolean isLeft) {
            super(newExpr.getArrayType(), newExpr.getArraySize(), newExpr.getInitializer());
            setLeft(newExpr.getClassName());
            this.parent = parent;
            this.isLeft = isLeft;
        }
    }

    /**
     * Evaluate only runs expressions produced by compileExpression, so this evaluator reports that
     * expressions must be compiled up front.
     */
    @Override
    public boolean isCompileOnStart() {
        return true;
    }
}
