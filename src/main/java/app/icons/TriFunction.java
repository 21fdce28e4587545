/*
 * A function of three values, such as the request of one location with its cert, handler and
 * consumer.
 */
package app.icons;

public interface TriFunction<A, B, C, R> {
    R invoke(A a, B b, C c);
}
