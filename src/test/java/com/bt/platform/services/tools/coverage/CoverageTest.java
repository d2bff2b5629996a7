package com.bt.platform.services.tools.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.tools.ChildJvm;
import com.bt.platform.utils.tools.instrument.InstrumentationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The coverage tools on a rule run (tools/debug-rules.xml) and a process run (TestOrder): RuleCoverage instruments
 * from an Ant build, then a JVM with an agent jar measures the runs and writes the coverage report.
 */
public class CoverageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void measuresWhatARuleAndAProcessRunCover() throws Exception {
		File dir = tmp.getRoot();
		Project project = new Project();
		project.init();
		project.setProperty("tmp", dir.getPath());
		project.setProperty("reports", dir + "/reports");
		project.setProperty("build", dir + "/build");
		// The directory holding tools/debug-rules.xml.
		project.setProperty("rules", new File(getClass().getResource("/tools/debug-rules.xml").toURI()).getParent());
		ProjectHelper.configureProject(project, new File(getClass().getResource("/ant/coverage-build.xml").toURI()));
		project.executeTarget("instrument");
		// The instrument target writes a java2html page for each rule.
		assertTrue(new File(dir, "reports/java2html/Rules/Rule_classify.html").isFile());

		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// An empty agent jar; its manifest names InstrumentationUtils as the agent, whose classes
		// come from the class path.
		manifest.getMainAttributes().putValue("Premain-Class", InstrumentationUtils.class.getName());
		manifest.getMainAttributes().putValue("Can-Redefine-Classes", "true");
		File agent = new File(dir, "agent.jar");
		new JarOutputStream(new FileOutputStream(agent), manifest).close();

		// The build output is put ahead of this JVM's class path so the classes the Ant build made
		// take precedence.
		Process program = ChildJvm.start(CoverageTest.class, List.of("-javaagent:" + agent, "-Dcoverage.report=" + dir), dir + "/platformservices", dir + "/build");
		program.getOutputStream().close();
		// All output is read before waitFor so a full pipe cannot block the child.
		String out = new String(program.getInputStream().readAllBytes());
		// The output is the failure message.
		assertEquals(out, 0, program.waitFor());
		// the classes RuleCoverage made are called as the rules run: classify's condition and both actions, ship's action
		assertTrue(out, out.contains(String.join(System.lineSeparator(), "Tracing Rule", "Tracing Condition",
				"Tracing Action", "Tracing Action", "Tracing Rule", "Tracing Action")));
		String report = Files.readString(new File(dir, "coverage.xml").toPath());
		// the total averages over every process the test resources load, so only its place is checked
		assertTrue(report, report.startsWith("<Coverage title=\"tools\" total=\""));
		// 37.5% is 3 of the 8 node paths covered (1 + 1 + 1 + 0 + 0 of 1 + 3 + 2 + 1 + 1);
		// Review's 1/3 prints as the float 33.333332%.
		assertTrue(report, report.contains("<ProcessCoverage processName=\"TestOrder\" coverage=\"37.5%\" nodeCount=\"5\">"
				+ "<ProcessNode name=\"Start\" coverage=\"100.0% (1/1)\"></ProcessNode>"
				+ "<ProcessNode name=\"Review\" coverage=\"33.333332% (1/3)\"></ProcessNode>"
				+ "<ProcessNode name=\"Check\" coverage=\"50.0% (1/2)\"></ProcessNode>"
				+ "<ProcessNode name=\"Manual\" coverage=\"0.0% (0/1)\"></ProcessNode>"
				+ "<ProcessNode name=\"Escalated\" coverage=\"0.0% (0/1)\"></ProcessNode></ProcessCoverage>"));
		// classify counts its condition and both actions, 3/3; ship its action, 1/1.
		assertTrue(report, report.endsWith("<RulesCoverage repository=\"tools/debug-rules.xml\" coverage=\"100.0%\" ruleCount=\"2\">"
				+ "<RuleCoverage name=\"classify\" coverage=\"100.0% (3/3)\"></RuleCoverage>"
				+ "<RuleCoverage name=\"ship\" coverage=\"100.0% (1/1)\"></RuleCoverage></RulesCoverage></Coverage>"));
	}

	/** The program: coverage measurement enabled once the definitions are loaded, a process and rule runs, the report. */
	public static void main(String[] args) throws Exception {
		ProcessTestSupport.load();
		// Measurement is enabled after the definitions are loaded and before anything runs.
		ProcessRepositoriesCoverage.enableCoverageMeasurement();
		RuleRepositoriesCoverage.enableCoverageMeasurement();
		ProcessExecutionEngine.getInstance().run(new StateChangeEvent("Submit", "coverage-1", "TestOrder", "test"));
		ProcessExecutionEngine.getInstance().run(new StateChangeEvent("Approve", "coverage-1", "TestOrder", "test"));
		RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine(new ClassPathRuleRepository("tools/debug-rules.xml"));
		engine.addInputParameter("total", 20);
		engine.run(); // all rules: classify's else-action and ship's action, each credited to its rule
		// 600 takes classify's other action, so both of its actions are covered.
		engine.addInputParameter("total", 600);
		engine.run("classify");
		engine.run("ship");
		CoverageUtil.createCoverageReport(System.getProperty("coverage.report"), "tools");
		// Exits explicitly, with code 0 as the test expects, even if other threads remain.
		System.exit(0);
	}
}
