/*
 * Names four algorithm variants, each carrying a display label that toString returns instead of
 * the constant name.
 */
package alneza.multi;

public enum AlgoType {
    PART_ANC("PartialAncestry"),
    FULL_ANC("FullAncestry"),
    OLD_PART_ANC("OLD_PartialAncestry"),
    OLD_FULL_ANC("OLD_FullAncestry");

    private final String name;

    private AlgoType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
