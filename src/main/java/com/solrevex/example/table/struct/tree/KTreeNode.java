package com.solrevex.example.table.struct.tree;

import java.util.ArrayList;

/**
 * Rooted tree node for recursive kernels. getDepth counts edges up to the root, and getDepthBelow
 * counts edges down to the deepest leaf.
 */
public interface KTreeNode {

	String getLabel();
	void setLabel(String label);

	KTreeNode getParent();
	void setParent(KTreeNode newParent);

	/**
	 * Returns the depth of the subtree rooted at this node, 
	 * i.e., the maximum number of subsequent edges to leaves.
	 *  
	 * @return the depth of the subtree rooted at this node
	 */
	int getDepthBelow();

	/**
	 * Get the depth in the hierarchy, where the root has depth 0.
	 * The depth is the number of nodes/edges to the root.
	 * 
	 * @return the depth in the rooted tree
	 */
	int getDepth();
	ArrayList<KTreeNode> children();
	KTreeNode getChild(int i);
	void addChild(KTreeNode child);
	boolean isLeaf();
	Double getKernelValue();
	void setKernelValue(Double kernel);
	String toString2();
	String printTree();



}
