/*
 * Told by the consent controller when its state changes.
 */
package app.icons;

public interface LocationTask {
    void dispatchResult();
}
