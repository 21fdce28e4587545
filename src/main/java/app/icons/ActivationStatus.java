/*
 * The session policy's activation state that decides a session-bound result.
 */
package app.icons;

public enum ActivationStatus {
    ACTIVE, PENDING, BLOCKED_U18
}
