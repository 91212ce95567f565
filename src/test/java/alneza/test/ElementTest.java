/*
 * Unit tests for Element, a value built from two slash-separated paths such as "/1/3/4/1" under a
 * Parameter made from a table of bit lengths. setUp builds two nine-element arrays from the same
 * eighteen paths, one in sorted order and one rotated, and the equality, ordering and null tests
 * read them. The other tests replace par with their own Parameter and build local elements to
 * check part limits, copying with setTo, levels and parents, generalization, greatest lower bounds
 * and lowest common ancestors. JUnit runs setUp before each test, so a test that overwrites the
 * shared arrays or par does not affect the next.
 */
package alneza.test;

import alneza.multi.AbstractComplexHHH;
import alneza.multi.Element;
import alneza.multi.Parameter;
import alneza.multi.PartAncHHH;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ElementTest {

	/**
	 * Filled in setUp with aSorted rotated by three places: index i takes the pair starting at (2i
	 * + 6) mod 18, so aUnsort[0] matches aSorted[3] and aUnsort[6] matches aSorted[0].
	 */
	Element[] aUnsort = new Element[9];
	/**
	 * Built from the consecutive pairs st[2i], st[2i+1]. The ordering tests expect this order to
	 * be what Collections.sort produces, and entries 2 and 3 hold the same pair "/1/5/9/1",
	 * "/1/3/4/1".
	 */
	Element[] aSorted = new Element[9];

	AbstractComplexHHH pa;
	/**
	 * Several tests replace this before building their own elements; elements made in setUp keep
	 * the Parameter that was current then.
	 */
	Parameter par;

	@Before
	public void setUp() throws Exception {
		// Each row lists 0 and four more lengths in steps of 8, so an 8-bit step holds part values
		// up to 255.
		byte[][] plength = { { 0, 8, 16, 24, 32 }, { 0, 8, 16, 24, 32 } };
		// The first argument is 2 minus the number of rows, 0 here, so the row count and this
		// value always add up to two.
		this.par = new Parameter(2 - plength.length, plength);
		this.pa = new PartAncHHH(0.0, this.par);

		// Eighteen paths read as nine pairs; index 2i is the first path of pair i and 2i + 1 the
		// second.
		String[] st = { "/1/3/4/1", "/1/3/5/3", "/1/3/4/1", "/1/5/2/1", "/1/5/9/1",
				"/1/3/4/1", "/1/5/9/1", "/1/3/4/1", "/1/5/9/1", "/1/5/9/6",
				"/2/4/4/7", "/2/5/1/9", "/3/5/2/7", "/3/5/2/8", "/3/5/2/9",
				"/3/5/6/1", "/3/5/7/8", "/1/3/4/1" };
		// With an offset of 6 and wrap-around at 18, the last three unsorted pairs come from the
		// first three sorted ones.
		int off = 6;
		for (int i = 0; i < this.aUnsort.length; i++) {
			String[] eInt = new String[2];
			eInt[0] = st[(2 * i + off) % 18];
			eInt[1] = st[(2 * i + off + 1) % 18];
			// The first array stays empty and both paths go into the second array, the one the
			// bit-length rows are applied to in these tests.
			String[] md = new String[0];
			this.aUnsort[i] = Element.createElement(md, eInt, this.par);
		}
		for (int i = 0; i < this.aSorted.length; i++) {
			String[] eInt = new String[2];
			eInt[0] = st[2 * i];
			eInt[1] = st[2 * i + 1];
			String[] md = new String[0];
			this.aSorted[i] = Element.createElement(md, eInt, this.par);
		}
	}

	@After
	public void tearDown() throws Exception {
	}

	/**
	 * The last part of the first path is 256, one more than an 8-bit step holds. The test passes
	 * only if NumberFormatException escapes createElement or setTo.
	 */
	@Test(expected = NumberFormatException.class)
	public final void testBitfield1() {
		String[] md = new String[0];
		String[] s1 = { "/127/112/111/256", "/102/110/101/104" };
		Element a = Element.createElement(md, s1, this.par);
		a.setTo(a);
	}

	/**
	 * Same check with 257 in the second part of the second path.
	 */
	@Test(expected = NumberFormatException.class)
	public final void testBitfield2() {
		String[] md = new String[0];
		String[] s1 = { "/127/112/111/122", "/102/257/101/104" };
		Element a = Element.createElement(md, s1, this.par);
		a.setTo(a);
	}

	/**
	 * s2 is valid (testBitfieldLarge builds it without error), so the exception must come from
	 * setTo(null, s1) parsing 256. Null stands where other calls pass an empty array.
	 */
	@Test(expected = NumberFormatException.class)
	public final void testBitfield3() {
		String[] md = new String[0];
		String[] s1 = { "/127/112/111/256", "/102/110/101/104" };
		String[] s2 = { "/127/112/111/109", "/102/110/101" };
		Element a = Element.createElement(md, s2, this.par);
		a.setTo(null, s1);
	}

	@Test(expected = NumberFormatException.class)
	public final void testBitfield4() {
		String[] md = new String[0];
		String[] s1 = { "/127/112/111/122", "/102/257/101/104" };
		String[] s2 = { "/127/112/111/109", "/102/110/101" };
		Element a = Element.createElement(md, s2, this.par);
		a.setTo(null, s1);
	}

	/**
	 * This test and the five after it each pair a 0 or negative part with a 257 in the second
	 * path, so each one passes as long as one of those parts is refused.
	 */
	@Test(expected = NumberFormatException.class)
	public final void testBitfield5() {
		String[] md = new String[0];
		String[] s1 = { "/127/112/0/122", "/102/257/101/104" };
		Element a = Element.createElement(md, s1, this.par);
		a.setTo(a);
	}

	@Test(expected = NumberFormatException.class)
	public final void testBitfield6() {
		String[] md = new String[0];
		String[] s1 = { "/127/112/111/122", "/102/257/101/0" };
		Element a = Element.createElement(md, s1, this.par);
		a.setTo(a);
	}

	@Test(expected = NumberFormatException.class)
	public final void testBitfield7() {
		String[] md = new String[0];
		String[] s1 = { "/127/-7/111/122", "/102/257/101/104" };
		Element a = Element.createElement(md, s1, this.par);
		a.setTo(a);
	}

	@Test(expected = NumberFormatException.class)
	public final void testBitfield8() {
		String[] md = new String[0];
		String[] s1 = { "/127/112/111/122", "/102/257/-1/104" };
		Element a = Element.createElement(md, s1, this.par);
		a.setTo(a);
	}

	@Test(expected = NumberFormatException.class)
	public final void testBitfield9() {
		String[] md = new String[0];
		String[] s1 = { "/127/112/111/122", "/102/257/0/104" };
		String[] s2 = { "/127/112/111/109", "/102/110/101" };
		Element a = Element.createElement(md, s2, this.par);
		a.setTo(null, s1);
	}

	@Test(expected = NumberFormatException.class)
	public final void testBitfield10() {
		String[] md = new String[0];
		String[] s1 = { "/127/112/111/0", "/102/257/10/104" };
		String[] s2 = { "/127/112/111/109", "/102/110/101" };
		Element a = Element.createElement(md, s2, this.par);
		a.setTo(null, s1);
	}
	
	/**
	 * Parts up to 154 fit in 8 bits and must parse without error. s4's second path has three
	 * parts, which gives levels 4 and 3. The final setTo calls reuse one element for full and
	 * shorter paths, and none of them is expected to throw.
	 */
	@Test
	public final void testBitfieldLarge() {
		String[] s1 = { "/127/112/111/109", "/102/110/101/104" };
		String[] s2 = { "/127/112/111/109", "/102/110/101" };
		String[] s3 = { "/128/112/111/154", "/102/110/101/104" };
		String[] s4 = { "/128/112/111/154", "/102/110/101" };
		String[] md = new String[0];
		Element a = Element.createElement(md, s1, this.par);
		md = new String[0];
		Element b = Element.createElement(md, s2, this.par);
		// Copies a three-part second path into an element that held four parts.
		a.setTo(b);
		md = new String[0];
		a = Element.createElement(md, s3, this.par);

		md = new String[0];
		a = Element.createElement(md, s4, this.par);
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 3);

		a.setTo(null, s1);
		a.setTo(null, s2);
		a.setTo(null, s3);
		a.setTo(null, s4);
	}

	@Test
	public final void testSetTo() {
		// s2 is the pair aSorted[0] was built from. s3 is s2 cut to levels 1 and 3, and s4 is the
		// root. s5, s6 and s11 are s1 cut to levels (0,2), (3,0) and (1,3). s12 is s2 with its
		// second path cut to three parts.
		String[] s1 = { "/9/9/9/9", "/3/4/5/6" };
		String[] s2 = { "/1/3/4/1", "/1/3/5/3" };
		String[] s3 = { "/1", "/1/3/5" };
		String[] s4 = { "*", "*" };
		String[] s5 = { "*", "/3/4" };
		String[] s6 = { "/9/9/9", "*" };
		String[] s11 = { "/9", "/3/4/5" };
		String[] s12 = { "/1/3/4/1", "/1/3/5" };
		String[] s13 = { "/127/112/111/109", "/102/110/101/104" };
		String[] s14 = { "/127/112/111/109", "/102/110/101" };
		String[] s15 = { "/128/112/111/154", "/102/110/101/104" };
		String[] s16 = { "/128/112/111/154", "/102/110/101" };
		// Each label gives the target level for each dimension in generalizeTo. label7 asks for
		// level 5 in the second dimension, more than the four parts any path here has there.
		int[] label = { 1, 3 };
		int[] label2 = { 0, 0 };
		int[] label5 = { 0, 2 };
		int[] label6 = { 3, 0 };
		int[] label7 = { 3, 5 };

		// clone holds s2. After aSorted[0] takes s1, the two must differ, which shows clone() does
		// not share the state that setTo changes.
		Element clone = this.aSorted[0].clone();
		String[] sLeer = new String[0];
		this.aSorted[0].setTo(sLeer, s1);
		Assert.assertFalse(this.aSorted[0].equals(clone));
		Assert.assertTrue(this.aSorted[0].equals(this.aSorted[0]));

		Element a = clone.clone();
		// setTo(Element) copies content. Afterwards a equals aSorted[0], which holds s1, and
		// copying a back into clone makes all three equal.
		a.setTo(this.aSorted[0]);
		Assert.assertTrue(this.aSorted[0].equals(a));
		clone.setTo(a);
		Assert.assertTrue(this.aSorted[0].equals(clone));

		// Only clone returns to s2, so equals, compareTo and hashCode must all separate it from
		// aSorted[0] while still agreeing for a. Once aSorted[0] also takes s2, they agree again.
		clone.setTo(sLeer, s2);
		Assert.assertTrue(this.aSorted[0].equals(a));
		Assert.assertFalse(this.aSorted[0].compareTo(clone) == 0);
		Assert.assertTrue(this.aSorted[0].compareTo(a) == 0);
		Assert.assertFalse(this.aSorted[0].hashCode() == clone.hashCode());
		Assert.assertTrue(this.aSorted[0].hashCode() == a.hashCode());
		this.aSorted[0].setTo(sLeer, s2);
		Assert.assertTrue(this.aSorted[0].equals(clone));
		Assert.assertTrue(this.aSorted[0].compareTo(clone) == 0);
		Assert.assertTrue(this.aSorted[0].hashCode() == clone.hashCode());

		a = clone.clone();
		Element b = clone.clone();

		// Starting from s2, a loses the last part of its first path ("/1/3/4", "/1/3/5/3") and b
		// the last part of its second ("/1/3/4/1", "/1/3/5"). Each is a generalization of clone
		// but not of the other, and clone generalizes neither.
		Assert.assertTrue(a.hasParent(0));
		Assert.assertTrue(a.hasParent(1));
		Assert.assertTrue(a.turnIntoParent(0));
		Assert.assertTrue(b.turnIntoParent(1));
		Assert.assertFalse(a.equals(clone));
		Assert.assertFalse(a.hashCode() == clone.hashCode());
		Assert.assertFalse(b.hashCode() == clone.hashCode());

		Assert.assertTrue(a.isGenOf(clone));
		Assert.assertTrue(b.isGenOf(clone));
		Assert.assertFalse(clone.isGenOf(a));
		Assert.assertFalse(clone.isGenOf(b));
		Assert.assertFalse(b.isGenOf(a));

		// a and b both hold s1. turnIntoParent(1) then cuts a to "/9/9/9/9", "/3/4/5", so the two
		// differ.
		a.setTo(sLeer, s1);
		b.setTo(a);
		Assert.assertTrue(a.equals(b));
		a.turnIntoParent(1);
		Assert.assertFalse(a.equals(b));

		a.setTo(sLeer, s2);
		Assert.assertTrue(a.hashCode() == clone.hashCode());
		Assert.assertTrue(a.equals(clone));
		// From s2, label {1,3} keeps one part of the first path and three of the second, giving
		// "/1", "/1/3/5", which is s3. label6 then asks for level 3 in the first dimension, deeper
		// than the current level 1, and must return false.
		Assert.assertTrue(a.generalizeTo(label));
		b.setTo(sLeer, s3);
		Assert.assertTrue(a.hashCode() == b.hashCode());
		Assert.assertTrue(a.equals(b));
		Assert.assertFalse(a.generalizeTo(label6));

		a.setTo(sLeer, s2);
		// Level 0 in both dimensions gives "*", "*". After that, label {1,3} would need a deeper
		// element and fails.
		Assert.assertTrue(a.generalizeTo(label2));
		b.setTo(sLeer, s4);
		Assert.assertTrue(a.hashCode() == b.hashCode());
		Assert.assertTrue(a.equals(b));
		Assert.assertFalse(a.generalizeTo(label));

		a.setTo(sLeer, s1);
		b.setTo(sLeer, s5);
		Assert.assertFalse(a.equals(b));
		// From s1, label5 drops the first path to "*" and keeps "/3/4", which is s5.
		Assert.assertTrue(a.generalizeTo(label5));
		Assert.assertTrue(a.equals(b));
		Assert.assertFalse(a.generalizeTo(label));

		a.setTo(sLeer, s1);
		b.setTo(sLeer, s6);
		Assert.assertFalse(a.equals(b));
		// label6 keeps "/9/9/9" and drops the second path to "*", which is s6.
		Assert.assertTrue(a.generalizeTo(label6));
		Assert.assertTrue(a.equals(b));
		Assert.assertFalse(a.generalizeTo(label));

		a.setTo(sLeer, s1);
		b.setTo(sLeer, s11);
		// The refused label7 call must leave a unequal to s11, and label {1,3} then still reaches
		// "/9", "/3/4/5".
		Assert.assertFalse(a.generalizeTo(label7));
		Assert.assertFalse(a.equals(b));
		Assert.assertTrue(a.generalizeTo(label));
		Assert.assertTrue(a.equals(b));

		// Null is accepted in place of the empty first array. turnIntoParent(1) then lowers only
		// the second level, from 4 to 3, which matches s12.
		a.setTo(null, s2);
		b.setTo(null, s2);
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 4);
		Assert.assertTrue(a.hasParent(1));
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 4);
		Assert.assertTrue(a.equals(b));
		Assert.assertTrue(a.turnIntoParent(1));
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 3);
		Assert.assertFalse(a.equals(b));
		b.setTo(null, s12);
		Assert.assertTrue(a.equals(b));

		// test if parent is correctly generated

		String[] md = new String[0];
		// Two steps on dimension 0 take "/1/3/4/1" to "/1/3", level 2. The loop then lowers
		// dimension 1 one level per pass until hasParent(1) is false, four passes in all, while
		// dimension 0 stays at 2.
		a = Element.createElement(md, s2, this.par);
		b = a.clone();
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 4);
		Assert.assertTrue(a.turnIntoParent(0));
		Assert.assertTrue(a.turnIntoParent(0));
		Assert.assertTrue(a.getLevel(0) == 2);
		Assert.assertTrue(a.getLevel(1) == 4);
		int cont = 0;
		while (a.hasParent(1)) {
			cont++;
			Assert.assertTrue(a.turnIntoParent(1));
			Assert.assertTrue(a.getLevel(0) == 2);
			Assert.assertTrue(a.getLevel(1) == 4 - cont);
			
		}
		// b was cloned before the walk and still reports levels 4 and 4, so a clone does not
		// follow later changes to its source.
		Assert.assertTrue(b.getLevel(0) == 4);
		Assert.assertTrue(b.getLevel(1) == 4);

		// s13 to s16 use larger part values. The four-part paths report level 4, and the
		// three-part second paths of s14 and s16 report level 3.
		md = new String[0];
		a = Element.createElement(md, s13, this.par);
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 4);
		md = new String[0];
		a = Element.createElement(md, s14, this.par);
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 3);

		md = new String[0];
		a = Element.createElement(md, s15, this.par);
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 4);
		md = new String[0];
		a = Element.createElement(md, s16, this.par);
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 3);
	}

	@Test
	public final void testSetToGlbOf() {
		// TODO hier nochmal testfaelle uebersichtlicher machen, mehrere tests?
		byte[][] plength = { { 0, 4, 8, 12, 16, 20, 24, 28, 32 },
				{ 0, 4, 8, 12, 16, 20, 24, 28, 32 } };
		// Steps of 4 bits give eight lengths after 0, matching paths of up to eight parts such as
		// "/1/3/5/3/7/8/9/6".
		this.par = new Parameter(2 - plength.length, plength);
		this.pa = new PartAncHHH(0.0, this.par);

		// Erzeuge Elemente
		String[][] s = { { "/1/3/4/9", "/1/3/5/3/7/8/9/6" }, { "/1/3/4/1", "/1/3/5/3" },
				{ "/1", "/1/3/5/3/7/8" }, { "*", "*" }, { "*", "/1/3" },
				{ "/1/3/4/9/6", "*" }, { "/1/3/4/9/6", "/1/3/5/3/7/8" },
				{ "/1/3/4/9", "/1/3/5/3/7/8" }, { "/1/3/4/9/6", "/1/3/5/3/7/8/9/6" },
				{ "/4", "/1" }, { "/5", "/2" } };
		Element[] a = new Element[s.length];
		// Each row {x, y, z} asks for the glb of a[x] and a[y] and expects a[z], or no result when
		// z is -1. For {0, 5, 8}, a[5] is deeper in the first dimension and a[0] in the second, so
		// the glb takes the longer path of each and equals a[8]. For {0, 1, -1}, the first paths
		// split at "/9" versus "/1", so no element lies under both.
		int[][] exp = { { 0, 1, -1 }, { 0, 2, 0 }, { 7, 0, 0 }, { 7, 2, 7 },
				{ 0, 3, 0 }, { 0, 4, 0 }, { 0, 5, 8 }, { 0, 6, 8 }, { 0, 7, 0 },
				{ 1, 7, -1 }, { 1, 3, 1 }, { 1, 4, 1 }, { 1, 5, -1 }, { 5, 6, 6 },
				{ 2, 3, 2 }, { 9, 10, -1 } };
		// glb and expected are reused for every row, so a positive row passes only if setToGlbOf
		// replaces all of what glb held before.
		Element glb = new Element(this.par);
		Element expected = new Element(this.par);
		String[] sEmpty = new String[0];
		for (int i = 0; i < s.length; i++) {
			sEmpty = new String[0];
			a[i] = Element.createElement(sEmpty, s[i], this.par);
		}

		// Fuehre Tests aus
		for (int i = 0; i < exp.length; i++) {
			boolean possible = glb.setToGlbOf(a[exp[i][0]], a[exp[i][1]]);
			if (exp[i][2] >= 0) {
				expected.setTo(a[exp[i][2]]);
				Assert.assertTrue(glb.equals(expected));
				Assert.assertTrue(possible);
			} else {
				// For impossible pairs the test checks only the returned flag and that the inputs
				// differ; it does not inspect glb's content.
				Assert.assertFalse(a[exp[i][0]].equals(a[exp[i][1]]));
				Assert.assertFalse(possible);
			}
		}
	}

	@Test
	public final void testLca() {
		// TODO hier nochmal testfaelle uebersichtlicher machen, mehrere tests?
		byte[][] plength = { { 0, 4, 8, 12, 16, 20, 24, 28, 32 },
				{ 0, 4, 8, 12, 16, 20, 24, 28, 32 } };
		// There are three setups. par parses both paths against 4-bit rows. parString gets no rows
		// and a first argument of 2. parMix gets one row and a first argument of 1.
		byte[][] plengthString = new byte[0][];
		byte[][] plengthMix = { { 0, 4, 8, 12, 16, 20, 24, 28, 32 } };
		// Parameter
		this.par = new Parameter(2 - plength.length, plength);
		Parameter parString = new Parameter(2, plengthString);
		Parameter parMix = new Parameter(1, plengthMix);

		// Erzeuge Elemente
		String[][] s = { { "/1/3/4/9", "/1/3/5/3/7/8/9/6" }, { "/1/3/4/1", "/1/3/5/3" },
				{ "/1/3/4", "/1/3/5/3" }, { "/1", "/1/3/5/3/4/8" },
				{ "/1", "/1/3/5/3" }, { "*", "*" }, { "*", "/1/3" },
				{ "/1/3/4/9/6", "*" }, { "/1/3/4", "*" }, { "*", "/1" }, { "/4", "/1" },
				{ "/5", "/2" }, { "/1", "*" } };
		Element[] a = new Element[s.length];
		Element[] b = new Element[s.length];
		Element[] c = new Element[s.length];
		// Each row {x, y, z} expects the lca of elements x and y to equal element z, checked in
		// both call orders. For {10, 1, 9}, "/4" and "/1/3/4/1" share nothing and give "*", while
		// "/1" is an ancestor of "/1/3/5/3", so the result is "*", "/1", which is element 9.
		int[][] exp = { { 0, 1, 2 }, { 0, 3, 4 }, { 1, 5, 5 }, { 3, 5, 5 },
				{ 2, 6, 6 }, { 4, 6, 6 }, { 1, 7, 8 }, { 3, 7, 12 }, { 10, 1, 9 },
				{ 10, 0, 9 }, { 3, 11, 5 }, { 1, 11, 5 }, { 7, 11, 5 }, { 10, 11, 5 } };
		String[] tmp1 = new String[1];
		String[] tmp2 = new String[1];
		for (int i = 0; i < s.length; i++) {
			// Fresh arrays for each element, so no two elements are built from the same array
			// object.
			tmp1 = new String[1];
			tmp2 = new String[1];
			tmp1[0] = s[i][0];
			tmp2[0] = s[i][1];
			// The same pair goes into the second array for par and into the first array for
			// parString, and is split one path per array for parMix. The same exp table must then
			// hold for all three.
			a[i] = Element.createElement(null, s[i], this.par);
			b[i] = Element.createElement(s[i], null, parString);
			c[i] = Element.createElement(tmp1, tmp2, parMix);
		}

		// Vergleiche lca
		for (int i = 0; i < exp.length; i++) {
			Element lca = a[exp[i][0]].getLca(a[exp[i][1]]);
			Assert.assertTrue(lca.equals(a[exp[i][2]]));
			lca = a[exp[i][1]].getLca(a[exp[i][0]]);
			Assert.assertTrue(lca.equals(a[exp[i][2]]));
		}
		for (int i = 0; i < exp.length; i++) {
			Element lca = b[exp[i][0]].getLca(b[exp[i][1]]);
			Assert.assertTrue(lca.equals(b[exp[i][2]]));
			lca = b[exp[i][1]].getLca(b[exp[i][0]]);
			Assert.assertTrue(lca.equals(b[exp[i][2]]));
		}
		for (int i = 0; i < exp.length; i++) {
			Element lca = c[exp[i][0]].getLca(c[exp[i][1]]);
			Assert.assertTrue(lca.equals(c[exp[i][2]]));
			lca = c[exp[i][1]].getLca(c[exp[i][0]]);
			Assert.assertTrue(lca.equals(c[exp[i][2]]));
		}
	}

	@Test
	public final void testHashCode() {
		// No bit-length rows and a first argument of 2, so both paths are passed in the first
		// array and letters such as "/a" are accepted.
		byte[][] plength = new byte[0][];
		// Parameter
		this.par = new Parameter(2 - plength.length, plength);
		this.pa = new PartAncHHH(0.0, this.par);

		// Erzeuge Elemente
		String[] e1 = { "/a/b/c/d", "/1/2/3/4" };
		String[] e2 = { "/a/b/c", "/1/2" };
		String[] e3 = { "/a/b/c/d", "/1/2/3/4" };
		String[] e4 = { "*", "*" };
		String[] n1 = new String[0];
		String[] n2 = new String[0];
		String[] n3 = new String[0];
		String[] n4 = new String[0];
		Element m1 = Element.createElement(e1, n1, this.par);
		Element m2 = Element.createElement(e2, n2, this.par);
		Element m3 = Element.createElement(e3, n3, this.par);
		Element m4 = Element.createElement(e4, n4, this.par);

		// For these elements hashCode is expected to equal the String hash of both paths joined,
		// for example "/a/b/c" + "/1/2" = "/a/b/c/1/2", and "**" for the root. m1 and m3 come from
		// equal content in separate arrays, so they must hash alike.
		String s1 = e1[0] + e1[1];
		String s2 = e2[0] + e2[1];
		String s3 = e3[0] + e3[1];
		String s4 = e4[0] + e4[1];

		Assert.assertTrue(s1.hashCode() == m1.hashCode());
		Assert.assertTrue(s2.hashCode() == m2.hashCode());
		Assert.assertTrue(s3.hashCode() == m3.hashCode());
		Assert.assertTrue(s4.hashCode() == m4.hashCode());

		Assert.assertFalse(s3.hashCode() == m2.hashCode());
		Assert.assertFalse(s4.hashCode() == m2.hashCode());
		Assert.assertTrue(m1.hashCode() == m3.hashCode());
		Assert.assertFalse(m4.hashCode() == m2.hashCode());
		Assert.assertFalse(m3.hashCode() == m2.hashCode());
	}

	@Test
	public final void testEqualsObject() {
		// Arrays.asList writes through to aUnsort, so sorting the list sorts the array in place
		// before the comparisons.
		List<Element> lUnsort = Arrays.asList(this.aUnsort);
		Collections.sort(lUnsort);
		lUnsort.toArray(this.aUnsort);

		for (int i = 0; i < this.aSorted.length; i++) {
			for (int j = 0; j < this.aSorted.length; j++) {
				// Pairs 2 and 3 of aSorted hold the same paths, so those two indices are the only
				// off-diagonal equal pair. After sorting, aUnsort must agree with aSorted for
				// every index pair.
				if ((i == j) | ((i == 2 & j == 3) | (i == 3 & j == 2))) {
					Assert.assertTrue(this.aSorted[i].equals(this.aSorted[j]));
					Assert.assertTrue(this.aUnsort[i].equals(this.aUnsort[j]));
					Assert.assertTrue(this.aSorted[i].equals(this.aUnsort[j]));
					Assert.assertTrue(this.aUnsort[i].equals(this.aSorted[j]));
				} else {
					Assert.assertFalse(this.aSorted[i].equals(this.aSorted[j]));
					Assert.assertFalse(this.aUnsort[i].equals(this.aUnsort[j]));
					Assert.assertFalse(this.aSorted[i].equals(this.aUnsort[j]));
					Assert.assertFalse(this.aUnsort[i].equals(this.aSorted[j]));
				}
			}
		}
	}

	@Test
	public final void testCompareTo() {
		// Entries 2 and 3 are equal, so compareTo gives 0 in both orders. The other pairs check
		// that swapping the operands flips the sign.
		Assert.assertTrue(this.aSorted[0].compareTo(this.aSorted[1]) < 0);
		Assert.assertTrue(this.aSorted[1].compareTo(this.aSorted[0]) > 0);
		Assert.assertTrue(this.aSorted[2].compareTo(this.aSorted[2]) == 0);
		Assert.assertTrue(this.aSorted[2].compareTo(this.aSorted[3]) == 0);
		Assert.assertTrue(this.aSorted[3].compareTo(this.aSorted[2]) == 0);
		Assert.assertTrue(this.aSorted[5].compareTo(this.aSorted[8]) < 0);
		Assert.assertTrue(this.aSorted[8].compareTo(this.aSorted[5]) > 0);
		Assert.assertTrue(this.aSorted[4].compareTo(this.aSorted[7]) < 0);
		Assert.assertTrue(this.aSorted[7].compareTo(this.aSorted[4]) > 0);

		List<Element> lUnsort = Arrays.asList(this.aUnsort);
		List<Element> lSorted = Arrays.asList(this.aSorted);

		// Before sorting, the three-place rotation makes the lists differ.
		Assert.assertFalse(lUnsort.equals(lSorted));

		// Sorting the rotated list restores aSorted, and shuffling before a second sort shows the
		// result does not depend on the starting order.
		Collections.sort(lUnsort);
		Assert.assertTrue(lUnsort.equals(lSorted));
		Collections.shuffle(lUnsort);
		Collections.sort(lUnsort);
		Assert.assertTrue(lUnsort.equals(lSorted));
	}

	/**
	 * equals(null) must return false for every element, and compareTo(null) must throw
	 * NullPointerException. A failed assertion in the loop would raise AssertionError instead and
	 * fail the test.
	 */
	@Test(expected = NullPointerException.class)
	public final void testNull() {
		for (int i = 0; i < this.aSorted.length; i++) {
			Assert.assertFalse(this.aSorted[i].equals(null));
		}
		this.aSorted[4].compareTo(null);
	}

	@Test
	public final void testTurnIntoParent() {
		// Five steps of 6 bits after 0, so a path can have five parts, as in "/1/3/4/1/6".
		byte[][] plength = { { 0, 6, 12, 18, 24, 32 }, { 0, 6, 12, 18, 24, 32 } };
		this.par = new Parameter(2 - plength.length, plength);
		this.pa = new PartAncHHH(0.0, this.par);

		String[] emptyStr = new String[0];

		String[][] s = { { "/1/3/4/1", "/1/3/5/3" }, { "/1/3/4/1/6", "/1/3" },
				{ "/1", "*" }, { "*", "/1/3/5/3" }, { "/1", "/1/3/5/3" }, { "*", "*" } };

		// p0 and p1 are s with the last part of the first or the second path removed. A "*" path
		// has no parent and stays "*".
		String[][] p0 = { { "/1/3/4", "/1/3/5/3" }, { "/1/3/4/1", "/1/3" },
				{ "*", "*" }, { "*", "/1/3/5/3" }, { "*", "/1/3/5/3" }, { "*", "*" } };

		String[][] p1 = { { "/1/3/4/1", "/1/3/5" }, { "/1/3/4/1/6", "/1" },
				{ "/1", "*" }, { "*", "/1/3/5" }, { "/1", "/1/3/5" }, { "*", "*" } };

		// In each case here, hasPar is false just where that dimension's path is "*".
		boolean[][] hasPar = { { true, true }, { true, true }, { true, false },
				{ false, true }, { true, true }, { false, false } };

		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < s.length; i++) {
				// Each pass rebuilds the aUnsort entries from s, so the j = 1 pass starts from
				// unmodified elements.
				this.aUnsort[i] = Element.createElement(emptyStr.clone(), s[i], this.par);

				Element a = Element.createElement(emptyStr.clone(), s[i], this.par);
				Element parent0 = Element.createElement(emptyStr.clone(), p0[i], this.par);
				Element parent1 = Element.createElement(emptyStr.clone(), p1[i], this.par);

				// b is a snapshot taken before turnIntoParent changes the element.
				Element b = this.aUnsort[i].clone();
				Assert.assertTrue(this.aUnsort[i].turnIntoParent(j) == hasPar[i][j]);
				if (j == 0) {
					Assert.assertTrue(this.aUnsort[i].equals(parent0));
				} else {
					Assert.assertTrue(this.aUnsort[i].equals(parent1));
				}

				// a, built separately, equals the snapshot b. b differs from the result just when
				// a parent existed, so a refused turnIntoParent leaves the element as it was.
				Assert.assertTrue(a.equals(b));
				Assert.assertTrue(b.equals(a));
				Assert.assertTrue(b.equals(this.aUnsort[i]) != hasPar[i][j]);
			}
		}
	}

	@Test
	public final void testGetLevel() {
		byte[][] plength = { { 0, 6, 12, 18, 24, 32 }, { 0, 6, 12, 18, 24, 32 } };
		this.par = new Parameter(2 - plength.length, plength);
		this.pa = new PartAncHHH(0.0, this.par);

		String[] emptyStr = new String[0];

		String[][] s = { { "/1/3/4/1", "/1/3/5/3" }, { "/1/3/4/1/6", "/1/3" },
				{ "/1", "*" }, { "*", "/1/3/5/3" }, { "/1", "/1/3/5/3" }, { "*", "*" } };

		// getLevel counts path parts, with "*" counting as 0, and getL is their sum: {5, 2} gives
		// 7 and {0, 4} gives 4.
		int[][] expLevel = { { 4, 4 }, { 5, 2 }, { 1, 0 }, { 0, 4 }, { 1, 4 },
				{ 0, 0 } };
		int[] expL = { 8, 7, 1, 4, 5, 0 };
		boolean[][] hasPar = { { true, true }, { true, true }, { true, false },
				{ false, true }, { true, true }, { false, false } };
		for (int i = 0; i < s.length; i++) {
			this.aUnsort[i] = Element.createElement(emptyStr.clone(), s[i], this.par);
			Assert.assertTrue(this.aUnsort[i].getL() == expL[i]);
			for (int j = 0; j < 2; j++) {
				Assert.assertTrue(this.aUnsort[i].getLevel(j) == expLevel[i][j]);
				Assert.assertTrue(this.aUnsort[i].hasParent(j) == hasPar[i][j]);
			}
		}
		// A new Element(par) reports level 0 in both dimensions and getL 0.
		Element a = new Element(this.par);
		Assert.assertTrue(a.getL() == 0);
		for (int j = 0; j < 2; j++) {
			Assert.assertTrue(a.getLevel(j) == 0);
		}
	}

	@Test
	public final void testHack() {
		// One bit-length row and a first argument of 1. The first path goes into its own array in
		// the first argument and the second path into the second argument, as in makeMixed. The
		// checks then mirror testSetTo for this split.
		byte[][] plength = { { 0, 8, 16, 24, 32 } };
		this.par = new Parameter(2 - plength.length, plength);
		this.pa = new PartAncHHH(0.0, this.par);

		String[] st = { "/1/3/4/1", "/1/3/5/3", "/1/3/4/1", "/1/5/2/1", "/1/5/9/1",
				"/1/3/4/1", "/1/5/9/1", "/1/3/4/1", "/1/5/9/1", "/1/5/9/6",
				"/2/4/4/7", "/2/5/1/9", "/3/5/2/7", "/3/5/2/8", "/3/5/2/9",
				"/3/5/6/1", "/3/5/7/8", "/1/3/4/1" };
		// Same three-place rotation as in setUp, but each pair is split across the two arrays.
		int off = 6;
		for (int i = 0; i < this.aUnsort.length; i++) {
			String[] mda = new String[1];
			String[] mdb = new String[1];
			mda[0] = st[(2 * i + off) % 18];
			mdb[0] = st[(2 * i + off + 1) % 18];
			this.aUnsort[i] = Element.createElement(mda, mdb, this.par);
			mda = new String[1];
			mdb = new String[1];
		}
		for (int i = 0; i < this.aSorted.length; i++) {
			String[] mda = new String[1];
			String[] mdb = new String[1];
			mda[0] = st[2 * i];
			mdb[0] = st[2 * i + 1];
			this.aSorted[i] = Element.createElement(mda, mdb, this.par);
			mda = new String[1];
			mdb = new String[1];
		}

		String[] s1 = { "/9/9/9/9", "/3/4/5/6" };
		String[] s2 = { "/1/3/4/1", "/1/3/5/3" };
		String[] s3 = { "/1", "/1/3/5" };
		String[] s4 = { "*", "*" };
		String[] s5 = { "*", "/3/4" };
		String[] s6 = { "/9/9/9", "*" };
		String[] s11 = { "/9", "/3/4/5" };
		String[] s12 = { "/1/3/4/1", "/1/3/5" };
		String[] s13 = { "/127/112/111/109", "/102/110/101/104" };
		String[] s14 = { "/127/112/111/109", "/102/110/101" };
		String[] s15 = { "/128/112/111/154", "/102/110/101/104" };
		String[] s16 = { "/128/112/111/154", "/102/110/101" };
		int[] label = { 1, 3 };
		int[] label2 = { 0, 0 };
		int[] label5 = { 0, 2 };
		int[] label6 = { 3, 0 };
		int[] label7 = { 3, 5 };

		// clone holds "/1/3/4/1", "/1/3/5/3", which is s2.
		Element clone = this.aSorted[0].clone();

		Element a = clone.clone();
		Element b = clone.clone();
		// Cloning keeps the hash, and only the parent steps change it.
		Assert.assertTrue(a.hashCode() == clone.hashCode());
		Assert.assertTrue(a.hasParent(0));
		Assert.assertTrue(a.hasParent(1));
		Assert.assertTrue(a.turnIntoParent(0));
		Assert.assertTrue(b.hashCode() == clone.hashCode());
		Assert.assertTrue(b.turnIntoParent(1));
		Assert.assertFalse(a.equals(clone));
		Assert.assertFalse(a.hashCode() == clone.hashCode());
		Assert.assertFalse(b.hashCode() == clone.hashCode());

		Assert.assertTrue(a.isGenOf(clone));
		Assert.assertTrue(b.isGenOf(clone));
		Assert.assertFalse(clone.isGenOf(a));
		Assert.assertFalse(clone.isGenOf(b));
		Assert.assertFalse(b.isGenOf(a));

		String[] mda = new String[1];
		String[] mdb = new String[1];
		mda[0] = s1[0];
		mdb[0] = s1[1];
		a = Element.createElement(mda, mdb, this.par);
		// setTo copies between separately created elements even when the paths sit in different
		// arrays.
		b.setTo(a);
		Assert.assertTrue(a.equals(b));
		a.turnIntoParent(1);
		Assert.assertFalse(a.equals(b));
		mda = new String[1];
		mdb = new String[1];
		mda[0] = s2[0];
		mdb[0] = s2[1];
		a = Element.createElement(mda, mdb, this.par);

		a = this.makeMixed(s2, this.par);
		Assert.assertTrue(a.hashCode() == clone.hashCode());
		Assert.assertTrue(a.equals(clone));
		Assert.assertTrue(a.generalizeTo(label));
		mda = new String[1];
		mdb = new String[1];
		mda[0] = s3[0];
		mdb[0] = s3[1];
		b = Element.createElement(mda, mdb, this.par);
		Assert.assertTrue(a.hashCode() == b.hashCode());
		Assert.assertTrue(a.equals(b));
		Assert.assertFalse(a.generalizeTo(label6));

		a = this.makeMixed(s2, this.par);
		Assert.assertTrue(a.generalizeTo(label2));
		b = this.makeMixed(s4, this.par);
		Assert.assertTrue(a.hashCode() == b.hashCode());
		Assert.assertTrue(a.equals(b));
		Assert.assertFalse(a.generalizeTo(label));

		a = this.makeMixed(s1, this.par);
		b = this.makeMixed(s5, this.par);
		Assert.assertFalse(a.equals(b));
		Assert.assertTrue(a.generalizeTo(label5));
		Assert.assertTrue(a.equals(b));
		Assert.assertFalse(a.generalizeTo(label));

		a = this.makeMixed(s1, this.par);
		b = this.makeMixed(s6, this.par);
		Assert.assertFalse(a.equals(b));
		Assert.assertTrue(a.generalizeTo(label6));
		Assert.assertTrue(a.equals(b));
		Assert.assertFalse(a.generalizeTo(label));

		a = this.makeMixed(s1, this.par);
		b = this.makeMixed(s11, this.par);
		Assert.assertFalse(a.generalizeTo(label7));
		Assert.assertFalse(a.equals(b));
		Assert.assertTrue(a.generalizeTo(label));
		Assert.assertTrue(a.equals(b));

		a = this.makeMixed(s2, this.par);
		b = this.makeMixed(s2, this.par);
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 4);
		Assert.assertTrue(a.hasParent(1));
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 4);
		Assert.assertTrue(a.equals(b));
		Assert.assertTrue(a.turnIntoParent(1));
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 3);
		Assert.assertFalse(a.equals(b));
		b = this.makeMixed(s12, this.par);
		Assert.assertTrue(a.equals(b));

		// test if parent is correctly generated
		a = this.makeMixed(s2, this.par);
		b = a.clone();
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 4);
		Assert.assertTrue(a.turnIntoParent(0));
		Assert.assertTrue(a.turnIntoParent(0));
		Assert.assertTrue(a.getLevel(0) == 2);
		Assert.assertTrue(a.getLevel(1) == 4);
		int cont = 0;
		while (a.hasParent(1)) {
			cont++;
			Assert.assertTrue(a.turnIntoParent(1));
			Assert.assertTrue(a.getLevel(0) == 2);
			Assert.assertTrue(a.getLevel(1) == 4 - cont);
		}
		Assert.assertTrue(b.getLevel(0) == 4);
		Assert.assertTrue(b.getLevel(1) == 4);

		// The levels match those in testSetTo although the first path is now given through the
		// first array.
		a = this.makeMixed(s13, this.par);
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 4);
		a = this.makeMixed(s14, this.par);
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 3);

		a = this.makeMixed(s15, this.par);
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 4);
		a = this.makeMixed(s16, this.par);
		Assert.assertTrue(a.getLevel(0) == 4);
		Assert.assertTrue(a.getLevel(1) == 3);
	}

	/**
	 * Splits a two-path array into two one-element arrays: the first path for createElement's
	 * first argument and the second path for its second.
	 */
	private Element makeMixed(String[] s, Parameter par) {
		String[] mda = new String[1];
		String[] mdb = new String[1];
		mda[0] = s[0];
		mdb[0] = s[1];
		return Element.createElement(mda, mdb, par);
	}
}
