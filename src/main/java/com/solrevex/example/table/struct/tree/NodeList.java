/*
 * Tree-node list read in two ways: extract removes and returns the head, while get_next_elem walks
 * a cursor without removing anything. Both return null when no element is left.
 */
package com.solrevex.example.table.struct.tree;

import java.util.ArrayList;

/**
 * A NodeList can be used as FIFO for KTreeNodes
 */
public class NodeList
extends ArrayList<KTreeNode> {

	int position = 0;

	public KTreeNode extract() {
		KTreeNode tree = null;
		if (size() > 0) {
			tree = get(0);
			remove(0);
		}
		return tree;
	}

	public KTreeNode get_next_elem() {
		KTreeNode  tree = null;
		if (size() > position) {
			tree = get(position);
			position++;
		}
		return tree;
	}

	/**
	 * Rewinds the cursor so get_next_elem starts again at index 0.
	 */
	public void reset() {
		position = 0;		
	}


}
