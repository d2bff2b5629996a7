/*
 * Drives a process design held in a graph. createProcessDesign runs the template's "design"
 * BeanShell rule with a ProcessDesigner in the rule context, saves the design and returns its
 * root. visit marks a vertex RUNNING, saves it and starts its process asynchronously through
 * ProcessExecutionEngine, passing the vertex as the request. visitEnd later settles the vertex
 * status, runs the optional end rule and saves it. Group progress lives in the parent's
 * executedChildCount, which updateParent increments and getNextChild and isChildProcessesComplete
 * read.
 */
package com.bt.platform.services.persistence.graph.process;

import com.bt.platform.domain.model.graph.Element;
import com.bt.platform.domain.model.graph.Visitor;
import com.bt.platform.services.persistence.graph.Graph;
import com.bt.platform.services.persistence.graph.SchemaManager;
import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessId;
import com.bt.platform.services.process.event.ChildProcessStartEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.utils.BeanShellScriptUtils;

import java.util.List;

public class ProcessDesignVisitor implements Visitor{

	private String designTemplate;
	private String designRuleRepository;
	private Graph g;
	
	ProcessDesignVisitor(String designTemplate){
		this.designTemplate = designTemplate;
		this.designRuleRepository = getRuleRepository(designTemplate);
		// The graph is always looked up under the fixed name "TestSchema1". getGraph throws if
		// that graph has not been added, so construction fails before addGraph has run.
		this.g = SchemaManager.getInstance().getGraph("TestSchema1");
	}
	
	/**
	 * One visitor is cached per rule execution context under "_visitor". A later call in the same
	 * context returns it even when designTemplate differs.
	 */
	public static ProcessDesignVisitor getInstance(String designTemplate){
		ProcessDesignVisitor visitor = (ProcessDesignVisitor)RuleExecutionContext.getAttribute("_visitor");
		if(visitor == null){
			visitor = new ProcessDesignVisitor(designTemplate);
			RuleExecutionContext.addAttribute("_visitor", visitor);
		}
		return visitor;
	}
	
	@Override
	public final void visit(Element element) {
		if(element instanceof SequenceProcessGroupVertex){
			visit((SequenceProcessGroupVertex)element);
		}else if(element instanceof ForkJoinProcessGroupVertex){
			visit((ForkJoinProcessGroupVertex)element);
		}else if(element instanceof ProcessVertex){
			visit((ProcessVertex)element);
		}else{
			throw new RuntimeException("Invalid process node:"+element);
		}
	}
	
	/**
	 * RUNNING becomes COMPLETE, and other statuses are kept. Then any FAILED child overrides the
	 * result: a RUNNING group with children [COMPLETE, FAILED] ends FAILED. The end rule sees the
	 * settled status, and the save comes after it, so changes the rule makes to the vertex are
	 * saved too.
	 */
	public final void visitEnd(ProcessVertex processVertex) {
		if(processVertex.getStatus() == ProcessVertex.Status.RUNNING){
			processVertex.setStatus(ProcessVertex.Status.COMPLETE);
		}
		if(processVertex instanceof ProcessGroupVertex){
			List<ProcessVertex> children = ((ProcessGroupVertex)processVertex).getChildren();
			for(int i = 0;i < children.size(); i++){
				if(children.get(i).getStatus() == ProcessVertex.Status.FAILED){
					processVertex.setStatus(ProcessVertex.Status.FAILED);
					break;
				}
			}
		}
		processVisitEnd(processVertex);
		g.save(processVertex);
	}
	
	/**
	 * Counts one more executed child on the parent and saves it. A vertex without a parent, such
	 * as the design root, changes nothing.
	 */
	public void updateParent(ProcessVertex childVertex){
		ProcessGroupVertex parent = childVertex.getParent();
		if(parent != null){
			int currChildCount = parent.getExecutedChildCount();
			currChildCount++;
			parent.setExecutedChildCount(currChildCount);
			g.save(parent);
		}
	}
	
	private void visit(ProcessVertex processVertex){
		String processName = processVertex.getName();
		String eventName = processVertex.getEventName();
		String processInstanceId = processVertex.getElementId();
		Object source = "";
	
		ChildProcessStartEvent childStartEvent = 
				new ChildProcessStartEvent(eventName, processInstanceId, processName, source);
		startProcess(childStartEvent, processVertex);
	}
	
	private void visit(SequenceProcessGroupVertex processVertex){
		// Group vertices start under a fixed process name chosen by group type rather than the
		// vertex's own name.
		String processName = "SequenceProcessGroup";
		String eventName = processVertex.getEventName();
		String processInstanceId = processVertex.getElementId();
		Object source = "";
	
		ChildProcessStartEvent childStartEvent = 
				new ChildProcessStartEvent(eventName, processInstanceId, processName, source);
		startProcess(childStartEvent, processVertex);
	}
	
	private void visit(ForkJoinProcessGroupVertex processVertex){
		String processName = "ForkJoinProcessGroup";
		String eventName = processVertex.getEventName();
		String processInstanceId = processVertex.getElementId();
		Object source = "";
	
		ChildProcessStartEvent childStartEvent = 
				new ChildProcessStartEvent(eventName, processInstanceId, processName, source);
		startProcess(childStartEvent, processVertex);
	}
	
	private void startProcess(ChildProcessStartEvent event, ProcessVertex processVertex){
		try{
			// The RUNNING status is saved before the event is dispatched. If dispatch fails, the
			// vertex stays saved as RUNNING.
			processVertex.setStatus(ProcessVertex.Status.RUNNING);
			g.save(processVertex);
			event.setRequest(processVertex);
			// Parent name and instance id come from the engine's current context, so this must run
			// inside an executing process.
			event.setParentProcessName(getProcessExecutionContext().getCurrentProcessName());
			event.setParentProcessInstanceId(getProcessExecutionContext().getCurrentProcessInstanceId());
			event.setAsync(true);
			event.setAsyncDispatch(true);
			ProcessExecutionEngine.getInstance().run(event);
		}catch(Exception e){
			throw new RuntimeException("Unable to execute process on event:"+event,e);
		}
	}
	
	private void processVisitEnd(ProcessVertex processVertex){
		String ruleName = "handleProcessEnd";
		// The end rule is optional. When it exists, it receives the vertex through the
		// "_processVertex" attribute.
		if(BeanShellScriptUtils.isRuleDefined(designRuleRepository, ruleName)){
			RuleExecutionContext.addAttribute("_processVertex", processVertex);
			executeRule(ruleName);
		}
	}
	
	public ProcessVertex getNextChild(ProcessGroupVertex parentVertex){
		// The executed count doubles as the index of the next child. With 3 children, a count of 1
		// returns the second child and a count of 3 returns null.
		int currCount = parentVertex.getExecutedChildCount();
		List<ProcessVertex> children = parentVertex.getChildren();
		int childCount =  children.size();
		if(currCount < childCount){
			return children.get(currCount);
		}
		return null;
	}
	
	public boolean isChildProcessesComplete(ProcessGroupVertex parentVertex){
		int currCount = parentVertex.getExecutedChildCount();
		List<ProcessVertex> children = parentVertex.getChildren();
		int childCount =  children.size();
		// Only an exact match counts as complete. With 3 children, a count of 4 gives false.
		return (currCount == childCount);
	}
	
	public List<ProcessVertex> getChildProcesses(ProcessGroupVertex parent){
		return parent.getChildren();
	}
	
	public ProcessVertex getProcessVertex(String recordId){
		return (ProcessVertex)g.getElement(recordId);
	}
	
	public ProcessVertex getProcessVertex(ProcessId processId){
		return (ProcessVertex)g.getElement(processId.getProcessInstanceId());
	}
	
	public ProcessVertex createProcessDesign(){		
		String ruleName = "design";
		ProcessDesigner designer = new ProcessDesigner(g, designTemplate);
		// The designer must be in the context before the rule runs, because the rule builds the
		// design through it.
		RuleExecutionContext.addAttribute("_designer", designer);
		executeRule(ruleName);
		ProcessDesignVertex design = designer.getDesign();
		ProcessVertex processRoot =design.getRoot();
		// The design rule must have called setRootVertex, or this fails before anything is saved.
		if(processRoot == null){
			throw new RuntimeException("Unable to get the root node of the process design");
		}
		g.save(design);
		// Prints the rendered design tree, as produced by ProcessDesigner.toString.
		System.out.println(designer);
		return processRoot;
	}
	
	private void executeRule(String ruleName){
		try{
			BeanShellScriptUtils.call(designRuleRepository, ruleName);
		}catch(Exception e){
			throw new RuntimeException("Unable to execute rule:"+ruleName, e);
		}
	}
	
	private String getRuleRepository(String designTemplate){
		// For example, template "orderFlow" gives "config/rules/processdesigns/orderFlow".
		return "config/rules/processdesigns/"+designTemplate;
	}
	
	protected final ProcessExecutionContext getProcessExecutionContext(){
		return ProcessExecutionEngine.currentContext();
	}
}
