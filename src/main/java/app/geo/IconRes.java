/*
 * Two fixed int constants, each assigned once in a static initializer.
 */
package app.geo;

public final class IconRes {
    public static final int primaryIcon;
    public static final int secondaryIcon;

    static {
        primaryIcon = 2131230828;
        secondaryIcon = 2131230829;

    }
}
