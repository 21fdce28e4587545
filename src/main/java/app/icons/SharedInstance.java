/*
 * Holds one eagerly created INSTANCE that carries no state.
 */
package app.icons;

public final class SharedInstance {
    public static final SharedInstance INSTANCE = new SharedInstance();
}
