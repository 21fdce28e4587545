/*
 * How a continuous session ended.
 */
package app.icons;

public enum CancelReason {
    START_FAILED, APP_BACKGROUND, BUSINESS_CANCELLED, POLICY_INVALIDATED, SDK_DEINITIALIZED
}
