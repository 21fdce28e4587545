/*
 * Implements both cancel interfaces with a cancel method that does nothing.
 */
package app.icons;

public final class NoOpCancelable implements TrackingCancelable, HeadingCancelable {
    public void cancel() {
        // no-op
    }
}
