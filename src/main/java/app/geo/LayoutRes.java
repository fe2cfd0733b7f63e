/*
 * One fixed int constant, assigned once when the class loads.
 */
package app.geo;

public final class LayoutRes {
    public static final int layoutId;

    static {
        layoutId = 2131427429;

    }
}
