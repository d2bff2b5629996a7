/*
 * Builder that a design rule uses to assemble a process tree. Each vertex is created through the
 * graph's schema, linked to the one design vertex made in the constructor and set to NOT_STARTED.
 * Group vertices also start with an executed count of 0 and the event "InitEvent". Nothing is
 * saved here; ProcessDesignVisitor.createProcessDesign saves the design after the rule returns.
 * toString renders the tree with the nested log visitor.
 */
package com.bt.platform.services.persistence.graph.process;

import com.bt.platform.domain.model.graph.Element;
import com.bt.platform.domain.model.graph.Visitor;
import com.bt.platform.services.persistence.graph.Graph;

import java.util.List;

public class ProcessDesigner {
	
	private Graph g;
	private ProcessDesignVertex design;
	
	ProcessDesigner(Graph g, String designName){
		this.g = g;
		// Created up front so every vertex made later can link to this design.
		design = g.getSchema().createElement(ProcessDesignVertex.class);
		design.setName(designName);
	}
	
	public ProcessDesignVertex getDesign(){
		return design;
	}
	
	public void setRootVertex(ProcessVertex root){
		design.setRoot(root);
	}
	
	public ProcessVertex process(String processName, String eventName){
		ProcessVertex pv = g.getSchema().createElement(ProcessVertex.class);		
		pv.setName(processName);
		pv.setEventName(eventName);
		pv.setDesign(design);
		pv.setStatus(ProcessVertex.Status.NOT_STARTED);
		return pv;
	}
	
	/**
	 * Children may be null, which is what the one-argument overload passes. Children can then be
	 * added through the group's add method.
	 */
	public SequenceProcessGroupVertex sequenceGroup(String name, ProcessVertex[] children){
		SequenceProcessGroupVertex seqPv = g.getSchema().createElement(SequenceProcessGroupVertex.class);	
		seqPv.setName(name);
		seqPv.setExecutedChildCount(0);
		seqPv.setEventName("InitEvent");
		seqPv.setDesign(design);
		seqPv.setStatus(ProcessVertex.Status.NOT_STARTED);
		addChildren(seqPv, children);
		return seqPv;
	}
	
	public SequenceProcessGroupVertex sequenceGroup(String name){
		return sequenceGroup(name, null);
	}
	
	public ForkJoinProcessGroupVertex forkJoinGroup(String name, ProcessVertex[] children){
		ForkJoinProcessGroupVertex fjPv = g.getSchema().createElement(ForkJoinProcessGroupVertex.class);	
		fjPv.setName(name);
		fjPv.setExecutedChildCount(0);
		fjPv.setEventName("InitEvent");
		fjPv.setDesign(design);	
		fjPv.setStatus(ProcessVertex.Status.NOT_STARTED);
		addChildren(fjPv, children);
		return fjPv;
	}
	
	public ForkJoinProcessGroupVertex forkJoinGroup(String name){
		return forkJoinGroup(name, null);
	}
	
	/**
	 * Appends to the group's live children relation in array order. This is the order in which
	 * getNextChild hands children out.
	 */
	private void addChildren(ProcessGroupVertex parent, ProcessVertex[] children){
		if(children != null){
			List<ProcessVertex> childList=  parent.getChildren();
			for(int i = 0; i < children.length; i++){
				childList.add(children[i]);
			}
		}
	}
	
	/**
	 * The design as the log visitor renders it.
	 */
	public String toString(){
		ProcessGraphLogVisitor visitor = new ProcessGraphLogVisitor();
		design.accept(visitor);
		return visitor.sb.toString();
	}
	
	/**
	 * Renders a design depth-first into sb. A design "d" whose root is group "s" holding processes
	 * "a" and "b" renders as "d-> s{a b }": each child is followed by a space, then the brace
	 * closes.
	 */
	final static class ProcessGraphLogVisitor implements Visitor{

		StringBuilder sb = new StringBuilder();
		
		@Override
		public void visit(Element element) {
			// Groups are tested before plain processes because ProcessGroupVertex extends
			// ProcessVertex. An element of any other type appends nothing.
			if(element instanceof ProcessDesignVertex){
				sb.append(((ProcessDesignVertex)element).getName()).append("-> ");
				((ProcessDesignVertex)element).getRoot().accept(this);	
			}else if(element instanceof ProcessGroupVertex){
				sb.append(((ProcessGroupVertex)element).getName()).append("{");
				List<ProcessVertex> children = ((ProcessGroupVertex)element).getChildren();
				for(ProcessVertex child : children){
					child.accept(this);
					sb.append(" ");
				}
				sb.append("}");
			}else if(element instanceof ProcessVertex){
				sb.append(((ProcessVertex)element).getName());
			}
		}		
	}
}
