/*
 * Signals a failure during rule execution. Whenever its stack trace is printed, it first prints
 * the calling thread's rule runtime stack as "at" lines, then the usual Java trace.
 */
package com.bt.platform.services.rules;

import com.bt.platform.domain.exceptions.BaseException;
import com.bt.platform.utils.collections.Stack;

import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;

public class RuleExecutionException extends BaseException {

	private static final long serialVersionUID = 1L;

	public RuleExecutionException() {
		this(null);
	}

	public RuleExecutionException(Throwable e) {
		this(e, null);
	}

	public RuleExecutionException(Throwable cause, String message) {
		super(cause, message);
	}

	public RuleExecutionException(String exceptionCode, String message) {
		super(exceptionCode, message);
	}

	public RuleExecutionException(String exceptionCode, Object[] args,
			String message) {
		super(exceptionCode, args, message);
	}

	public RuleExecutionException(Throwable cause, String exceptionCode,
			Object[] args, String message) {
		super(cause, exceptionCode, args, message);
	}

	public void printStackTrace() {
		printRuleStackTrace();
		super.printStackTrace();
	}

	public void printStackTrace(PrintWriter pw) {
		printRuleStackTrace(pw);
		super.printStackTrace(pw);
	}

	public void printStackTrace(PrintStream ps) {
		printRuleStackTrace(ps);
		super.printStackTrace(ps);
	}

	public void printRuleStackTrace() {
		printRuleStackTrace(System.err);
	}

	public void printRuleStackTrace(PrintWriter pw) {
		pw.println("Rule Execution Trace:");
		// Reads the stack of the thread doing the printing, not necessarily the one that threw; on
		// a thread with no context, current() makes one and the trace is empty. Entries are popped
		// from the clone, and each is printed with the runtime's toString.
		Stack<RuleExecutionRuntime> stack = (Stack<RuleExecutionRuntime>) RuleExecutionContext
				.getRuleExecutionStack().clone();
		while (!stack.empty()) {
			RuleExecutionRuntime runtime = stack.pop();
			pw.println("\tat " + runtime);
		}

		// the caller's stream stays open for the regular stack trace
		pw.flush();
	}

	public void printRuleStackTrace(PrintStream ps) {
		// Wraps the stream in a PrintWriter; the flush at the end of the writer variant pushes its
		// buffered text to the stream before the Java trace is printed.
		printRuleStackTrace(new PrintWriter(new OutputStreamWriter(ps)));
	}
}
