/*
 * Schema vertex type for a group that ProcessDesignVisitor starts as "ForkJoinProcessGroup".
 */
package com.bt.platform.services.persistence.graph.process;

import com.bt.platform.domain.model.graph.annotation.SchemaClass;

@SchemaClass
public interface ForkJoinProcessGroupVertex extends ProcessGroupVertex{

}
