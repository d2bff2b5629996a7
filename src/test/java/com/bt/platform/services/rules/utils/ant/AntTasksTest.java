/*
 * Loads the build file from the test class path into a fresh Ant project, runs its "all" target
 * and checks which properties the custom tasks set or left unset.
 */
package com.bt.platform.services.rules.utils.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

/**
 * SetPropertyTask and ConditionExpression in the build file ant/rules-build.xml, run by Ant.
 */
public class AntTasksTest {

	@Test
	public void setsPropertiesAndEvaluatesConditionsFromExpressions() throws Exception {
		Project project = new Project();
		// init comes before configureProject so that the project's standard tasks and properties
		// are defined when the file is parsed.
		project.init();
		ProjectHelper.configureProject(project, new File(getClass().getResource("/ant/rules-build.xml").toURI()));
		project.executeTarget("all");
		assertEquals("12", project.getProperty("total"));
		assertEquals("13", project.getProperty("next"));
		// A null property means the task or condition left it unset.
		assertNull(project.getProperty("skipped"));
		assertEquals("true", project.getProperty("big"));
		assertNull(project.getProperty("small"));
	}
}
