/*
 * One fixed int constant, set once in a static initializer.
 */
package app.res;

public final class StyleRes {
    public static final int resId;

    static {
        resId = 2131427767;

    }
}
