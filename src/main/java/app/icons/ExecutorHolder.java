/*
 * Holds the Lazy of the executor that a new ExecutorFactory makes on first use.
 */
package app.icons;

public final class ExecutorHolder {
    public final kotlin.Lazy executor = kotlin.LazyKt.lazy(new ExecutorFactory());
}
