/*
 * Declares one public int constant, DEFAULT_VALUE, set to zero.
 */
package app.icons;

public final class DefaultCodes {
    public static final int DEFAULT_VALUE = 0;
}
