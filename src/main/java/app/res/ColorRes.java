/*
 * One fixed int constant, set once in a static initializer.
 */
package app.res;

public final class ColorRes {
    public static final int resId;

    static {
        resId = 2130969444;

    }
}
