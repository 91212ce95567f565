package com.solrevex.gui.viewer;

import com.solrevex.operator.preprocessing.hhhitter.HHHResult;

import alneza.multi.Element;

import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * A row per example of an HHHResult: its name, the number of its hitters and the hitters.
 */
public class HHHTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "Name", "Size", "HHH" };

	private final HHHResult result;

	public HHHTableModel(HHHResult result) {
		this.result = result;
	}

	public int getRowCount() {
		return result.getNames().size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	/**
	 * The hitters are given by their short strings, separated by ", ".
	 */
	public Object getValueAt(int row, int column) {
		Set<Element> hhh = result.getAllAlneza().get(row);
		switch (column) {
			case 0:
				return result.getNames().get(row);
			case 1:
				return hhh.size();
			default:
				String s = "";
				for (Element e : hhh) {
					s += ", " + e.toShortString();
				}
				return s.isEmpty() ? s : s.substring(2);
		}
	}
}
