/*
 * Builds expression evaluators from a class name. The static block tries to read configuration
 * through ExpressionEvaluatorMBean and logs a warning if that fails. It then builds one shared
 * instance of the default BeanShell evaluator. getExpressionEvaluator returns that shared default
 * whatever class is configured. newExpressionEvaluator builds a new instance of the configured
 * class each time.
 */
package com.bt.platform.services.rules.expression;

import com.bt.platform.utils.logger.Logger;

/**
 * Expression evaluator factory.
 */
public final class ExpressionEvaluatorFactory {
    private static ExpressionEvaluator evaluator;

    private static ExpressionEvaluatorMBean mBean =null;

    private static Logger logger = Logger.getLogger(ExpressionEvaluatorFactory.class);

    static{
        try{
            mBean = new ExpressionEvaluatorMBean();
        }catch(Exception e){
            logger.warn("Configuration for ExpressionEvaluator not found, will be using default: "+
                    ExpressionEvaluatorMBean.DEFAULT_EXPR_EVALUATOR);
        }
        evaluator = newDefaultExpressionEvaluator();
    }

    private ExpressionEvaluatorFactory() {
    }

    public static ExpressionEvaluator getExpressionEvaluator() {
        //TODO : Get from ruleExecutionContext and set it to evaluator
        return evaluator;
    }

    //Returns Expression Evaluator
    public static ExpressionEvaluator newExpressionEvaluator(){
        String className = null;
        // mBean is null only when its construction threw in the static block.
        if (mBean == null){
            className = ExpressionEvaluatorMBean.DEFAULT_EXPR_EVALUATOR;
        }else {
            className = mBean.getExpressionEvaluatorClassName();
        }

        return createEvaluator(className);

    }

     //Returns Default Expression Evaluator
    public static ExpressionEvaluator newDefaultExpressionEvaluator(){

        return createEvaluator(ExpressionEvaluatorMBean.DEFAULT_EXPR_EVALUATOR);

    }

    private static ExpressionEvaluator createEvaluator(String className){
        ExpressionEvaluator evaluator = null;
        try{
            // Loads and initializes the class through the context class loader and needs a public
            // no-argument constructor. Any failure, including a class that is not an
            // ExpressionEvaluator, is rethrown as a RuntimeException.
            Class clazz = Class.forName(className,true, Thread.currentThread().getContextClassLoader());
            evaluator = (ExpressionEvaluator) clazz.newInstance();
        }catch(Exception e){
            logger.error("Exception in creating ExpressionEvaluator",e);
            throw new RuntimeException(e);
        }
        return evaluator;
    }
}
