package com.bt.platform.services.process.config;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.process.ProcessNode;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Common interface implemented by all nodes, e.g. state, system, decision, wait, etc.
 *
 */

public interface NodeDefinition extends Serializable {

	/**
	 * Return unique name of this node.
	 * 
	 * @return Node name.
	 */

	String getName();

	/**
	 * Return description of this node.
	 * 
	 * @return Node description.
	 */

	String getDescription();

	/**
	 * Returns type of the node. Common node type includes state, wait, fork,
	 * join, system, etc.
	 * 
	 * @return Node type.
	 */

	String getType();

	/**
	 * Returns collection of all transitions out of this node.
	 * 
	 * @return Collection of outgoing transitions from this node.
	 */

	Collection<TransitionDefinition> getTransitionDefinitions();

	/**
	 * Returns parent process definition of this node.
	 * 
	 * @return Process definition.
	 */

	ProcessDefinition getProcessDefinition();

	/**
	 * Creates concrete process node objects based on the node type.
	 * 
	 * @param procInst
	 *            The process instance.
	 * @return Process node object.
	 */

	ProcessNode createNode(com.bt.platform.services.process.Process procInst);

	/**
	 * Returns list of actions to take when this node is entered.
	 * 
	 * @return Action definitions.
	 */

	List<TransitionActionDefinition> getNodeEnterTransitionActions();

	/**
	 * Returns list of actions to take when this node is exited.
	 * 
	 * @return Action definitions.
	 */

	List<TransitionActionDefinition> getNodeExitTransitionActions();

	/**
	 * Adds node enter transition action to this node.
	 * 
	 * @param transitionActionDef
	 *            Action definition.
	 */

	void addNodeEnterTransitionAction(TransitionActionDefinition transitionActionDef);

	/**
	 * Adds node exit transition action to this node.
	 * 
	 * @param transitionActionDef
	 *            Action definition.
	 */

	void addNodeExitTransitionAction(TransitionActionDefinition transitionActionDef);

	/**
	 * Returns swimlane definition of this node.
	 * 
	 * @return Swimlane definition.
	 */

	SwimlaneDefinition getSwimlaneDefinition();

	/**
	 * Extends the specified node.
	 * 
	 * @param nodeDef
	 *            Node definition to extend.
	 */

	void extend(NodeDefinition nodeDef);

	/**
	 * Validates this node definition for correctness.
	 * 
	 * @exception InvalidConfigurationException
	 *                if configuration is not valid.
	 */

	void validate() throws InvalidConfigurationException;

}
