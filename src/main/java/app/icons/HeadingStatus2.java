/*
 * Location need of a true-north heading session.
 */
package app.icons;

public enum HeadingStatus2 {
    LOCATION_REQUIRED, RECOVERED
}
