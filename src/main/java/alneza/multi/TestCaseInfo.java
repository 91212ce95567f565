/*
 * Pairs an Element prefix with a test case number.
 */
package alneza.multi;

public class TestCaseInfo {

    public Element prefix;
    public int number;

    public TestCaseInfo(Element prefix, int number) {
        this.prefix = prefix;
        this.number = number;
    }

}
