package alneza.multi;

/**
 * Element aus einem Systemcall; die Kurzform kann SysParser.parseLine zuruecklesen.
 */
public class SysElement extends Element {

	public SysElement(String[] eStr, int[] eInt, SysParameter par) {
		super(eStr, eInt, par);
	}

	@Override
	public SysElement clone() {
		return new SysElement(eStr, eInt, (SysParameter) myParams);
	}

	/**
	 * PATH mit fuehrendem "/", CALL als Label der Taxonomie, SEQUENCE als Callnamen, RETURN als
	 * /NO_ERROR oder /ERROR; "*" auf Level 0. Getrennt durch " | " in interner Reihenfolge.
	 */
	@Override
	public String toShortString() {
		SysParameter par = (SysParameter) myParams;
		String s = "";
		for (int d = 0; d < par.getDim(); d++) {
			if (d > 0)
				s += " | ";
			if (getLevel(d) == 0) {
				s += "*";
				continue;
			}
			if (d < par.getDimS()) {
				s += eStr[d];
				continue;
			}
			int i = d - par.getDimS();
			int[] code = new int[getLevel(d) + 1];
			for (int j = 1; j < code.length; j++) {
				code[j] = (eInt[i] & par.getMask(i, j) & ~par.getMask(i, j - 1)) >>> (32 - par.getPlength(i, j));
			}
			switch (par.dimContents(d)) {
			case CALL:
				// Die Taxonomie benennt Gruppe und Call, die Codes des Parsers folgen als Zahlen.
				s += par.getTaxonomy().getPathlabel(java.util.Arrays.copyOf(code, Math.min(code.length, 3)));
				for (int j = 3; j < code.length; j++)
					s += "/" + code[j];
				break;
			case SEQUENCE:
				for (int j = 1; j < code.length; j++)
					s += "/" + par.getTaxonomy().flat2call(code[j]);
				break;
			default:
				s += (code[1] == 2) ? "/ERROR" : "/NO_ERROR";
			}
		}
		return s;
	}
}
