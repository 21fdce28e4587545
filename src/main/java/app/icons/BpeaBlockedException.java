/*
 * Thrown when the permission framework blocks a guarded call.
 */
package app.icons;

public final class BpeaBlockedException extends RuntimeException {
    public BpeaBlockedException(String message) {
        super(message);
    }
}
