/*
 * Keeps a static registry of ProcessCoverage objects, one per process name, and hooks the process
 * manager so that each process definition repository it loads gets instrumented.
 * enableCoverageMeasurement rewrites ProcessManager.loadProcessDefinition with Javassist so that
 * it calls addProcessRepository after each load. The no-argument form also registers the
 * repositories the manager already holds. Exclusions must be added before a repository is
 * registered, because they are read only when a process's coverage is first created. Hits arrive
 * through incrementCurrentCoverageCount and are read back by the print methods and by
 * CoverageUtil.
 */
package com.bt.platform.services.tools.coverage;

import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.config.ProcessDefinitionRepository;
import com.bt.platform.services.process.impl.ProcessManager;
import com.bt.platform.utils.tools.instrument.InstrumentationUtils;

import java.io.IOException;
import java.io.Writer;
import java.lang.instrument.ClassDefinition;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;

public final class ProcessRepositoriesCoverage {
	/**
	 * Insertion order keeps report order equal to registration order; new entries are created
	 * under a lock on this map.
	 */
	private static Map<String, ProcessCoverage> processRepoCoverages = new LinkedHashMap<String, ProcessCoverage>();
	/**
	 * Maps a process name to its excluded node names; a key that is present with a null list
	 * excludes the whole process.
	 */
	private static Map<String, List<String>> excludedProcesses = new HashMap<String, List<String>>();

	private ProcessRepositoriesCoverage() {
	}

	public static void incrementCurrentCoverageCount(String processName,
			String nodeName) {
		// Processes that were excluded or never registered have no entry, so their hits are
		// dropped.
		ProcessCoverage coverage = processRepoCoverages.get(processName);
		if (coverage != null) {
			coverage.incrementCurrentCoverageCount(nodeName);
		}
	}

	public static void addExcludedProcess(String processName) {
		addExcludedProcess(processName, null);
	}

	/**
	 * Order matters: ("p") followed by ("p", "n") replaces the whole-process exclusion with a
	 * one-node list, while ("p", "n") followed by ("p") leaves the node list as it was.
	 */
	public static void addExcludedProcess(String processName, String nodeName) {
		List<String> nodes = excludedProcesses.get(processName);
		if (nodes == null) {
			if (nodeName != null) {
				nodes = new ArrayList<String>();
				nodes.add(nodeName);
				excludedProcesses.put(processName, nodes);
			} else {
				excludedProcesses.put(processName, null);
			}
		} else {
			if (nodeName != null) {
				nodes.add(nodeName);
			}
		}
	}

	public static void addProcessRepository(
			ProcessDefinitionRepository processDefRepo) {
		Collection<String> processNames = processDefRepo.getProcessNames();
		for (String processName : processNames) {
			List excludedNodes = excludedProcesses.get(processName);
			// containsKey tells a whole-process exclusion (key present, value null) apart from no
			// exclusion (key absent, where get also returns null).
			if (excludedProcesses.containsKey(processName)
					&& excludedNodes == null) {
				System.out
						.println("Excluding process from coverage calculation : "
								+ processName);
			} else {
				ProcessDefinition processDef = processDefRepo
						.getProcessDefinition(processName);
				ProcessCoverage processCoverage = processRepoCoverages
						.get(processName);
				// The map is checked again under the lock so that a second caller racing past the
				// first check does not build another ProcessCoverage, which would append a second
				// measuring action to each transition. An existing entry is kept, so reloading a
				// repository does not instrument it again.
				if (processCoverage == null) {
					synchronized (processRepoCoverages) {
						processCoverage = processRepoCoverages.get(processName);
						if (processCoverage == null) {
							System.out
									.println("Instrumenting process for coverage : "
											+ processName);
							processCoverage = new ProcessCoverage(processDef,
									excludedNodes);
							processRepoCoverages.put(processName,
									processCoverage);
						}
					}
				}
			}
		}
	}

	public static void enableCoverageMeasurement() {
		try {
			// The fresh pool reads classes through the context class loader, so Javassist finds
			// the ProcessManager class file that this loader sees.
			ClassPool cp = new ClassPool();
			cp.appendClassPath(new LoaderClassPath(Thread.currentThread()
					.getContextClassLoader()));
			CtClass ctClass = cp.get(ProcessManager.class.getName());
			CtMethod method = ctClass
					.getMethod("loadProcessDefinition",
							"(Lcom/bt/platform/services/process/config/ProcessDefinitionRepository;)V");
			// $1 is Javassist's name for the first argument, so each later load hands its
			// repository to addProcessRepository after the method returns normally.
			method.insertAfter("com.bt.platform.services.tools.coverage.ProcessRepositoriesCoverage.addProcessRepository($1);");
			byte[] bytes = ctClass.toBytecode();
			ClassDefinition cd = new ClassDefinition(ProcessManager.class,
					bytes);
			ArrayList list = new ArrayList(1);
			list.add(cd);
			// Redefining the already loaded class replaces its method bodies in place, so the
			// existing ProcessManager instance picks up the hook.
			InstrumentationUtils.redefineClasses(list);

			Class clazz = ProcessManager.class;
			// Repositories loaded before the hook existed never triggered it, so they are read
			// reflectively from the singleton's field and registered here.
			Field f = clazz.getDeclaredField("repositories");
			f.setAccessible(true);
			List repositories = (List) f.get(ProcessManager.getInstance());
			for (int i = 0; i < repositories.size(); i++) {
				ProcessRepositoriesCoverage
						.addProcessRepository((ProcessDefinitionRepository) repositories
								.get(i));
			}
		} catch (Exception e) {
			// Failures are only printed, so coverage stays off without the caller being told.
			e.printStackTrace();
		}
	}

	/**
	 * Installs the same hook through a pool supplied by the caller, but does not register
	 * repositories the manager already holds.
	 */
	public static void enableCoverageMeasurement(ClassPool cp) {
		try {
			cp.appendClassPath(new LoaderClassPath(Thread.currentThread()
					.getContextClassLoader()));
			CtClass ctClass = cp.get(ProcessManager.class.getName());
			CtMethod method = ctClass
					.getMethod("loadProcessDefinition",
							"(Lcom/bt/platform/services/process/config/ProcessDefinitionRepository;)V");
			method.insertAfter("com.bt.platform.services.tools.coverage.ProcessRepositoriesCoverage.addProcessRepository($1);");
			byte[] bytes = ctClass.toBytecode();
			ClassDefinition cd = new ClassDefinition(ProcessManager.class,
					bytes);
			ArrayList list = new ArrayList(1);
			list.add(cd);
			InstrumentationUtils.redefineClasses(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the counters and once-only flags of every registered process; registrations and
	 * exclusions stay in place.
	 */
	public static void reset() {
		for (ProcessCoverage coverage : processRepoCoverages.values()) {
			coverage.reset();
		}
	}

	public static Collection<ProcessCoverage> getProcessRepositoryCoverages() {
		// Returns the map's live values view, so later registrations show up in collections
		// already handed out.
		return processRepoCoverages.values();
	}

	public static void printCoverageMetrics() {
		for (ProcessCoverage processRepoCoverage : processRepoCoverages
				.values()) {
			System.out.println("Coverage metric for process : "
					+ processRepoCoverage.getProcessName() + " ("
					+ processRepoCoverage.getCoveragePercent() + "% - "
					+ processRepoCoverage.getNodeCount() + " nodes(s))");
			processRepoCoverage.printCoverageMetrics();
			System.out.println();
		}
	}

	/**
	 * XML form: one ProcessCoverage element per process, wrapping that process's ProcessNode
	 * elements.
	 */
	public static void printCoverageMetrics(Writer writer) throws IOException {
		for (ProcessCoverage processRepoCoverage : processRepoCoverages
				.values()) {
			writer.append("<ProcessCoverage processName=\"").append(
					processRepoCoverage.getProcessName());
			writer.append("\" coverage=\"").append(
					processRepoCoverage.getCoveragePercent() + "%\"");
			writer.append(" nodeCount=\"").append(
					processRepoCoverage.getNodeCount() + "\">");
			processRepoCoverage.printCoverageMetrics(writer);
			writer.append("</ProcessCoverage>");
		}
	}
}
