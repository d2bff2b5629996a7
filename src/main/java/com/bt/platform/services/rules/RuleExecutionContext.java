/*
 * Keeps per-thread rule execution state: an attribute map, a stack of rule runtimes, an expression
 * evaluator and resources to close. Static methods act on the calling thread's context through
 * current(), which makes one on first use. push and pop keep the stack and currentRuntime in step.
 * While the current rule has local scope, the Attributes map reads through the runtimes' local
 * variables and writes into the current runtime's. A static map shared by all threads holds global
 * attributes, and reset() clears the evaluator, closes registered resources and drops the thread's
 * context.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.expression.ExpressionEvaluatorFactory;
import com.bt.platform.utils.collections.Stack;
import com.bt.platform.utils.logger.Logger;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RuleExecutionContext {
	private static Logger logger = Logger.getLogger(RuleExecutionContext.class);

	/**
	 * One context per thread: current() fills this slot lazily, getCurrent() only reads it, and
	 * reset() removes it.
	 */
	private static ThreadLocal<RuleExecutionContext> ctx = new ThreadLocal<RuleExecutionContext>();

	private static final int DEFAULT_ATTRIBUTE_SIZE = 8;
	private static final int DEFAULT_LOCALVAR_SIZE = 8;

	private Attributes<String, Object> attributes;
	private Stack<RuleExecutionRuntime> ruleExecutionStack;

	/**
	 * Variables staged by addInitialLocalVariable; the next push hands this map to the new runtime
	 * and clears the field, so it seeds exactly one runtime.
	 */
	private Map<String, Object> initialLocalVariables = null;
	private RuleExecutionRuntime currentRuntime;
	private AttributeValueSetter attributeValueSetter;
	private ExpressionEvaluator expressionEvaluator;
	private List<Closeable> closeables;

	private static final String CURRENT_RUNTIME = "_ruleRuntime";
	public static final String RULE_CONTEXT_VAR = "__ruleCtx__";
	/**
	 * Shared across all threads and never cleared here; being a ConcurrentHashMap it rejects null
	 * names and values.
	 */
	private static Map<String, Object> globalAttributes = new ConcurrentHashMap<String, Object>();

	public RuleExecutionContext() {
		this.attributes = new Attributes<String, Object>(
				DEFAULT_ATTRIBUTE_SIZE);
		this.ruleExecutionStack = new Stack<RuleExecutionRuntime>();
	}

	public static void addAttribute(String name, Object value) {
		RuleExecutionContext ctx = RuleExecutionContext.current();
		ctx.attributes.put(name, value);
	}

	public static void addAttributes(Map<String, Object> attrs) {
		RuleExecutionContext ctx = RuleExecutionContext.current();
		ctx.attributes.putAll(attrs);
	}

	public static void removeAttribute(String attributeName) {
		RuleExecutionContext ctx = RuleExecutionContext.current();
		ctx.attributes.remove(attributeName);
	}

	public static Object getAttribute(String name) {
		RuleExecutionContext ctx = RuleExecutionContext.current();
		return ctx.attributes.get(name);
	}

	public static Map<String, Object> getAttributes() {
		RuleExecutionContext ctx = RuleExecutionContext.current();
		return ctx.attributes;
	}

	public static Set<String> getAttributeNames() {
		RuleExecutionContext ctx = RuleExecutionContext.current();
		return ctx.attributes.keySet();
	}

	/**
	 * Reads through the given context's Attributes, so local-scope lookup follows that context's
	 * runtime stack rather than the calling thread's.
	 */
	public static Object getAttribute(RuleExecutionContext ctx, String name) {
		return ctx.attributes.get(name);
	}

	public static Map<String, Object> getAttributes(RuleExecutionContext ctx) {
		return ctx.attributes;
	}

	public Set<String> getAttributeNames(RuleExecutionContext ctx) {
		return ctx.attributes.keySet();
	}

	/**
	 * Unlike currentRuleRuntime, this goes through the stack's peek rather than the currentRuntime
	 * field.
	 */
	public static Rule currentExecutingRule() {
		RuleExecutionContext ctx = RuleExecutionContext.current();
		return ctx.ruleExecutionStack.peek().getRule();
	}

	/**
	 * Links the new runtime to the previously current one as its parent before it becomes current,
	 * so getParent() walks back out through nested rules.
	 */
	public static void push(RuleExecutionRuntime ruleRuntime) {
		RuleExecutionContext ctx = RuleExecutionContext.current();
		ruleRuntime.parent = ctx.currentRuntime;
		ctx.ruleExecutionStack.push(ruleRuntime);

		// Staged variables replace whatever local map the runtime already had.
		if (ctx.initialLocalVariables != null) {
			ruleRuntime.setLocalVariables(ctx.initialLocalVariables);
			ctx.initialLocalVariables = null;
		}

		ctx.currentRuntime = ruleRuntime;
		// Local-scope rules get a "_globalScope" variable whose setter writes straight to the base
		// map, bypassing the local routing in Attributes.put; one setter is made per context and
		// reused.
		if (ruleRuntime.getRule().isLocalScope()) {
			if (ctx.attributeValueSetter == null) {
				ctx.attributeValueSetter = ctx.new AttributeValueSetter();
			}
			ruleRuntime.addLocalVariable("_globalScope",
					ctx.attributeValueSetter);
		}

		// ctx.attributes is a locaized collection.
		// Get should operate as is but put should set this value
		// on the top of the ruleExecutionStack
		ctx.attributes.put(CURRENT_RUNTIME, ruleRuntime);
	}

	public static RuleExecutionRuntime pop() {
		RuleExecutionContext ctx = RuleExecutionContext.current();
		// After popping, the new top becomes current and is recorded again under CURRENT_RUNTIME;
		// when the stack empties, currentRuntime is null and the old entry stays in the
		// attributes.
		RuleExecutionRuntime oldRuntime = ctx.ruleExecutionStack.pop();
		ctx.currentRuntime = null;
		if (!ctx.ruleExecutionStack.isEmpty()) {
			ctx.currentRuntime = ctx.ruleExecutionStack.peek();
			ctx.attributes.put(CURRENT_RUNTIME, ctx.currentRuntime);
		}
		return oldRuntime;
	}

	/**
	 * Creates a context if the thread has none, unlike getCurrentRuleRuntime below, which returns
	 * null in that case.
	 */
	public static RuleExecutionRuntime currentRuleRuntime() {
		RuleExecutionContext ctx = RuleExecutionContext.current();
		return ctx.currentRuntime;
	}

	public static RuleExecutionRuntime getCurrentRuleRuntime() {
		RuleExecutionContext ctx = RuleExecutionContext.getCurrent();
		return ctx != null ? ctx.currentRuntime : null;
	}

	public static Stack<RuleExecutionRuntime> getRuleExecutionStack() {
		return RuleExecutionContext.current().ruleExecutionStack;
	}

	/**
	 * The first request on a thread without an evaluator installs the factory's one, which also
	 * binds it to the attributes.
	 */
	public static ExpressionEvaluator getExpressionEvaluator() {
		RuleExecutionContext current = RuleExecutionContext.current();
		if (current.expressionEvaluator == null) {
			logger.warn("Using default ExpressionEvaluator");
			setExpressionEvaluator(ExpressionEvaluatorFactory
					.getExpressionEvaluator());
		}
		return current.expressionEvaluator;
	}

	/**
	 * entrySet is not overridden in Attributes, so this copies only the base map; runtime local
	 * variables are not carried over.
	 */
	public static void addAttributesToGlobalScope() {
		for (Map.Entry<String, Object> entry : RuleExecutionContext.current().attributes
				.entrySet()) {
			// The global map holds no nulls, so a null value clears the name there.
			if (entry.getValue() != null) {
				globalAttributes.put(entry.getKey(), entry.getValue());
			} else {
				globalAttributes.remove(entry.getKey());
			}
		}
	}

	/**
	 * A null name or value throws, since the shared map is a ConcurrentHashMap.
	 */
	public static void addAttributeToGlobalScope(String name, Object value) {
		globalAttributes.put(name, value);
	}

	public static Object getGlobalAttribute(String name) {
		return globalAttributes.get(name);
	}

	/**
	 * The map must be an Attributes instance of some context or the cast fails; the evaluator is
	 * rebound so it sees the new map.
	 */
	public static void setAttributes(Map<String, Object> attributes) {
		RuleExecutionContext ruleCtx = RuleExecutionContext.current();
		ruleCtx.attributes = (Attributes) attributes;
		if (ruleCtx.expressionEvaluator != null) {
			ruleCtx.expressionEvaluator.setVariables(ruleCtx.attributes);
		}
	}

	public static void addInitialLocalVariable(String name, Object value) {
		RuleExecutionContext current = RuleExecutionContext.current();
		current.addInitialLocalVar(name, value);
	}

	/**
	 * Example: calls with "a" and then "b" before a push give the next runtime one map holding
	 * both.
	 */
	private void addInitialLocalVar(String name, Object value) {
		if (initialLocalVariables == null) {
			initialLocalVariables = new HashMap<String, Object>(
					DEFAULT_LOCALVAR_SIZE);
		}

		initialLocalVariables.put(name, value);
	}

	/**
	 * The evaluator is cleared and closeables are closed before the thread's slot is emptied, so
	 * the next current() on this thread starts with a fresh context.
	 */
	public static void reset() {
		RuleExecutionContext current = RuleExecutionContext.current();
		ExpressionEvaluator evaluator = current.expressionEvaluator;
		if (evaluator != null) {
			evaluator.clear();
		}

		current.close();
		ctx.remove();
	}

	public void registerCloseable(Closeable closeable) {
		if (closeables == null) {
			closeables = new ArrayList<Closeable>(4);
		}

		closeables.add(closeable);
	}

	/**
	 * Each close failure is swallowed so the remaining closeables still get closed.
	 */
	void close() {
		if (closeables != null) {
			for (Closeable closeable : closeables) {
				try {
					closeable.close();
				} catch (Exception e) {
					// ignore it
				}
			}
		}
	}

	/**
	 * Returns the previous evaluator, or null if there was none, so callers can restore it; the
	 * argument must be non-null. The "_evaluator" and "_global" entries go through Attributes.put,
	 * so under a local-scope rule they land in the current runtime's locals.
	 */
	public static ExpressionEvaluator setExpressionEvaluator(
			ExpressionEvaluator evaluator) {
		RuleExecutionContext ruleCtx = RuleExecutionContext.current();
		ExpressionEvaluator prevExpEvaluator = ruleCtx.expressionEvaluator;
		ruleCtx.expressionEvaluator = evaluator;

		ruleCtx.attributes.put("_evaluator", evaluator);
		ruleCtx.attributes.put("_global", globalAttributes);
		evaluator.setVariables(ruleCtx.attributes);

		return prevExpEvaluator;
	}

	public static RuleExecutionContext current() {
		RuleExecutionContext ruleCtx = ctx.get();
		if (ruleCtx == null) {
			ruleCtx = new RuleExecutionContext();
			ctx.set(ruleCtx);
		}

		return ruleCtx;
	}

	public static RuleExecutionContext getCurrent() {
		return ctx.get();
	}

	/**
	 * A null argument empties the thread's slot; otherwise the evaluator is pointed at the
	 * installed context's attributes.
	 */
	public static void setCurrent(RuleExecutionContext ruleCtx) {
		ctx.set(ruleCtx);

		if (ruleCtx != null && ruleCtx.expressionEvaluator != null) {
			ruleCtx.expressionEvaluator.setVariables(ruleCtx.attributes);
		}
	}

	/**
	 * Being an inner class, each map reads its owning context's runtime stack and currentRuntime
	 * to decide routing.
	 */
	class Attributes<K, V> extends HashMap<K, V> {
		public Attributes(int initialCapacity, float loadFactor) {
			super(initialCapacity, loadFactor);
		}

		public Attributes(int initialCapacity) {
			super(initialCapacity);
		}

		public Attributes() {
		}

		/**
		 * In local scope, searches runtimes from the highest stack index down to zero and returns
		 * from the first that holds the key, even with a null value, so an inner local shadows
		 * outer ones. Example: x=1 in an outer runtime and no x in the inner one returns 1. Only
		 * when no runtime holds the key does the base map answer.
		 */
		public V get(Object key) {
			if (isLocalScope()) {
				V value = null;
				int len = ruleExecutionStack.size() - 1;
				for (int i = len; i >= 0; i--) {
					RuleExecutionRuntime currentRuntime = ruleExecutionStack
							.get(i);
					if (currentRuntime != null) {
						value = (V) currentRuntime
								.getLocalVariable((String) key);
						// getLocalVariables() creates an empty map on a runtime that had none, so
						// containsKey never meets null.
						if (value != null
								|| currentRuntime.getLocalVariables()
										.containsKey(key)) {
							return value;
						}
					}
				}
			}

			return super.get(key);
		}

		/**
		 * In local scope with a current runtime, the value goes into that runtime's locals and the
		 * previous local value is returned; otherwise the base map takes it.
		 */
		public V put(K key, V value) {
			if (isLocalScope()) {
				RuleExecutionRuntime currentRuntime = currentRuleRuntime();
				if (currentRuntime != null) {
					return (V) currentRuntime.addLocalVariable((String) key,
							(Object) value);
				}
			}

			return super.put(key, value);
		}

		void putGlobal(K key, V value) {
			super.put(key, value);
		}

		Object getGlobal(Object key) {
			return super.get(key);
		}

		/**
		 * False when no rule runtime is current, so outside rule execution the map behaves as a
		 * plain HashMap.
		 */
		private boolean isLocalScope() {
			return currentRuntime != null ? currentRuntime.getRule()
					.isLocalScope() : false;
		}
	}

	/**
	 * Exposed to local-scope rules as "_globalScope" to reach the base map directly.
	 */
	public class AttributeValueSetter {
		public void setAttribute(String key, Object value) {
			attributes.putGlobal(key, value);
		}

		public Object getAttribute(String key) {
			return attributes.getGlobal(key);
		}
	}
}
