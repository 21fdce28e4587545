/*
 * Declares an empty final class with no fields or methods.
 */
package app.icons;

public final class PlaceholderSeven {
}
