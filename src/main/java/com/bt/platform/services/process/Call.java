/*
 * Process node type that adds no members beyond ProcessNode.
 */
package com.bt.platform.services.process;

public interface Call extends ProcessNode {
}
