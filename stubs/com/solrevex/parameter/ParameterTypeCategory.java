// Stand-in for the Solrevex host: a parameter with one of several values.
package com.solrevex.parameter;

/**
 * A parameter with one of the given categories; its value is the category's index.
 */
public class ParameterTypeCategory extends ParameterType {

	private final String[] categories;

	private final int defaultIndex;

	public ParameterTypeCategory(String key, String description, String[] categories, int defaultIndex) {
		super(key, description);
		this.categories = categories;
		this.defaultIndex = defaultIndex;
	}

	/**
	 * A category name set as the value gives its index.
	 */
	@Override
	public String getValueAsString(String value) {
		for (int i = 0; i < categories.length; i++) {
			if (categories[i].equals(value)) {
				return Integer.toString(i);
			}
		}
		return super.getValueAsString(value);
	}

	@Override
	protected String getDefaultValueAsString() {
		return Integer.toString(defaultIndex);
	}
}
