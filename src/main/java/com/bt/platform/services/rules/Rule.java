/*
 * Contract for a named, namespaced rule whose condition chooses between its action list and its
 * else-action list. execute runs that choice inside a RuleExecutionRuntime and returns the
 * runtime. A rule can also compile its expressions through ExpressionCompiler, and as a Locatable
 * it gives the locator it was configured under.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.config.Locatable;

import java.io.Serializable;
import java.util.List;

public interface Rule extends Serializable,  ExpressionCompiler, Locatable {

	public String getName( );
	
	public String getDescription( );

	public Condition getCondition( );
	
	public void setCondition(Condition condition);

	public List<Action> getActions( );
	
	public void addAction(Action action);
	
	public List<Action> getElseActions();
	
	public void addElseAction(Action action);
	
	public RuleExecutionRuntime execute() throws RuleExecutionException;
	
	public RuleExecutionRuntime execute(RuleExecutionRuntime runtime) throws RuleExecutionException;

	public void setName(String name);
	
	public String getNameSpace( );
	
	public void setNameSpace(String nameSpace);
	
	public boolean isLocalScope();
	  
}
