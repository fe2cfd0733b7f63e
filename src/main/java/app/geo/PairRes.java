/*
 * Two fixed int constants, each assigned once in a static initializer.
 */
package app.geo;

public final class PairRes {
    public static final int firstStringId;
    public static final int secondStringId;

    static {
        firstStringId = 2131952684;
        secondStringId = 2131952685;

    }
}
