/*
 * Runs its actions in order when the condition is absent or true, and its else-actions otherwise.
 * execute pushes a RuleExecutionRuntime onto the RuleExecutionContext stack and repeats
 * executeRule while the runtime reports isLoop. The finally block pops that runtime on every exit
 * path. executeRule reads the runtime back from the context, so it only works inside execute.
 * equals and hashCode are based on the name and the namespace.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.config.ConfigurationLocator;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class RuleC implements Rule {
	
	private static final long serialVersionUID = 1L;

	private static final int DEFAULT_ACTION_SIZE = 8;

	// rule name
	private String name;

    // rule description
    private String description;

    // list of actions, which will be executed sequentially
    private List<Action> actions = new ArrayList<Action>( DEFAULT_ACTION_SIZE );

    // list of else actions, which will be executed sequentially
    private List<Action> elseActions;

    // The rule condition/predicate which determines if actions are to be
    // executed.
    private Condition condition;

    // If set to true, any exceptions thrown while executing actions will be
    // ignored and the remaining actions will continue to be executed.
    private boolean continueOnError = false;
    
    /**
     * Taken from ConfigurationLocator.currentLocator() when the rule is constructed, so it
     * reflects whichever locator is current at that moment.
     */
    private ConfigurationLocator locator;

	/**
	 * Turned on by RuleDefinition.validate when the whole definition is local in scope.
	 */
	private boolean isLocalScope;

	private String nameSpace;

    protected static final Logger logger = Logger.getLogger(RuleC.class);

    public RuleC() {
    	this(null);
	}
    
	public RuleC(String name) {
		this.name = name;
		locator = ConfigurationLocator.currentLocator();
	}

	public String getName() {
		return this.name;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Keeps the caller's list itself, so changes the caller makes later show up when the rule
	 * executes.
	 */
	public void setActions( List<Action> actions ) {
		this.actions = actions;
	}
	
	public void setCondition( Condition condition ) {
		this.condition = condition;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setDescription( String description ) {
		this.description = description;
	}

	public Condition getCondition() {
		return this.condition;
	}
	
	public List<Action> getActions() {
		return this.actions;
	}
	
	public void addAction(Action action) {
		this.actions.add(action);
	}
	
	public List<Action> getElseActions() {
		return this.elseActions;
	}

	public void setElseActions( List<Action> actions ) {
		this.elseActions = actions;
	}

	public void addElseAction(Action action) {
		if(this.elseActions == null) {
			this.elseActions = new ArrayList<Action>( DEFAULT_ACTION_SIZE );	
		}
		this.elseActions.add(action);
	}

	public boolean isLocalScope() {
		return isLocalScope;
	}

	public void setLocalScope(boolean isLocalScope) {
		this.isLocalScope = isLocalScope;
	}

	public boolean isContinueOnError() {
		return continueOnError;
	}

	public void setContinueOnError( boolean continueOnError ) {
		this.continueOnError = continueOnError;
	}

    public RuleExecutionRuntime execute() throws RuleExecutionException {

       // A null runtime makes the overload below create a new one bound to this rule.
       return execute( null );
    }

    public RuleExecutionRuntime execute(RuleExecutionRuntime runtime) throws RuleExecutionException {

       boolean loop = false;
        // A supplied runtime is reused with this rule as its current rule, so one runtime can
        // carry state across several rules.
        if ( runtime != null ) {
            runtime.setCurrentRule( this );
        } else {
            runtime = new RuleExecutionRuntime( this );
        }

        // Pushed so executeRule can find it through currentRuleRuntime; popped in finally even
        // when an exception is thrown.
        RuleExecutionContext.push(runtime);

        try {
            // The body runs at least once, and the loop ends only when isLoop returns false after
            // a pass.
            do {
                executeRule( );
                loop = runtime.isLoop( );
            } while ( loop );
        } catch (RuleExecutionException e) {
        	logger.error( "RuleExecutionException in executing rule" );
			throw e;
		} catch (Exception e) {
			logger.error( "Exception in executing rule" );
			if(e instanceof RuntimeException) {
				throw new RuleExecutionException( e );
			}
		} finally {
            RuleExecutionContext.pop();
        }

       return runtime;
    }

    protected void executeRule( ) throws RuleExecutionException {

        RuleExecutionRuntime currentRuntime = RuleExecutionContext
                .currentRuleRuntime( );

        // A null condition counts as true. The result is recorded on the runtime before any action
        // runs, so the actions can read it.
        if ( condition == null || condition.evaluate( ) ) {
            currentRuntime.setRuleConditionResult( true );
            executeActions( currentRuntime, this.actions );
        }
        else {
            currentRuntime.setRuleConditionResult( false );
            executeActions( currentRuntime, this.elseActions );
        }
    }

	/**
	 * Runs the actions by index and marks each one as the runtime's current action first. A null
	 * list does nothing. If the second of three actions throws, only two run and a
	 * RuleExecutionException is raised, unless continueOnError is true, in which case the failure
	 * is dropped and all three run.
	 */
	private void executeActions( RuleExecutionRuntime currentRuntime, List<Action> actions ) throws RuleExecutionException {
		
		if(actions != null) {
			for ( int i = 0; i < actions.size(); i++ ) {
				Action action = null;
				try {
					action = actions.get( i );
					currentRuntime.setCurrentAction( action );
					action.executeAction( );
				} catch ( Exception e ) {
					if ( !continueOnError ) {
						String message = "Exception in evaluating rule action: "
								+ action.toString( );
						logger.error( message );
						throw new RuleExecutionException( e );
					}
				}
			}
		}
	}

	public String getNameSpace() {
		return this.nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public boolean equals(Object object) {
		// The other side is read through the Rule getters, so any Rule implementation can match,
		// not only RuleC.
		if(object instanceof Rule) {
			Rule rule = (Rule) object;
			// Two rules with both name and namespace null are equal. A rule with a name but a null
			// namespace equals a rule with the same name and a null namespace.
			if(this.name == null && rule.getName() == null && this.nameSpace == null && rule.getNameSpace() == null) {
				return true;
			} else if(this.name != null && this.name.equals(rule.getName())) {
					if(this.nameSpace == null ? rule.getNameSpace() == null : this.nameSpace.equals(rule.getNameSpace())) {
							return true;
					}
			}
		}
		return false;
	}

	/**
	 * Adds the hash codes of name and namespace and counts a null as 0, so a rule with both unset
	 * hashes to 0.
	 */
	public int hashCode() {
		int hashCode = 0;
		if(this.name != null) {
			hashCode += this.name.hashCode();
		}
		if(this.nameSpace != null) {
			hashCode += this.nameSpace.hashCode();
		}
		return hashCode;
	}
	
	public String toString() {
		return "Rule: "+this.name;
	}

	public ConfigurationLocator getCurrentLocator() {
		return locator;
	}

	/**
	 * Compiles the condition, then the actions, then the else-actions if there are any, all with
	 * the same evaluator.
	 */
	public void compileExpression( ExpressionEvaluator evaluator ) {
		if(this.condition != null) {
			this.condition.compileExpression( evaluator );
		}
		compileAction(this.actions, evaluator);
		if(this.elseActions != null) {
			compileAction(this.elseActions, evaluator);			
		}
	}

	private void compileAction(List<Action> actions, ExpressionEvaluator evaluator) {
		for ( int i = 0; i < actions.size(); i++ ) {
			actions.get( i ).compileExpression( evaluator );
		}
	}

}
