/*
 * Outcome of registering a system location listener.
 */
package app.icons;

public enum RegistrationState {
    REGISTERED, BLOCKED, FAILED
}
