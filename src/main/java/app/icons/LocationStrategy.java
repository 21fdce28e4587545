/*
 * One step of a strategy stage: it may decline a context, and otherwise returns a result whose
 * context carries the location and options that later steps see.
 */
package app.icons;

public interface LocationStrategy {
    String name();

    int getPriority();

    boolean accepts(LocationContext context);

    StrategyResult execute(LocationContext context);
}
