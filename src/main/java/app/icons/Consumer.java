/*
 * Receives one value, such as the location that a request ends with.
 */
package app.icons;

public interface Consumer<T> {
    void accept(T value);
}
