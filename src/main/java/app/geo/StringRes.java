/*
 * One fixed int constant, assigned once when the class loads.
 */
package app.geo;

public final class StringRes {
    public static final int stringId;

    static {
        stringId = 2131624007;

    }
}
