/*
 * Holds a rule condition as left-hand, operator and right-hand source strings and turns them into
 * a boolean result. The first evaluate or compileExpression call runs the sources through
 * ParserUtils into one conditional expression. It has the evaluator compile that, then drops the
 * sources. Later evaluations only invoke the compiled form. parsedConditionExpression and
 * compilingEvaluator are the state shared between compiling and evaluating; both are written once,
 * under the object's lock.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.config.ConfigurationLocator;
import com.bt.platform.services.rules.expression.Expression;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.expression.SimpleExpressionC;
import com.bt.platform.services.rules.utils.javacc.ParseException;
import com.bt.platform.services.rules.utils.javacc.ParserUtils;
import com.bt.platform.utils.logger.Logger;

import java.io.StringReader;

public class SimpleConditionC implements SimpleCondition {
	private static Logger logger = Logger.getLogger(SimpleConditionC.class);

	/**
	 * Source text of the condition parts; all three are set to null once compilation succeeds, so
	 * the getters then return null.
	 */
	protected String leftHandExpression;

	protected String rightHandExpression;

	protected String operator;

    /**
     * Null until the first successful compile; its non-null value is what stops any further
     * compiling.
     */
    private volatile Expression parsedConditionExpression;

    // The compiled form names a method of the evaluator that compiled it, which may be another
    // definition's (an included repository's) than the one running.
    private transient ExpressionEvaluator compilingEvaluator;

	/**
	 * Captured at construction and used only to prefix toString, which feeds the error messages.
	 */
	private ConfigurationLocator locator;

	public SimpleConditionC() {
		this(null);
	}

	public SimpleConditionC(String lhs, String rhs) {
		this(lhs, rhs, null);
	}

	public SimpleConditionC(String lhs) {
		this(lhs, null);
	}

	/**
	 * The operator defaults to "==" only when a right-hand side is given, e.g. ("a", "b", null)
	 * gives operator "==". With a left-hand side alone the operator stays null, so the left side
	 * is used as a boolean on its own.
	 */
	public SimpleConditionC(String lhs, String rhs, String operatorVal) {
		this.leftHandExpression = lhs;

		if (rhs != null) {
			this.rightHandExpression = rhs;
		}

		if (operatorVal != null) {
			this.operator = operatorVal;
		} else if (operatorVal == null && rhs != null) {
			this.operator = "==";
		}
		this.locator = ConfigurationLocator.currentLocator();
	}

	/**
	 * Each call wraps the string in a new SimpleExpressionC.
	 */
	public Expression getLeftHandExpression() {
		if (leftHandExpression != null) {
			return new SimpleExpressionC(leftHandExpression);
		} else {
			return null;
		}
	}

	public Expression getRightHandExpression() {
		if (rightHandExpression != null) {
			return new SimpleExpressionC(rightHandExpression);
		} else {
			return null;
		}
	}

	public Operator getOperator() {
		if (operator != null) {
			return new BooleanOperatorC(operator);
		} else {
			return null;
		}
	}

	/**
	 * The evaluator from RuleExecutionContext is used only if this condition still needs
	 * compiling. A null result counts as false. A non-Boolean result fails the cast inside the
	 * try. Runtime exceptions are rethrown as they are; checked ones are wrapped with a message
	 * naming this condition.
	 */
	public boolean evaluate() {
		boolean result = false;

		ExpressionEvaluator evaluator = RuleExecutionContext
				.getExpressionEvaluator();

		// Double-checked lazy compile; the field is volatile, so a compiled value seen by the outer
		// check also shows the evaluator set before it, and null falls through to the locked check.
		if (parsedConditionExpression == null) {
			synchronized (this) {
				if (parsedConditionExpression == null) {
                    compileExpressionImpl(evaluator);
				}
			}
		}

		try {
			// Prefers the evaluator that compiled the condition, because the compiled form is only
			// a method name defined inside that evaluator.
			ExpressionEvaluator target = compilingEvaluator != null ? compilingEvaluator : evaluator;
			Boolean val = (Boolean) target.evaluate(parsedConditionExpression);

			if (val != null) {
				result = val.booleanValue();
			}
		} catch (Exception e) {
			String message = "Exception in evaluating rule condition: "+this.toString();
			logger.error(message);
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			} else {
				throw new RuntimeException(message, e);
			}
		}

		return result;
	}

    /**
     * Lets the condition be compiled before its first evaluation; once it is compiled, further
     * calls do nothing.
     */
    public void compileExpression(ExpressionEvaluator evaluator) {
        if (parsedConditionExpression == null) {
            synchronized (this) {
                if (parsedConditionExpression == null) {
                    compileExpressionImpl(evaluator);
                }
            }
        }
    }

    /**
     * Parses before touching any state and clears the sources only after compileExpression
     * returns. A parse or compile failure therefore leaves the sources in place, and a later call
     * retries.
     */
    private void compileExpressionImpl(ExpressionEvaluator evaluator) {
        try {
            // The second argument is the same flag ExpressionParser passes as isReturnType.
            Expression parsedExpression = new SimpleExpressionC(parseConditionalExpression(),true);
            compilingEvaluator = evaluator;
            parsedConditionExpression = evaluator.compileExpression(parsedExpression);
            leftHandExpression = null;
            rightHandExpression = null;
            operator = null;
        } catch (Exception e) {
            String message = "Exception in compiling rule condition: "+this.toString();
            logger.error(message);
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new RuntimeException(message, e);
            }
        }
    }

    /**
     * The operator is chosen again here because the setters can add a right-hand side after the
     * no-argument constructor left the operator null. Example: lhs "x", rhs "y", operator null
     * gives the "==" branch.
     */
    private String parseConditionalExpression() throws ParseException {
        String lhs = parseGetExpression(leftHandExpression);
        String rhs = parseGetExpression(rightHandExpression);
        String str = null;
        if (operator!=null){
            str = ParserUtils.getConditionalExpression(lhs,rhs,operator);
        }else if (rhs!=null){   //right hand side can be boolean expression
            str = ParserUtils.getConditionalExpression(lhs,rhs,"==");
        }else {
            str = ParserUtils.getConditionalExpression(lhs,rhs,null);
        }

        return str;
    }


    /**
     * Null passes through so that a missing right-hand side reaches getConditionalExpression as
     * null.
     */
    private String parseGetExpression(String expression) throws ParseException {
        if (expression==null){
            return null;
        }
        ParserUtils parserUtils = new ParserUtils(new StringReader(expression));
        return parserUtils.getExpression(null,null);
    }

	/**
	 * A null argument keeps the previous value. After compilation the sources no longer affect
	 * evaluate, since compilation happens only once.
	 */
	public void setLeftHandExpression(Expression lhsExpression) {
		if (lhsExpression != null) {
			this.leftHandExpression = lhsExpression.getExpressionValue();
		}
	}

	public void setOperator(BooleanOperatorC operator) {
		if (operator != null) {
			this.operator = operator.getOperatorValue();
		}
	}

	public void setRightHandExpression(Expression rhsExpression) {
		if (rhsExpression != null) {
			this.rightHandExpression = rhsExpression.getExpressionValue();
		}
	}

    /**
     * Gives e.g. "[locator] a == b" before compilation and "[locator] " followed by the compiled
     * form after it.
     */
    public String toString(){
        StringBuilder sb = new StringBuilder();
        if (locator != null) {
			sb.append("[").append(locator).append("] ");
		}
        if (parsedConditionExpression != null) {
			sb.append(parsedConditionExpression);
		} else {

			if (leftHandExpression != null) {
				sb.append(leftHandExpression);
			}
			if (operator != null) {
				sb.append(" ").append(operator);
			}
			if (rightHandExpression != null) {
				sb.append(" ").append(rightHandExpression);
			}
		}
        return sb.toString();
    }

}
