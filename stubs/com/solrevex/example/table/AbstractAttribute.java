// Stand-in for the Solrevex host: base class of attributes.
package com.solrevex.example.table;

import com.solrevex.example.Attribute;
import com.solrevex.example.UnknownStatistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute with a name, a table index and statistics.
 */
public abstract class AbstractAttribute implements Attribute, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private int tableIndex = -1;

	private final List<UnknownStatistics> statistics;

	/**
	 * @param valueType the value type; subclasses answer it
	 */
	protected AbstractAttribute(String name, int valueType) {
		this.name = name;
		this.statistics = new ArrayList<UnknownStatistics>();
	}

	/**
	 * The copy views the same column, so it shares the statistics.
	 */
	protected AbstractAttribute(AbstractAttribute attribute) {
		this.name = attribute.name;
		this.tableIndex = attribute.tableIndex;
		this.statistics = attribute.statistics;
	}

	public String getName() {
		return name;
	}

	public int getTableIndex() {
		return tableIndex;
	}

	public void setTableIndex(int index) {
		tableIndex = index;
	}

	protected void registerStatistics(UnknownStatistics statistics) {
		this.statistics.add(statistics);
	}

	public void recalculateStatistics(double[] values) {
		for (UnknownStatistics s : statistics) {
			s.count(values);
		}
	}

	public abstract void setMapping(NominalMapping nominalMapping);

	public abstract Object clone();
}
