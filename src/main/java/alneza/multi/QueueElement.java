package alneza.multi;

/**
 * Eintrag der Warteschlangen von compress: gesammeltes g, ob m erhoeht wird, und das groesste m.
 */
public class QueueElement {

	public int g;
	public boolean increase;
	public int maxM;

	public QueueElement(int g, boolean increase, int maxM) {
		this.g = g;
		this.increase = increase;
		this.maxM = maxM;
	}
}
