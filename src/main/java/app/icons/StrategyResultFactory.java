/*
 * Builds strategy results: success with code 0, or failure with a message and a code that must be
 * negative; for example, -3 is accepted, while 0 or 5 throws IllegalArgumentException.
 */
package app.icons;

public final class StrategyResultFactory {
    public static StrategyResult2 success(LocationContext locationContext) {
        return new StrategyResult2(locationContext, 0);
    }

    public static StrategyResult2 failure(LocationContext locationContext, int i, String str) {
        if (i >= 0) {
            String message = StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("Error code must be negative, got ").append(i));
            throw new IllegalArgumentException(message);
        }
        return new StrategyResult2(locationContext, i, str);
    }
}
