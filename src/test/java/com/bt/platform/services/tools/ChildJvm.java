package com.bt.platform.services.tools;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the main method of a test class in a JVM of its own (the debugger's and the coverage tools' settings are
 * read once per JVM), with this JVM's module flags and class path, the given directories ahead of it.
 */
public final class ChildJvm {

	private ChildJvm() {
	}

	public static Process start(Class<?> mainClass, List<String> jvmArgs, String... classPathFirst) throws IOException {
		List<String> command = new ArrayList<String>();
		// Uses the same Java runtime as this JVM.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			// Only module flags (--add-*) and RMI properties are copied; other arguments of this
			// JVM, such as its agents, are not.
			if (arg.startsWith("--add-") || arg.startsWith("-Djava.rmi")) {
				command.add(arg);
			}
		}
		command.addAll(jvmArgs);
		// The given directories come first so their classes win over same-named ones on this JVM's
		// class path.
		List<String> classPath = new ArrayList<String>(List.of(classPathFirst));
		classPath.add(System.getProperty("java.class.path"));
		command.add("-cp");
		command.add(String.join(File.pathSeparator, classPath));
		command.add(mainClass.getName());
		// Standard output stays a pipe the caller must read; error output goes to this JVM's.
		return new ProcessBuilder(command).redirectError(Redirect.INHERIT).start();
	}
}
