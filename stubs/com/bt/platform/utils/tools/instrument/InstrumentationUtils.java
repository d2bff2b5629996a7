/*
 * Stand-in for the maker's utilities library (not served by any registry): redefines loaded classes through the
 * java.lang.instrument Instrumentation that the JVM hands to this class when it is named as the Premain-Class
 * (-javaagent) or Agent-Class of an agent jar.
 */
package com.bt.platform.utils.tools.instrument;

import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;
import java.lang.instrument.UnmodifiableClassException;
import java.util.List;

public final class InstrumentationUtils {
	private static volatile Instrumentation instrumentation;

	private InstrumentationUtils() {
	}

	public static void premain(String agentArgs, Instrumentation inst) {
		instrumentation = inst;
	}

	public static void agentmain(String agentArgs, Instrumentation inst) {
		instrumentation = inst;
	}

	/** Replaces the bytecode of each class; IllegalStateException when no agent has handed over an Instrumentation. */
	public static void redefineClasses(List<ClassDefinition> definitions)
			throws ClassNotFoundException, UnmodifiableClassException {
		Instrumentation inst = instrumentation;
		if (inst == null) {
			throw new IllegalStateException("No Instrumentation: start the JVM with -javaagent:<jar> whose Premain-Class is "
					+ InstrumentationUtils.class.getName());
		}
		inst.redefineClasses(definitions.toArray(new ClassDefinition[0]));
	}
}
