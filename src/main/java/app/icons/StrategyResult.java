/*
 * Immutable outcome of a strategy run: the possibly replaced context plus an error code and
 * message.
 */
package app.icons;

public final class StrategyResult {
    public static final int ERR_NONE = 0;
    public final LocationContext context;
    public final int errCode;
    public final String errMsg;

    /**
     * Any non-zero code counts as an error, including the negative codes from
     * StrategyResultFactory.failure.
     */
    public final boolean hasError() {
        return this.errCode != ERR_NONE;
    }

    public StrategyResult(LocationContext context, int errCode) {
        // The two-argument form sets the message to an empty string, so errMsg is never null on
        // this path.
        this(context, errCode, "");
    }

    public StrategyResult(LocationContext context, int errCode, String errMsg) {
        this.context = context;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public final String toString() {
        return StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("StrategyResult(context=").append(this.context).append(", errCode=").append(this.errCode)
                .append(", errMsg=").append(this.errMsg).append(')'));
    }
}
