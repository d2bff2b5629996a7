/*
 * Runs named rules of rules/functions.xml with a fixed set of inputs and compares the named
 * results as one string, such as "big=[5, 3, 4] twoBig=false". The domain mappings are loaded once
 * per class. The default engine is built on a test's first run and reset after each test, so every
 * run starts from the inputs set in run. One test also reloads the repository through its cache,
 * re-initialises the engine and expects unchanged results.
 */
package com.bt.platform.services.rules;

import static org.junit.Assert.assertEquals;

import com.bt.platform.services.rules.utils.RuleRepositoryCache;
import com.bt.platform.services.system.configurationloader.DomainXMLMappingLoaderTaskC;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The script functions of BeanShellScriptUtils as rules of rules/functions.xml call them.
 */
public class ScriptFunctionsTest {

	/**
	 * JUnit makes a new instance for each test, so each test builds this engine on its first call
	 * to run.
	 */
	private RuleEngine engine;

	@BeforeClass
	public static void loadMappings() throws Exception {
		new DomainXMLMappingLoaderTaskC().execute(null);
	}

	@After
	public void resetContext() {
		RuleEngineProvider.getInstance().getDefaultRuleEngine().reset();
	}

	/**
	 * Sets the same inputs before every run, runs the rule, then joins name=value pairs with
	 * single spaces and trims the last one. A result that was never set shows as null.
	 */
	private String run(String rule, String... results) throws Exception {
		if (engine == null) {
			engine = RuleEngineProvider.getInstance().getDefaultRuleEngine(new ClassPathRuleRepository("rules/functions.xml"));
		}
		engine.addInputParameter("nums", Arrays.asList(1, 5, 3, 4));
		engine.addInputParameter("n", 4);
		engine.addInputParameter("seen", "");
		engine.addInputParameter("currency", "EUR");
		// Map.of gives an immutable map; the HashMap copy can be changed by the rules.
		engine.addInputParameter("prices", new HashMap<String, Object>(Map.of("EUR", 9)));
		engine.addInputParameter("country", "UK");
		engine.addInputParameter("orderXml", "<order><id>7</id></order>");
		engine.run(rule);
		StringBuilder sb = new StringBuilder();
		for (String name : results) {
			sb.append(name).append('=').append(engine.getResult(name)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void filtersTestsAndEvaluatesExpressionsAlsoAfterAReload() throws Exception {
		assertEquals("big=[5, 3, 4] twoBig=false twice=8 price=9", run("collections", "big", "twoBig", "twice", "price"));
		// After the cache reload the engine is initialised again with its repository before the
		// second run, and the results must match the first.
		RuleRepositoryCache.getInstance().reload("rules/functions.xml");
		engine.init(engine.getRuleRepository());
		assertEquals("big=[5, 3, 4] twoBig=false twice=8 price=9", run("collections", "big", "twoBig", "twice", "price"));
	}

	@Test
	public void iteratesUntilBreak() throws Exception {
		// seen starts empty and gets a comma and each element in turn. The loop stops before the
		// fourth element, 4, which leaves ",1,5,3".
		assertEquals("seen=,1,5,3", run("loop", "seen"));
	}

	@Test
	public void callsRulesOfThisAndOtherRepositoriesAndBuiltRules() throws Exception {
		assertEquals("defined=true/false greeting=hello UK helped=true proxied=run built=big sized=-1",
				run("calls", "defined", "greeting", "helped", "proxied", "built", "sized"));
	}

	@Test
	public void readsXmlAndProperties() throws Exception {
		assertEquals("orderId=7 valid=true/false ruleName=r max=500", run("xml", "orderId", "valid", "ruleName", "max"));
	}
}
