/*
 * State of a heading event.
 */
package app.icons;

public enum HeadingStatus {
    VALID
}
