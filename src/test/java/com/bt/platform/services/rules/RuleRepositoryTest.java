/*
 * Loads the domain XML mappings once, resets the default rule engine after each test, and runs
 * rules/orders.xml with fixed inputs, rendering the evaluator and sixteen results into one string
 * compared with ORDERS_BIG or ORDERS_SMALL. For the Java evaluator the test class is loaded again
 * in a URLClassLoader with java-evaluator/ first on its path, so that loader's configuration is
 * the one found, and the static helpers are called by reflection to run inside it. Error cases
 * check what a broken expression, an unknown rule name and a bad reference produce.
 */
package com.bt.platform.services.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.rules.expression.CompilationError;
import com.bt.platform.services.rules.expression.ExpressionParser;
import com.bt.platform.services.rules.expression.JavaExpressionEvaluator;
import com.bt.platform.services.system.configurationloader.DomainXMLMappingLoaderTaskC;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads rules/orders.xml through the configuration store and the default Castor mapping and runs it: with the
 * default (BeanShell) evaluator, and in a class loader of its own whose config/rule/expressionevaluator names the
 * Java evaluator.
 */
public class RuleRepositoryTest {

	@BeforeClass
	public static void loadMappings() throws Exception {
		// The mappings have to be loaded before any repository is read; the Java evaluator test
		// calls this again inside its own class loader.
		new DomainXMLMappingLoaderTaskC().execute(null);
	}

	@After
	public void resetContext() {
		// Inputs and results of one run would otherwise stay on the shared default engine; the
		// test with both branches also calls this between its two runs.
		RuleEngineProvider.getInstance().getDefaultRuleEngine().reset();
	}

	/** Loads orders.xml, runs all its rules with the inputs and returns the results the rules set. */
	public static String runOrders(int total, boolean express, boolean vip, int years, String country) throws Exception {
		new ClassPathRuleRepository("rules/common.xml"); // not loaded yet: its _init runs as orders.xml loads
		ClassPathRuleRepository repository = new ClassPathRuleRepository("rules/orders.xml");
		RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine(repository);
		// currency and inits are read before run, so they are set while the repositories load;
		// inits shows common's initialisation ran before orders'.
		Object currency = engine.getResult("currency");
		Object inits = engine.getResult("inits");
		Map<String, Object> customer = new HashMap<String, Object>();
		customer.put("vip", vip);
		customer.put("years", years);
		customer.put("blocked", false);
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		// Three lines priced 5, 7 and 9 give the lineCount=3 found in both expected strings.
		for (int price : new int[] {5, 7, 9}) {
			lines.add(new HashMap<String, Object>(Map.of("price", price)));
		}
		engine.addInputParameter("total", total);
		engine.addInputParameter("express", express);
		engine.addInputParameter("customer", customer);
		engine.addInputParameter("country", country);
		engine.addInputParameter("lines", lines);
		// The prices map goes in empty and comes out as {first=5}, written by the rules.
		engine.addInputParameter("prices", new HashMap<String, Object>());
		engine.run();
		StringBuilder sb = new StringBuilder("evaluator=").append(
				repository.getRuleDefinition().getExpressionEvaluator().getClass().getSimpleName());
		sb.append(" currency=").append(currency).append(" inits=").append(inits);
		// The results appear in this fixed order, with null for any the rules left unset.
		for (String name : new String[] {"category", "discount", "loyal", "grade", "review", "shipping", "note", "tax",
				"lineCount", "prices", "doubled", "tmp", "parsed", "afterError", "codes", "fee"}) {
			sb.append(' ').append(name).append('=').append(engine.getResult(name));
		}
		return sb.toString();
	}

	/**
	 * Expected for total 600, express, not VIP, 6 years, UK; the Java run reuses it with
	 * "BeanShell" replaced by "Java".
	 */
	static final String ORDERS_BIG = "evaluator=BeanShellExpressionEvaluator currency=EUR inits=common,orders category=big"
			+ " discount=60 loyal=yes grade=gold review=manual+escalated shipping=express note=from UK tax=120 lineCount=3"
			+ " prices={first=5} doubled=1200 tmp=null parsed=null afterError=ran codes=[a, b] fee=FEE:60/60 GBP/a5050";
	/**
	 * Expected for total 20, not express, not VIP, 2 years, FR: tax and codes stay null and the
	 * fee is "none".
	 */
	static final String ORDERS_SMALL = "evaluator=BeanShellExpressionEvaluator currency=EUR inits=common,orders category=small"
			+ " discount=0 loyal=no grade=bronze review=auto+logged shipping=standard note=from FR tax=null lineCount=3"
			+ " prices={first=5} doubled=40 tmp=null parsed=null afterError=ran codes=null fee=none";

	@Test
	public void loadsAndRunsARepositoryWithBothBranches() throws Exception {
		assertEquals(ORDERS_BIG, runOrders(600, true, false, 6, "UK"));
		resetContext();
		assertEquals(ORDERS_SMALL, runOrders(20, false, false, 2, "FR"));
	}

	/** The message of the error loading the repository gives, or null. */
	public static String loadError(String location) {
		// Any RuntimeException from loading becomes its message; null means the repository loaded.
		try {
			RuleEngineProvider.getInstance().getDefaultRuleEngine(new ClassPathRuleRepository(location));
			return null;
		} catch (RuntimeException e) {
			return e.getMessage();
		}
	}

	@Test
	public void badExpressionsNamesAndReferencesFail() throws Exception {
		// With the BeanShell evaluator broken.xml loads without error; the bad expression fails
		// only when its rule runs.
		assertNull(loadError("rules/broken.xml"));
		RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine();
		try {
			engine.run("badSyntax");
			fail();
		} catch (RuleEngineException e) {
			// The CompilationError may sit anywhere in the cause chain, so the loop walks it until
			// found or exhausted.
			Throwable cause = e;
			while (cause != null && !(cause instanceof CompilationError)) {
				cause = cause.getCause();
			}
			assertTrue(e.toString(), cause instanceof CompilationError);
		}
		try {
			engine.run("nope");
			fail();
		} catch (IllegalArgumentException e) {
			// A rule name the repository lacks raises IllegalArgumentException whose message
			// starts with the name.
			assertTrue(e.getMessage().startsWith("Rule:nope not found"));
		}
		// Through the provider a bad reference gives only a general message; calling load()
		// directly gives the InvalidConfigurationException that names the missing rule set.
		assertEquals("Unable to load rule repository", loadError("rules/bad-reference.xml"));
		try {
			new ClassPathRuleRepository("rules/bad-reference.xml").load();
			fail();
		} catch (InvalidConfigurationException e) {
			assertEquals("Invalid rule sets No Rules found : missing", e.getMessage());
		}
	}

	@Test
	public void runsTheSameRulesWithTheJavaEvaluator() throws Exception {
		List<URL> urls = new ArrayList<URL>();
		// java-evaluator/ is first so its resources win; the class path entries follow, and with
		// the platform loader as parent the application classes are loaded again by this loader
		// instead of being delegated.
		urls.add(getClass().getClassLoader().getResource("java-evaluator/"));
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			urls.add(new File(path).toURI().toURL());
		}
		// The previous context loader is restored in finally, so later tests use the usual
		// configuration again.
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			Thread.currentThread().setContextClassLoader(loader);
			// The class is loaded by the new loader, so its static methods run on that loader's
			// classes and configuration; resetContext is an instance method, hence the new
			// instance.
			Class<?> test = loader.loadClass(getClass().getName());
			test.getMethod("loadMappings").invoke(null);
			Method runOrders = test.getMethod("runOrders", int.class, boolean.class, boolean.class, int.class, String.class);
			assertEquals(ORDERS_BIG.replace("BeanShell", "Java"), runOrders.invoke(null, 600, true, false, 6, "UK"));
			test.getMethod("resetContext").invoke(test.getConstructor().newInstance());
			assertEquals(ORDERS_SMALL.replace("BeanShell", "Java"), runOrders.invoke(null, 20, false, false, 2, "FR"));
			// the Java evaluator compiles every expression when the repository loads
			assertEquals("Error in compiling expression:PropertyBeanUtils.setValue(_dynaMapCtx.get(), \"x\", 1 +)",
					test.getMethod("loadError", String.class).invoke(null, "rules/broken.xml"));
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
		// a wrapper valueOf parses a String variable, as in Java
		JavaExpressionEvaluator evaluator = new JavaExpressionEvaluator();
		evaluator.addVariable("s", "41");
		assertEquals(42, evaluator.evaluate(evaluator.compileExpression(
				ExpressionParser.parseExpression(null, "Integer.valueOf(${s}) + 1", true))));
	}
}
