/*
 * Location need of a true-north heading session.
 */
package app.icons;

public enum HeadingLocationStatus {
    LOCATION_REQUIRED, RECOVERED
}
