/*
 * Holds a LazyValue2 made by LazyFactory2 from a new ExecutorFactory.
 */
package app.icons;

public final class ExecutorHolder14 {
    public final kotlin.Lazy executor = LazyFactory2.create(new ExecutorFactory());
}
