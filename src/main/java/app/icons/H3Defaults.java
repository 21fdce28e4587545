/*
 * Holds one constant, DEFAULT_VALUE, set to zero.
 */
package app.icons;

public final class H3Defaults {
    public static final int DEFAULT_VALUE = 0;
}
