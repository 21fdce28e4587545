/*
 * Builds strategy results: success with code 0, or failure with a message and a code that must be
 * negative; for example, -3 is accepted, while 0 or 5 throws IllegalArgumentException.
 */
package app.icons;

public final class StrategyResultFactory {
    public static StrategyResult success(LocationContext context) {
        return new StrategyResult(context, StrategyResult.ERR_NONE);
    }

    public static StrategyResult failure(LocationContext context, int errorCode, String errMsg) {
        if (errorCode >= 0) {
            String message = StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("Error code must be negative, got ").append(errorCode));
            throw new IllegalArgumentException(message);
        }
        return new StrategyResult(context, errorCode, errMsg);
    }
}
