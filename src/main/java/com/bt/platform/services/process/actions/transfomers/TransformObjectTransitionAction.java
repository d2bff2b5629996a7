/*
 * Turns a list of input objects into named output values through a pluggable ObjectTransformer.
 * The transformer class comes from the transformerClass parameter; it is instantiated once per
 * class name and then shared, from a static cache, by every instance of this action. Inputs and
 * output descriptions are read from the context attributes InputObjects and OutputTypes. Results
 * are matched to output types by position and written back as context attributes or through an
 * expression assignment.
 */
package com.bt.platform.services.process.actions.transfomers;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.actions.RuleBasedTransitionAction;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.config.TransitionActionDefinitionC;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.rules.expression.EvaluationException;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TransitionAction to facilitate data transformation. Transformer is a generic
 * interface and any data transformation happens on any objects (XML, Object,
 * etc.) can be brought into picture. If needed we can write our own custom
 * transformers
 * 
 */
public class TransformObjectTransitionAction extends RuleBasedTransitionAction {

    /** Key for the transformer Class Name */
    public static final String PARAM_TRANSFORMER_KEY="transformerClass";

    /**
     * Keyed by class name; the same transformer object serves every call for that name, from any
     * thread.
     */
    private static Map<String, ObjectTransformer> transformers=new ConcurrentHashMap<String, ObjectTransformer>();

    @Override
	public void init(){
    	super.init();
    	// Registers OutputType, by class name, as the element type the evaluator uses for a new
    	// OutputTypes collection.
    	ExpressionEvaluator evaluator=this.getProcessExecutionContext().getCurrentProcess().getProcessDefinition().getExpressionEvaluator();
    	evaluator.setNewCollectionType("OutputTypes", OutputType.class.getName());
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.bt.platform.services.process.actions.RuleBasedTransitionAction#executeAction(com.bt.platform.services.process.event.Event)
     */
    @Override  
	@ParameterDescriptors({
		@ParameterDescriptor(name=PARAM_TRANSFORMER_KEY, type="java.lang.String"),
		@ParameterDescriptor(name="InputObjects", type="java.util.List"), 
		@ParameterDescriptor(name="OutputTypes", type="java.util.List")
	})
    public void executeAction(Event event) throws ProcessExecutionException {

        // create the transformer
        String transformerClassName=getParameterValueAsString(PARAM_TRANSFORMER_KEY);

        // Instantiate the object using reflection
        ObjectTransformer transformer=transformers.get(transformerClassName);
        // The lock is taken only on a cache miss, and the second get inside it stops two threads
        // from both creating and registering a transformer for the same class name.
        if (transformer==null) {
            synchronized (transformers) {
                transformer=transformers.get(transformerClassName);
                if (transformer==null) {
                    try {
                        transformer=(ObjectTransformer) Class.forName(transformerClassName, true,
                                Thread.currentThread().getContextClassLoader()).newInstance();
                        transformers.put(transformerClassName, transformer);

                    }catch (Exception e) {
                        // A failure to load, instantiate or cast the class is logged and rethrown
                        // as IllegalArgumentException, so nothing is cached and the next call
                        // tries again.
                        logger.error("Unable to get the transformer for :"+transformerClassName,e);
                        throw new IllegalArgumentException("Unable to get the transformer :"
                                +transformerClassName);
                    }
                }
            }
        }

        List inputObjects=(List) getProcessExecutionContext().getAttribute("InputObjects");
        List<OutputType> outputTypes=(List<OutputType>) getProcessExecutionContext().getAttribute(
        		"OutputTypes");
        
        // Find the object types for the output objects, in the order of the output types
        Map<String, Class> outTypes=new LinkedHashMap<String, Class>(outputTypes.size());
        // A LinkedHashMap keeps the output types in list order, which RuleBasedObjectTransformer
        // relies on; a repeated var name keeps only one entry, with the last class.
        for (OutputType outputType : outputTypes) {
        	try {
				Class type=Class.forName(outputType.getClassName(), true, Thread.currentThread().getContextClassLoader());
				outTypes.put(outputType.getVarName(), type);
			} catch (ClassNotFoundException e) {
                logger.error("Unable to create class for :"+outputType.getClassName());
                throw new IllegalArgumentException("Unable to create class for :"
                        +outputType.getClassName());				
			}
        }
        
        // execute transformation
        try {
            Object[] results=transformer.transform(inputObjects.toArray(), outTypes, getParameters());
            // Results are paired with output types by index, so the counts must match. This
            // RuntimeException is outside the TransformationException catch and propagates
            // unwrapped.
            if(results.length!=outputTypes.size()){
            	throw new RuntimeException("Invalid transformation");
            }
            // store the result back in the object
            for(int i=0;i<results.length;i++){
            	Object result = results[i];
            	String outputVarName = outputTypes.get(i).getVarName();
            	// A var name starting with ${, for example ${order.customer}, is an expression
            	// target and is assigned through evaluate; any other name, such as order, becomes
            	// a context attribute of that name.
            	if(outputVarName.startsWith("${")){
            		evaluate(outputVarName,result);
            	}else{
            		getProcessExecutionContext().addAttribute(outputVarName, result);
            	}
            }
        }catch (TransformationException e) {
            logger.error("Exception in Object Transformation",e);
            throw new ProcessExecutionException(e, e.getMessage());
        }
    }

	/**
	 * Assigns the result to the variable expression through a temporary context attribute
	 */
	private void evaluate(String outputVarName, Object result) {
		ProcessExecutionContext ctx = this.getProcessExecutionContext();
		try{
			// The result is published under the temporary attribute outputVarResult so the
			// right-hand expression ${outputVarResult} can read it. The finally block removes it
			// even when evaluation fails.
			ctx.addAttribute("outputVarResult", result);
			ExpressionEvaluator evaluator = this.getExpressionEvaluator();
			((TransitionActionDefinitionC)this.getTransitionDefinition()).evaluateExpression(evaluator, outputVarName, "${outputVarResult}");
		}catch(EvaluationException e){
            logger.error("Exception in evaluating expression :"+outputVarName);
            throw new IllegalArgumentException("Exception in evaluating expression :"
                    +outputVarName,e);			
		}finally{
			ctx.removeAttribute("outputVarResult");
		}
	}
}
