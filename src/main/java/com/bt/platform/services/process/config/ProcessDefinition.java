package com.bt.platform.services.process.config;

import com.bt.platform.services.config.ConfigurationDefinition;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstraction to capture definition of a business process. Use of this class
 * varies across design time and runtime processing.
 * <li>For design time, clients use methods available from this interface to
 * create the process definition. First, create nodes and add them to a process.
 * Then, create transitions that capture the flow and add those transitions to
 * the relevant nodes.
 * <li>For runtime processing, clients use various information captured in this
 * definition to execute the process. Workflow engine constructs concrete Node
 * classes based on the NodeDefinitions contained in this definition and uses
 * those concrete process nodes to carry out the processing.
 * 
 * 
 */

public interface ProcessDefinition extends ConfigurationDefinition {

    /**
     * Returns the name of this process.
     * 
     * @return Process definition name.
     */

    String getProcessName();

    /**
     * Returns description of this process.
     * 
     * @return Process definition description.
     */

    String getDescription();

    /**
     * Returns true if this is a synchronous process that should be executed
     * immediately, false, otherwise.
     * 
     * @return True if this is a synchronous process, false otherwise.
     */

    boolean isSynchronous();

    /**
     * True if the engine should automatically start this process when the class
     * is loaded.
     * 
     * @return Returns true if the process should be started during the process
     *         engine start, false otherwise.
     */

    boolean isAutoStart();

    /**
     * Returns process instance ID used when this process is auto-started.
     * 
     * @return Returns process instance ID name to be used.
     */

    String getAutoStartProcessInstanceId();

    /**
     * Add a node to this process. All nodes must be added to the process before
     * its execution, and all the nodes must have transitions connecting them
     * unless there is only one node.
     * 
     * @param nodeDef
     *            Node to be added.
     */

    void addNodeDefinition(NodeDefinition nodeDef);

    /**
     * Returns all nodes in the process.
     * 
     * @return All nodes.
     */

    List<NodeDefinition> getNodeDefinitions();

    /**
     * Returns all state node definitions in the process flow.
     * 
     * @return All state nodes.
     */

    List<StateNodeDefinitionC> getStateNodeDefinitions();

    /**
     * Returns distinct set of all higher level events of interest to the
     * process.
     * 
     * @return Set of all events of interest.
     */

    Set<String> getDefinedEvent();

    /**
     * Returns distinct set of all local events of interest to the specified
     * node of the process.
     * 
     * @return Set of all local events.
     */

    Set<String> getDefinedEvent(String nodeName);

    /**
     * Returns node definition with the specified name.
     * 
     * @param nodeName
     *            Node name to return.
     * @return Node definition.
     */

    NodeDefinition getNodeDefinition(String nodeName);

    /**
     * Returns start node definition of this process.
     * 
     * @return Start node definition.
     */

    StateNodeDefinitionC getStartNodeDefinition();

    /**
     * Returns end node definition of this process.
     * 
     * @return End node definition.
     */

    StateNodeDefinitionC getEndNodeDefinition();

    /**
     * Returns exception node definition of this process.
     * 
     * @return Exception node definition.
     */

    ExceptionNodeDefinitionC getExceptionNodeDefinition();

    /**
     * Returns process life cycle definition.
     * 
     * @return Process life cycle definition.
     */

    ProcessLifeCycleDefinition getLifeCycleDefinition();

    /**
     * Returns milestone process flow definitions.
     * 
     * @return Milestone process flow definitions.
     */

    List<MilestoneDefinitionC> getMilestoneDefinitions();

    /**
     * Returns true if the milestone clock is enabled for this process.
     * 
     * @return Milestone clock enabled value.
     */

    boolean isMilestoneClockEnabled();

    /**
     * Returns named transition action set definition configured in this
     * process.
     * 
     * @param setName
     *            Name of the transition action set definition to return.
     * @return Transition actoin set definition.
     */

    TransitionActionSetDefinitionC getTransitionActionDefinitionSet(String setName);

    /**
     * Return all transition action set definitions configured in this process.
     * 
     * @return Map of all transition action set definitions.
     */

    Map<String, TransitionActionSetDefinitionC> getTransitionActionDefinitionSets();

    /**
     * 
     * Returns swimlane definition.
     * 
     * @return Swimlane defintion.
     */

    SwimlaneDefinition getSwimlaneDefinition();

    /**
     * Returns list of process listener definitions applicable to this process.
     * 
     * @return List of process listener definitions.
     */

    List<ProcessListenerDefinition> getProcessListenerDefinitions();

    /**
     * Returns URL of the definition to be extended, or null, if this definition
     * does not extend any other definition.
     * 
     * @return Name of the definition to be extended.
     */

    String getExtendsLocationUrl();

    /**
     * Returns names of all incuded transition action set definitions.
     * 
     * @return Names of all incuded transition action set definitions.
     */

    List<String> getIncludedTransitionActionSetsRefs();

    /**
     * Dynamically instruments the specified node with actions defined in this
     * method
     * 
     * @param nodeName
     *            Name of the node
     * @param actionName
     *            Name of the action
     * @param transActionDef
     *            Action definition.
     */

    void instrumentNodeEnter(String nodeName, String actionName, TransitionActionDefinition transActionDef);

    /**
     * Dynamically instruments the specified node with actions defined in this
     * method
     * 
     * @param nodeName
     *            Name of the node
     * @param actionName
     *            Name of the action
     * @param transActionDef
     *            Action definition.
     */

    void instrumentNodeExit(String nodeName, String actionName, TransitionActionDefinition transActionDef);

    /**
     * Dynamically instruments the specified node with actions defined in this
     * method
     * 
     * @param nodeName
     *            Name of the node
     * @param actionName
     *            Name of the action
     * @param actionClass
     *            Action javaclass
     * @param actionMethod
     *            Action method.
     */

    void instrumentNodeEnter(String nodeName, String actionName, String actionClass, String actionMethod);

    /**
     * Dynamically instruments the specified node with actions defined in this
     * method
     * 
     * @param nodeName
     *            Name of the node
     * @param actionName
     *            Name of the action
     * @param actionClass
     *            Action javaclass
     * @param actionMethod
     *            Action method.
     */

    void instrumentNodeExit(String nodeName, String actionName, String actionClass, String actionMethod);

    /**
     * Dynamically instruments all nodes of the specified type with actions
     * defined in this method
     * 
     * @param nodeName
     *            Name of the node
     * @param nodeClass
     *            Type of the node
     * @param actionDef
     *            Action definition.
     */

    void instrumentNodeEnter(String nodeName, Class<NodeDefinition> nodeClass, TransitionActionDefinition actionDef);

    /**
     * Dynamically instruments all nodes of the specified type with actions
     * defined in this method
     * 
     * @param nodeName
     *            Name of the node
     * @param nodeClass
     *            Type of the node
     * @param actionDef
     *            Action definition.
     */

    void instrumentNodeExit(String nodeName, Class<NodeDefinition> nodeClass, TransitionActionDefinition actionDef);

    /**
     * Dynamically instruments all nodes of the specified type with actions
     * defined in this method
     * 
     * @param nodeName
     *            Name of the node
     * @param nodeClass
     *            Type of the node
     * @param actionClass
     *            Action javaclass
     * @param actionMethod
     *            Action method.
     */

    void instrumentNodeEnter(String nodeName, Class<NodeDefinition> nodeClass, String actionClass,
            String actionMethod);

    /**
     * Dynamically instruments all nodes of the specified type with actions
     * defined in this method
     * 
     * @param nodeName
     *            Name of the node
     * @param nodeClass
     *            Type of the node
     * @param actionClass
     *            Action javaclass
     * @param actionMethod
     *            Action method.
     */

    void instrumentNodeExit(String nodeName, Class<NodeDefinition> nodeClass, String actionClass,
            String actionMethod);

    /**
     * Dynamically instruments the start node with actions defined in this
     * method
     * 
     * @param actionName
     *            Name of the action
     * @param actionDef
     *            Action definition.
     */

    void instrumentStartNodeEnter(String actionName, TransitionActionDefinition actionDef);

    /**
     * Dynamically instruments the start node with actions defined in this
     * method
     * 
     * @param actionName
     *            Name of the action
     * @param actionDef
     *            Action definition.
     */

    void instrumentStartNodeExit(String actionName, TransitionActionDefinition actionDef);

    /**
     * Dynamically instruments the start node with actions defined in this
     * method
     * 
     * @param actionName
     *            Name of the action
     * @param actionClass
     *            Action javaclass
     * @param actionMethod
     *            Action method.
     */

    void instrumentStartNodeEnter(String actionName, String actionClass, String actionMethod);

    /**
     * Dynamically instruments the start node with actions defined in this
     * method
     * 
     * @param actionName
     *            Name of the action
     * @param actionClass
     *            Action javaclass
     * @param actionMethod
     *            Action method.
     */

    void instrumentStartNodeExit(String actionName, String actionClass, String actionMethod);

    /**
     * Dynamically instruments the end node with actions defined in this method
     * 
     * @param actionName
     *            Name of the action
     * @param actionDef
     *            Action definition.
     */

    void instrumentEndNodeEnter(String actionName, TransitionActionDefinition actionDef);

    /**
     * Dynamically instruments the end node with actions defined in this method
     * 
     * @param actionName
     *            Name of the action
     * @param actionDef
     *            Action definition.
     */

    void instrumentEndNodeExit(String actionName, TransitionActionDefinition actionDef);

    /**
     * Dynamically instruments the end node with actions defined in this method
     * 
     * @param actionName
     *            Name of the action
     * @param actionClass
     *            Action javaclass
     * @param actionMethod
     *            Action method.
     */

    void instrumentEndNodeEnter(String actionName, String actionClass, String actionMethod);

    /**
     * Dynamically instruments the end node with actions defined in this method
     * 
     * @param actionName
     *            Name of the action
     * @param actionClass
     *            Action javaclass
     * @param actionMethod
     *            Action method.
     */

    void instrumentEndNodeExit(String actionName, String actionClass, String actionMethod);

    /**
     * Dynamically instruments the exception handler node with actions defined
     * in this method
     * 
     * @param actionName
     *            Name of the action
     * @param actionDef
     *            Action definition.
     */

    void instrumentExceptionHandlerNodeEnter(String actionName, TransitionActionDefinition actionDef);

    /**
     * Dynamically instruments the exception handler node with actions defined
     * in this method
     * 
     * @param actionName
     *            Name of the action
     * @param actionDef
     *            Action definition.
     */

    void instrumentExceptionHandlerNodeExit(String actionName, TransitionActionDefinition actionDef);

    /**
     * Dynamically instruments the exception handler node with actions defined
     * in this method
     * 
     * @param actionName
     *            Name of the action
     * @param actionClass
     *            Action javaclass
     * @param actionMethod
     *            Action method.
     */

    void instrumentExceptionHandlerNodeEnter(String actionName, String actionClass, String actionMethod);

    /**
     * Dynamically instruments the exception handler node with actions defined
     * in this method
     * 
     * @param actionName
     *            Name of the action
     * @param actionClass
     *            Action javaclass
     * @param actionMethod
     *            Action method.
     */

    void instrumentExceptionHandlerNodeExit(String actionName, String actionClass, String actionMethod);

}
