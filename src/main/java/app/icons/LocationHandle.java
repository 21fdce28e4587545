/*
 * A running registration; stop ends it and tells whether that worked.
 */
package app.icons;

public interface LocationHandle {
    boolean stop();
}
