/*
 * Holds a Lazy made by LazyFactory from a new ExecutorFactory.
 */
package app.icons;

public final class ExecutorHolder {
    public final kotlin.Lazy executor = LazyFactory.create(new ExecutorFactory());
}
