/*
 * Empty final class with no fields or methods, holding no behavior.
 */
package app.icons;

public final class LocationSessionPlaceholder {
}
