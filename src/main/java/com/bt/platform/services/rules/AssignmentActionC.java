/*
 * Action that evaluates an expression and, when a variable name is kept, stores the result as a
 * RuleExecutionContext attribute. The text is compiled once, either ahead of time through
 * compileExpression or lazily by the first executeAction. The compiling evaluator is recorded, and
 * later runs use it for evaluation. Compiling clears the text, after which getExpression returns
 * null and toString shows the compiled form.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.config.ConfigurationLocator;
import com.bt.platform.services.rules.expression.Expression;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.expression.ExpressionParser;
import com.bt.platform.services.rules.expression.SimpleExpressionC;
import com.bt.platform.utils.logger.Logger;

public class AssignmentActionC implements AssignmentAction {

    private static Logger logger = Logger.getLogger(AssignmentActionC.class);
    private String assignmentVariableName;
    private String expression;
    private Expression compiledExpression;
    // The compiled form names a method of the evaluator that compiled it, which may be another
    // definition's (an included repository's) than the one running.
    private transient ExpressionEvaluator compilingEvaluator;
    
    private ConfigurationLocator locator;
    
    public AssignmentActionC() {
        // The cast selects the Expression overload; a bare null would match both two-argument
        // constructors.
        this(null, (Expression)null);
    }

    public AssignmentActionC(String assignmentVariableName,
            Expression expression)
    {
        setAssignmentVariableName(assignmentVariableName);
        if (expression != null) {
            this.expression = expression.getExpressionValue();
        }
        this.locator = ConfigurationLocator.currentLocator();
    }
    
    public AssignmentActionC(String assignmentVariableName,
            String expression)
    {
        this(assignmentVariableName, new SimpleExpressionC(expression));
    }

    public AssignmentActionC(String expression)
    {
        this(null, expression);
    }

    @Override
    public Expression getExpression()
    {
        // Builds a new SimpleExpressionC from the stored text on each call.
        if (expression != null) {
            return new SimpleExpressionC(expression);
        }
        return null;
    }

    public String getAssignmentVariableName()
    {
        return assignmentVariableName;
    }

    public Object executeAction()
    {
        // Compiles with the context's evaluator only if nothing compiled it earlier; the second
        // check under the lock keeps concurrent first calls from compiling twice.
        ExpressionEvaluator evaluator = RuleExecutionContext.getExpressionEvaluator();
        if (compiledExpression == null) {
            synchronized(this) {
                if (compiledExpression == null) {
                    compileExpressionImpl(evaluator);
                }
            }
        }

        try {
            // compilingEvaluator is transient, so after deserialization it is null and the
            // context's evaluator runs the retained compiled expression.
            ExpressionEvaluator target = compilingEvaluator != null ? compilingEvaluator : evaluator;
            Object result = target.evaluate(compiledExpression);
            // For example, name total with text a + b stores the evaluated value under total and
            // also returns it; without a name the value is only returned.
            if (assignmentVariableName != null) {
                RuleExecutionContext.addAttribute(assignmentVariableName, result);
            }
            return result;
        } catch(Exception e) {
            String message = "Exception in evaluating rule action: "
                    + toString();
            logger.error(message);
            // Runtime exceptions pass through unchanged; checked ones are wrapped with a message
            // that includes toString.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new RuntimeException(message, e);
            }
        }
    }

    /**
     * @param assignmentVarName The assignmentVariableName to set.
     */
    public void setAssignmentVariableName(String assignmentVarName) {
        // A null name is ignored and leaves the current one; names starting with ${ are kept as
        // given, and all others are interned.
        if (assignmentVarName != null) {
            if (assignmentVarName.startsWith("${")) {
                assignmentVariableName = assignmentVarName;
            } else {
                assignmentVariableName = assignmentVarName.intern();
            }
        }
    }
    
    /**
     * @param expression The expression to set.
     */
    public void setExpression(Expression expression) {
        if (expression != null) {
            this.expression = expression.getExpressionValue();
        }
    }

    public void compileExpression(ExpressionEvaluator evaluator) {
        if (compiledExpression == null) {
            synchronized(this) {
                if (compiledExpression == null) {
                    compileExpressionImpl(evaluator);
                }
            }
        }
    }
    
    private void compileExpressionImpl(ExpressionEvaluator evaluator) {
        try {
            Expression parsedExpression = ExpressionParser.parseExpression(assignmentVariableName, expression);
            compilingEvaluator = evaluator;
            compiledExpression = evaluator.compileExpression(parsedExpression);
            // A ${ name is cleared once compiled, so executeAction stores no attribute for it; the
            // name has already gone to the parser along with the text.
            if (assignmentVariableName != null && assignmentVariableName.startsWith("${")) {
                assignmentVariableName = null;
            }
            expression = null; //toString falls back to compiledExpression
        } catch(Exception e) {
            String message = "Exception in compiling rule action: "
                    + toString();
            logger.error(message);
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new RuntimeException(message, e);
            }
        }
    }
    
    public ConfigurationLocator getCurrentLocator() {
        return locator;
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (locator != null) {
            sb.append("[").append(locator).append("] ");
        }
        // Example: name total, text a + b and locator L give [L] total:=a + b; after compiling,
        // the compiled expression's toString appears instead.
        Object expr = expression != null ? expression : compiledExpression;
        if (assignmentVariableName != null) {
            sb.append(assignmentVariableName).append(":=").append(expr);
        } else {
            sb.append(expr);
        }
        return sb.toString();
    }
}
