/*
 * Turns rule expression strings into SimpleExpressionC values through ParserUtils. The right-hand
 * side is always parsed as a getter. When a left-hand side is present, it is parsed as a setter
 * that receives the parsed right-hand side as its value. Each parse uses a new ParserUtils on a
 * StringReader.
 */
package com.bt.platform.services.rules.expression;

import com.bt.platform.services.rules.utils.javacc.ParseException;
import com.bt.platform.services.rules.utils.javacc.ParserUtils;

import java.io.StringReader;

/** 
 * Expression Parser
 */
public final class ExpressionParser {

    private ExpressionParser(){
        //Utility class
    }

    public static Expression parseExpression(String lhsExpr, String rhsExpr) throws ParseException {
        return parseExpression(lhsExpr, rhsExpr, false);
    }

    /**
     * With no left-hand side the result is the parsed right side with the caller's flag. A null
     * right side is rejected before any parsing.
     */
    public static Expression parseExpression(String lhsExpr, String rhsExpr, boolean isReturnType) throws ParseException {
        if (rhsExpr == null) {
            throw new IllegalArgumentException("RHS expression can not be null");
        }

        String parsedExpression = null;
        String parsedRhsExpression = parseGetExpression(rhsExpr);

        if (lhsExpr == null) {
            parsedExpression = parsedRhsExpression;
        } else {
            parsedExpression = parseSetExpression(lhsExpr, parsedRhsExpression);
            // If the setter parse returns the left-hand text unchanged, the parsed right side is
            // used alone and forced to return a value.
            if (lhsExpr.equals(parsedExpression)) {
                //It means getExpression encountered some sort of unrecognized
                //token, then it is safe to assume that RHS Expr is a return type
                parsedExpression = parsedRhsExpression;
                isReturnType = true;
            }
        }

        return new SimpleExpressionC(parsedExpression,isReturnType);
    }

    private static String parseGetExpression(String expression) throws ParseException {
        ParserUtils parserUtils = new ParserUtils(new StringReader(expression));
        return parserUtils.getExpression(null,null);
    }

    private static String parseSetExpression(String lhsExpression, String valueVarName) throws ParseException {
        ParserUtils parserUtils = new ParserUtils(new StringReader(lhsExpression));
        return parserUtils.getExpression(null, valueVarName);
    }     

    /**
     * Runs the parser on one sample input and prints the result, or the stack trace on failure.
     */
    public static void main(String[] args) {
        try {
            ParserUtils parserUtils = new ParserUtils(new StringReader("${a(${b})}"));
            System.out.println("Parsed Expr :" + parserUtils.getExpression(null, null));
        } catch (Exception e) {
            e.printStackTrace();   //TODO: Handle this exception.
        }
    }
    
}
