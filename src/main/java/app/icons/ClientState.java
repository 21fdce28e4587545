/*
 * Lifecycle of a continuous session registration.
 */
package app.icons;

public enum ClientState {
    STARTING, ACTIVE, STOPPING
}
