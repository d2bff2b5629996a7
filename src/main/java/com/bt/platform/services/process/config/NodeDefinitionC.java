package com.bt.platform.services.process.config;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract class implementing common functionality to all nodes.
 * 
 * 
 */

public abstract class NodeDefinitionC implements NodeDefinition {

	private String nodeName;

	private String description;

	/**
	 * Protected so that subclasses can assign their own node type directly.
	 */
	protected String type;

	private ProcessDefinition processDefinition;

	private List<TransitionActionDefinition> nodeEnterTransitionActions;

	private List<TransitionActionDefinition> nodeExitTransitionActions;

	/**
	 * Every node starts in the default swimlane until another swimlane is assigned.
	 */
	private SwimlaneDefinition swimlaneDefinition = SwimlaneDefinition.DEFAULT_SWIMLANE;

	private Map<String, String> attributes;

	protected static Logger logger = Logger.getLogger(NodeDefinitionC.class);

	/**
	 * @see com.bt.platform.services.process.config.NodeDefinition#getName()
	 */

	public String getName() {
		return nodeName;
	}

	/**
	 * @see com.bt.platform.services.process.config.NodeDefinition#getType()
	 */

	public String getType() {
		return type;
	}

	/**
	 * Sets the name of this node.
	 * 
	 * @param name
	 *            Node name.
	 */

	public void setName(String name) {
		nodeName = name;
	}

	/**
	 * @see com.bt.platform.services.process.config.NodeDefinition#getDescription()
	 */

	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description of this node.
	 * 
	 * @param description
	 *            Node description.
	 */

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @see com.bt.platform.services.process.config.NodeDefinition#getProcessDefinition()
	 */

	public ProcessDefinition getProcessDefinition() {
		return processDefinition;
	}

	/**
	 * Assigns process definition to this node.
	 * 
	 * @param processDef
	 *            Parent process definition.
	 */

	public void setProcessDefinition(ProcessDefinition processDef) {
		this.processDefinition = processDef;
	}

	/**
	 * @see com.bt.platform.services.process.config.NodeDefinition#getNodeEnterTransitionActions()
	 */

	public List<TransitionActionDefinition> getNodeEnterTransitionActions() {
		return this.nodeEnterTransitionActions;
	}

	/**
	 * @see com.bt.platform.services.process.config.NodeDefinition#
	 *      getNodeExitTransitionActions()
	 */

	public List<TransitionActionDefinition> getNodeExitTransitionActions() {
		return this.nodeExitTransitionActions;
	}

	/**
	 * Assigns list of actions to take when this node is entered.
	 * 
	 * @param nodeEnterTransitionActions
	 *            Action definitions.
	 */

	public void setNodeEnterTransitionActions(List<TransitionActionDefinition> nodeEnterTransitionActions) {
		this.nodeEnterTransitionActions = nodeEnterTransitionActions;
	}

	/**
	 * Assigns list of actions to take when this node is exited.
	 * 
	 * @param nodeExitTransitionActions
	 *            Action definitions.
	 */

	public void setNodeExitTransitionActions(List<TransitionActionDefinition> nodeExitTransitionActions) {
		this.nodeExitTransitionActions = nodeExitTransitionActions;
	}

	/**
	 * @see com.bt.platform.services.process.config.NodeDefinition#
	 *      addNodeEnterTransitionAction(TransitionActionDefinition)
	 */

	public void addNodeEnterTransitionAction(TransitionActionDefinition transitionActionDef) {
		// The list is created lazily on the first add, so the getter returns null until an action
		// is added or a list is set.
		if (this.nodeEnterTransitionActions == null) {
			this.nodeEnterTransitionActions = new ArrayList();
		}

		// Actions are kept in insertion order, and duplicates are not rejected.
		this.nodeEnterTransitionActions.add(transitionActionDef);
	}

	/**
	 * @see com.bt.platform.services.process.config.NodeDefinition#addNodeExitTransitionAction(com.bt.platform.services.process.config.TransitionActionDefinition)
	 */

	public void addNodeExitTransitionAction(TransitionActionDefinition transitionActionDef) {
		// Created lazily on the first add, the same way as the enter actions.
		if (this.nodeExitTransitionActions == null) {
			this.nodeExitTransitionActions = new ArrayList();
		}

		this.nodeExitTransitionActions.add(transitionActionDef);
	}

	/**
	 * Sets the type of this node, i.e. state, join, system, wait, etc.
	 * 
	 * @param type
	 *            The node type.
	 */

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * String representation of the object.
	 * 
	 * @return String representation of the object.
	 */

	public String toString() {
		// Example: a node of type "state" named "Review" prints as "state: Review".
		return type + ": " + nodeName;
	}

	/**
	 * Returns swimlane definition of this node.
	 * 
	 * @return Swimlane definition.
	 */

	public SwimlaneDefinition getSwimlaneDefinition() {
		return this.swimlaneDefinition;
	}

	public void setSwimlaneDefinition(SwimlaneDefinition swimlaneDef) {
		this.swimlaneDefinition = swimlaneDef;
	}

	/**
	 * Assigns dynamic attributes to this node.
	 * 
	 * @param attrs
	 *            Attributes.
	 */

	public void setAttributes(Map<String, String> attrs) {
		this.attributes = attrs;
	}

	/**
	 * Adds a dynamic attribute to this node.
	 * 
	 * @param name
	 *            Attribute name.
	 * @param value
	 *            Attribute value.
	 */

	public void addAttribute(String name, String value) {
		if (this.attributes == null) {
			// Created lazily with a small initial capacity, since nodes usually carry few
			// attributes. A later put with the same name replaces the earlier value.
			this.attributes = new HashMap(4);
		}
		this.attributes.put(name, value);
	}

	/**
	 * Returns dynamic attributes of this node.
	 * 
	 * @return Node attributes.
	 */

	public Map<String, String> getAttributes() {
		return this.attributes;
	}

	/**
	 * Returns value of the specified attribute of this node, or null, if no
	 * such attribute exists.
	 * 
	 * @param attrName
	 *            Attribute name.
	 * @return Value of the attribute, or null.
	 */

	public String getAttributeValue(String attrName) {
		// Returns null both when no attributes have been set and when the name is absent.
		String attrValue = null;

		if (this.attributes != null) {
			attrValue = this.attributes.get(attrName);
		}
		return attrValue;
	}

	/**
	 * Returns names of dynamic attributes of this node object.
	 * 
	 * @return Set of attribute names.
	 */

	public Set<String> getAttributeNames() {
		// Returns an empty set when no attributes have been set or added, because the map is created lazily.
		// Otherwise the returned key set is a live view of the map.
		if (this.attributes == null) {
			return Collections.emptySet();
		}
		return this.attributes.keySet();
	}

	/**
	 * Validates this node object.
	 * 
	 * @exception InvalidConfigurationException
	 *                if validation fails.
	 */

	public void validate() throws InvalidConfigurationException {
	}

	/**
	 * Creates a copy of this object.
	 * 
	 * @return Copy of this object.
	 * @exception CloneNotSupportedException
	 */

	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the action lists, the attribute map and the swimlane are shared with the
		// original.
		return super.clone();
	}

	/**
	 * Extend node definition.
	 * 
	 * @param nodeDef
	 *            Node definition to extend.
	 */

	public final void extend(NodeDefinition nodeDef) {
		// Replaces this node's enter actions with the other node's list instead of merging them.
		// The list is shared, not copied. A null list on the other node leaves this node's actions
		// unchanged.
		if (nodeDef.getNodeEnterTransitionActions() != null) {
			this.nodeEnterTransitionActions = nodeDef.getNodeEnterTransitionActions();
		}

		// Same replace-if-present rule as the enter actions.
		if (nodeDef.getNodeExitTransitionActions() != null) {
			this.nodeExitTransitionActions = nodeDef.getNodeExitTransitionActions();
		}
		extendNode(nodeDef);
	}

	/**
	 * Extend node definition of the derived classes. Default implementation is
	 * a noop.
	 * 
	 * @param nodeDef
	 *            Node definition to extend.
	 */

	protected void extendNode(NodeDefinition nodeDef) {
	}

}
