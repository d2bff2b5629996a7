package com.bt.platform.services.process.actions.transfomers;

import java.util.Map;

/**
 * Interface to define the contract for the transform classes.
 * 
 */
public interface ObjectTransformer {

 /**
  * Processes the input objects, and generates one or more output objects
  * there by mapping the data.
  * 
  * @return the output objects transformed from the input objects
  * @param inputObjects the input objects
  * @param outputObjectClasses the output classes keyed by variable name
  * @param parameters the transformation parameters
  */
 public Object[] transform(Object[] inputObjects, Map<String, Class> outputObjectClasses,
                           Map<String, Object> parameters)
     throws TransformationException;
}
