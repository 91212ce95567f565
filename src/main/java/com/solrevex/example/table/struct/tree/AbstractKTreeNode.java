package com.solrevex.example.table.struct.tree;

import java.util.ArrayList;

/**
 * Tree structure tailored for use in recursive kernels including
 * a store for obtaining the kernel matrix from the inner nodes.
 * This nodes style generally corresponds to kernels defined on
 * a complete hierarchy. That is, the child node uniquely
 * determines its parent.
 * 
 */
public abstract class AbstractKTreeNode implements KTreeNode {

	protected String label = "";

	protected KTreeNode parent;

	ArrayList<KTreeNode> children;

	protected int depth = -1;

	protected int depthBelow = -1;

	/**
	 * Root node
	 */
	public AbstractKTreeNode() {
		parent = null;
		children = new ArrayList<KTreeNode>();
		depth = 0;
	}

	/**
	 * Depth is read from parentNode at construction, so parentNode must not be null and should
	 * already have its final depth.
	 */
	public AbstractKTreeNode(KTreeNode parentNode) {
		this();
		parent = parentNode;
		depth = parent.getDepth() + 1;
	}

	public KTreeNode getParent() {
		return parent;
	}	

	/**
	 * Only this node's depth is recomputed; descendants keep their cached depths. newParent must
	 * not be null.
	 */
	public void setParent(KTreeNode newParent) {
		parent = newParent;
		depth = parent.getDepth() + 1;
				
	}

	public NodeList getProductionList(int cs) {
		return null;
		
	}

	/**
	 * A non-negative depth is cached and returned as is; only a negative value is recomputed from
	 * the parent chain.
	 */
	public int getDepth() {
		if (depth >= 0)
			return depth;
		if (parent != null)
			depth = parent.getDepth() + 1;
		else
			depth = 0;
		return depth;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * The child is reparented before it is stored, so its depth becomes this node's depth plus
	 * one; depthBelow counts the edge to the child.
	 */
	public void addChild(KTreeNode child) {
		child.setParent(this);
		children.add(child);
		depthBelow = Math.max(depthBelow, 1 + child.getDepthBelow());
	}
	
	public ArrayList<KTreeNode> children() {
		return children;
	}

	public KTreeNode getChild(int i) {
		return children.get(i);
	}
	
	public boolean isLeaf() {
		return children().isEmpty();
	}
	
	/**
	 * Leaves give 0. A cached value of 0 or less is recomputed; for example, a node whose only
	 * child is a leaf gets 1 + 0 = 1.
	 */
	public int getDepthBelow () {
			if (children.size()==0)
				return 0;
			if (depthBelow <= 0)
				depthBelow = computeDepthBelow();
		return depthBelow;
	}

	/**
	 * One more than the deepest child's depthBelow, or 0 without children.
	 */
	protected int computeDepthBelow() {
		int below = 0;
		for (KTreeNode ch : children()) {
			below = Math.max(below,ch.getDepthBelow());
		}
		if (children().size() > 0)
			return 1 + below;
		return below;
	}

	abstract public void setKernelValue(Double kernelValue);
	
	abstract public Double getKernelValue();

	abstract public String toString2();

	/**
	 * Label and a space, then for inner nodes the children's trees in "[ " and " ]"; root A with
	 * leaves B and C gives "A [ B C  ]".
	 */
	public String printTree() {
		StringBuffer s = new StringBuffer();
		s.append(getLabel());
		s.append(" ");
		if (!isLeaf()) {
			s.append("[ ");
		    for (KTreeNode ch : children()) {
		        s.append(ch.printTree());
		    }
		    s.append(" ]");
		}		
		return s.toString();
	}

	abstract public String getProduction();


}
