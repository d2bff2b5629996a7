/*
 * Builds coverage hooks for rule definitions as an Ant task. instrumentRuleClass patches RuleC,
 * SimpleConditionC and AssignmentActionC so that their execute, evaluate and executeAction methods
 * first call RuleExecutionTraceCallback, then writes the patched classes back under the platform
 * services folder. instrument reads every file matched by the nested filesets and unmarshals its
 * rules with Castor. For each top-level rule and each of its direct children, it generates a
 * marker class Rules.Rule_<name>, a copy of the rule file and an HTML redirect for the report. At
 * run time the callback creates the marker class of each executed rule and invokes its condition
 * and action_<i> methods.
 */
package com.bt.platform.services.tools.coverage;

import com.bt.platform.services.rules.Action;
import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.Condition;
import com.bt.platform.services.rules.Rule;
import com.bt.platform.services.rules.RuleDefinition;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleSet;
import com.bt.platform.services.rules.RuleSetC;
import com.bt.platform.services.system.configurationloader.DomainXMLMappingLoaderTaskC;
import com.bt.platform.services.utils.xml.castor.CastorUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Vector;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.Modifier;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class RuleCoverage extends Task
{
   	/**
   	 * Package of the generated marker classes and name of the report subfolder;
   	 * RuleExecutionTraceCallback builds class names from the same constant, so both sides must
   	 * agree.
   	 */
   	static final String DEFUALT_RULE_PACKAGE = "Rules";
	private String buildFolder;
	private String reportSrcRootFolder;
	private Vector fileSets = new Vector();
	/**
	 * Numbers nameless rules as Rule_NoName0, Rule_NoName1 and so on; it is never reset, so the
	 * numbering runs across all files handled by one task instance.
	 */
	private int noNameRuleCount = 0;
	/**
	 * Method setBuilddir.
	 * @param buildFolder
	 */
	public void setBuilddir(String buildFolder)
	{
		this.buildFolder = buildFolder;
	}
	
	/**
	 * Both steps run with this task's class loader as the context loader, which the class pools
	 * below search; the previous loader is restored at the end.
	 */
	public void execute()
    {   
    	//Set the context loader to point to this classes class loader to be able to
    	//pick the instrumented classes during runtime for rule methods...
    	ClassLoader ctxClassLoader = Thread.currentThread().getContextClassLoader();
    	Thread.currentThread().setContextClassLoader(RuleCoverage.class.getClassLoader());
    	
    	// If the Ant property "tmp" or "reports" is undefined, getProperty returns null and the
    	// path starts with "null".
    	String platformServicesRoot = getProject().getProperty("tmp") + "/platformservices";
    	reportSrcRootFolder = getProject().getProperty("reports") + "/java2html";
    	
    	System.out.println("Using platform services location:" + platformServicesRoot);
		instrumentRuleClass(platformServicesRoot);
    	instrument();
    	Thread.currentThread().setContextClassLoader(ctxClassLoader);
    }

	/**
	 * Method addFileset.
	 * @param set
	 */
	public void addFileset(FileSet set)
	{
		fileSets.add(set);
    }

	/**
	 * A file that fails to parse, or whose top-level rule fails, has its stack trace printed and
	 * the loop moves to the next file, so the rest of that file's rules are skipped.
	 */
	private void instrument()
    {
		for(int i = 0; i < fileSets.size(); i++)
		{
			FileSet fileset = (FileSet)fileSets.get(i);
			File baseDir = fileset.getDirectoryScanner(getProject()).getBasedir();
			String[] files= fileset.getDirectoryScanner(getProject()).getIncludedFiles();
			for(int j = 0; j < files.length; j++) {
				String absoluteFileName = baseDir.getAbsolutePath() + "/" + files[j];
				System.out.println("Loading rule: " + absoluteFileName);
				try                                                                                 
		    	{                                                                                   		    		
		    		RuleDefinition ruleDef = (RuleDefinition)CastorUtils.unmarshal("platform/castor/rules/CastorRulesMapping.xml", new FileReader(absoluteFileName));
		    		List<Rule> rules = ruleDef.getRules();
		    		for(int k = 0; k < rules.size(); k++) {
		    			instrument(absoluteFileName, rules.get(k));
		    		}
		    	}                                                                                   
		    	catch (Exception e)                                                                                 
		    	{                                                                                   
		    		e.printStackTrace();                                                      
		    	}		    		    	
			}
		}
    }
    
    /**
     * Collects XML paths recursively into fileNames. A path that is not a directory is added as
     * is, whatever its suffix. The filter is also applied to subdirectories, so only those whose
     * names end in ".xml" are descended into.
     */
    private void populateFiles(String file, final List<String> fileNames) {
    	File f = new File(file);
    	if (f.isDirectory()) {
    		File[] files = f.listFiles(new FilenameFilter(){
				public boolean accept(File dir, String name) {
					return name.endsWith(".xml");
				}        			
    		});
    		
    		for(int i = 0; i < files.length; i++) {
    			f = files[i];
    			if (f.isDirectory()){
    				populateFiles(files[i].getAbsolutePath(), fileNames);
    			}else {
    				fileNames.add(files[i].getAbsolutePath());
    			}
    		}
    	}else {
			fileNames.add(file);
    	}
    }


	protected void validate()
    {   
    }

	
	/**
	 * Only the rule and, for a RuleSet, its direct children get marker classes; grandchildren get
	 * none. A failure on the rule itself propagates to the caller, while a failure on a child is
	 * printed and the next child is tried.
	 */
	private void instrument(String ruleLocation, Rule rule) {
		instrumentRule(ruleLocation, rule);
		if (rule instanceof RuleSet) {
			RuleSet ruleset = (RuleSet)rule;
			List<Rule> rules = ruleset.getRules();
			if (rules != null) {
				for (int i = 0; i < rules.size(); i++) {
					try {
						instrumentRule(ruleLocation, rules.get(i));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Each of the three classes gets a private traceCallback method that passes this to the
	 * matching RuleExecutionTraceCallback method, with a call to it inserted at the start of the
	 * traced method. Paths are appended, so a copy found on the system path or either loader is
	 * read before the one under platformServicesRoot. If any step throws, for instance on a
	 * traceCallback already present, the error is printed and nothing further is written.
	 */
	private void instrumentRuleClass(String platformServicesRoot) {
		try {
			ClassPool classPool = new ClassPool();
			classPool.appendSystemPath();
			classPool.appendClassPath(new LoaderClassPath(Thread.currentThread().getContextClassLoader()));
			classPool.appendClassPath(new LoaderClassPath(RuleCoverage.class.getClassLoader()));
			classPool.appendPathList(platformServicesRoot);

			CtClass ruleClass = classPool.get("com.bt.platform.services.rules.RuleC");
			CtMethod traceCallback =
			new CtMethod(CtClass.voidType, "traceCallback", null, ruleClass);
			traceCallback.setModifiers(Modifier.PRIVATE);
			// The injected body names RuleExecutionTraceCallback, which must be on the runtime
			// classpath; it is only resolved when the patched class is loaded or run.
			traceCallback.setBody("com.bt.platform.services.tools.coverage.RuleExecutionTraceCallback.ruleInvoked(this);");
			ruleClass.addMethod(traceCallback);

			CtMethod ruleExecuteMethod = ruleClass.getDeclaredMethod("execute");
			ruleExecuteMethod.insertBefore("traceCallback();");

			//RuleCondition class instrumentation
			CtClass ruleConditionClass = classPool.get("com.bt.platform.services.rules.SimpleConditionC");
			CtMethod condtraceCallback =
			new CtMethod(CtClass.voidType, "traceCallback", null, ruleConditionClass);
			condtraceCallback.setModifiers(Modifier.PRIVATE);
			condtraceCallback.setBody("com.bt.platform.services.tools.coverage.RuleExecutionTraceCallback.ruleConditionInvoked(this);");
			ruleConditionClass.addMethod(condtraceCallback);

			CtMethod conditionEvaluateMethod = ruleConditionClass.getDeclaredMethod("evaluate");
			conditionEvaluateMethod.insertBefore("traceCallback();");

			//RuleAction class instrumentation
			CtClass ruleActionClass = classPool.get("com.bt.platform.services.rules.AssignmentActionC");
			CtMethod actiontraceCallback =
			new CtMethod(CtClass.voidType, "traceCallback", null, ruleActionClass);
			actiontraceCallback.setModifiers(Modifier.PRIVATE);
			actiontraceCallback.setBody("com.bt.platform.services.tools.coverage.RuleExecutionTraceCallback.ruleActionInvoked(this);");
			ruleActionClass.addMethod(actiontraceCallback);

			CtMethod actionExecuteMethod = ruleActionClass.getDeclaredMethod("executeAction");
			actionExecuteMethod.insertBefore("traceCallback();");

			//Write the modified classes...
			ruleClass.writeFile(platformServicesRoot);
			ruleConditionClass.writeFile(platformServicesRoot);
			ruleActionClass.writeFile(platformServicesRoot);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: a rule named "Discount" with a condition and two actions yields Rule_Discount.xml
	 * and Rule_Discount.html in the report's Rules folder, and class Rules.Rule_Discount with
	 * methods condition, action_0 and action_1 under buildFolder. Rules that share a name
	 * overwrite each other's files. Any error is printed and rethrown as a RuntimeException.
	 */
	private void instrumentRule(String ruleLocation, Rule rule) {
		try {
			ClassPool classPool = new ClassPool();
			classPool.appendSystemPath();
			classPool.appendClassPath(new LoaderClassPath(Thread.currentThread().getContextClassLoader()));
			classPool.appendClassPath(new LoaderClassPath(RuleCoverage.class.getClassLoader()));
			String ruleName = rule.getName();
			if (ruleName == null) {
				ruleName = "Rule_NoName" + noNameRuleCount++;
			}else {			
				ruleName = "Rule_" + ruleName;
			}
			
			String srcFile = ruleLocation;
			String destFolder = new StringBuffer()
													.append(reportSrcRootFolder)
													.append("/")
													.append(DEFUALT_RULE_PACKAGE)
													.toString();
			// copyRuleFile catches its own errors, so class generation continues even when the
			// report folder is missing.
			copyRuleFile(srcFile, destFolder, ruleName);
			
			CtClass ctClass = classPool.makeClass(DEFUALT_RULE_PACKAGE + "." + ruleName);
			// RuleExecutionTraceCallback creates the marker class through this no-argument
			// constructor with newInstance.
			CtConstructor constructor = new CtConstructor(new CtClass[] {}, ctClass);
			constructor.setBody("System.out.println(\"Tracing Rule\");");
			ctClass.addConstructor(constructor);
			
			Condition cond = rule.getCondition();
			if (cond != null) {
				CtMethod conditionMethod =  new CtMethod(CtClass.voidType, "condition", null, ctClass);
				conditionMethod.setBody("System.out.println(\"Tracing Condition\");");
				ctClass.addMethod(conditionMethod);
			}
			
			List<Action> actions = rule.getActions();
			if (actions != null) {
				// Methods are numbered by position in getActions only, and else actions get none;
				// RuleExecutionTraceCallback finds an action's method by that same index.
				for (int i = 0; i < actions.size(); i++) {
					Action action = actions.get(i);
					CtMethod actionMethod =
						new CtMethod(CtClass.voidType, "action_" + i, null, ctClass);
					actionMethod.setBody("System.out.println(\"Tracing Action\");");
					ctClass.addMethod(actionMethod);		
				}				
			}
            
			ctClass.writeFile(buildFolder);
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to instrument rule" + rule);
		}
	}
	
    /**
     * The HTML page's script redirects to the XML copy by relative name, so both files must stay
     * in the same folder, and destFolder must already exist. Failures are printed and swallowed.
     */
    public void copyRuleFile(String absRuleFileName, String destFolder, String ruleName)
    {
		BufferedWriter bw = null;
		BufferedReader br = null;
    	try
    	{   
    		//1. Copy the contents of the file into the report directory
    		String ruleXmlFileName = ruleName + ".xml";    		
    		bw = new BufferedWriter(new FileWriter(destFolder + "/" + ruleXmlFileName));
    		br = new BufferedReader(new FileReader(absRuleFileName));
    		String line = null;
    		while((line = br.readLine()) != null) {
    			bw.write(line);
    		}
    		bw.flush();
    		// The XML writer is closed here because bw is reused for the HTML page, and only the
    		// last writer assigned reaches the finally block.
    		bw.close();
    		
    		//2. Create a html file that redirects to the copied rule file
    		StringBuffer sw = new StringBuffer();
    		sw.append("<html><head></head><body><script>");
    		sw.append("location.href='")
    		  .append(ruleXmlFileName)
    		  .append("';");
    		sw.append("</script></body></html>");
    		
    		String ruleHtmlFileName = ruleName + ".html";
    		FileWriter fw = new FileWriter(destFolder + "/" + ruleHtmlFileName);
    		bw = new BufferedWriter(fw);
    		bw.write(sw.toString());
    		bw.flush();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		//Ignore, since it does not affect anything
    		System.out.println("Unable to copy rule files : Rule Coverage links will not work");
    	}finally {
    		try {	    		
	    		if (bw != null) {
	    			bw.close();
	    		}
	    		if (br != null) {
	    			br.close();
	    		}
    		}catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Loads the domain XML mappings, reads a test rule definition from the class path, and runs
     * its top-level rules once, wrapped in a single RuleSetC, through the default rule engine.
     */
    public static void main(String[] args) {
    	try {
    		new DomainXMLMappingLoaderTaskC().execute(null);
    		
    		String ruleLocation = "unittest/process/test-rule-def.xml";
    		ClassPathRuleRepository ruleRepo = new ClassPathRuleRepository(ruleLocation);
    		ruleRepo.load();
    		RuleDefinition ruleDef = ruleRepo.getRuleDefinition();
    		
    		RuleCoverage coverage = new RuleCoverage();
        	coverage.setBuilddir("C:/workspace/getafix/platform_main/platform/src/services/build");
        	
        	List<Rule> rules = ruleDef.getRules();
        	RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine();
    		engine.init();
        	Rule ruleSet = new RuleSetC(rules);        	
            engine.run(ruleSet);
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
