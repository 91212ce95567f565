/*
 * Shows an HHHResult as a Swing table by wrapping it in an HHHTableModel.
 */
package com.solrevex.gui.renderer.hhh;

import com.solrevex.gui.renderer.AbstractTableModelTableRenderer;
import com.solrevex.gui.viewer.HHHTableModel;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.preprocessing.hhhitter.HHHResult;

import javax.swing.table.TableModel;

/**
 * Table view for HHHResult
 */
public class HHHTableRenderer extends AbstractTableModelTableRenderer {

	public TableModel getTableModel(Object renderable, IOContainer ioContainer,
			boolean render) {
		// A renderable that is not an HHHResult throws ClassCastException here; ioContainer and
		// render are not used.
		HHHResult hhhResult = (HHHResult) renderable;
		return new HHHTableModel(hhhResult);
	}

}
