// Stand-in for the Solrevex host: a renderer that shows an object as a table.
package com.solrevex.gui.renderer;

import com.solrevex.operator.IOContainer;

import javax.swing.table.TableModel;

/**
 * Shows a renderable object through a table model.
 */
public abstract class AbstractTableModelTableRenderer {

	public abstract TableModel getTableModel(Object renderable, IOContainer ioContainer, boolean render);
}
