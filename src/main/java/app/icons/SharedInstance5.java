/*
 * Holds one eagerly created INSTANCE that carries no state.
 */
package app.icons;

public final class SharedInstance5 {
    public static final SharedInstance5 INSTANCE = new SharedInstance5();
}
