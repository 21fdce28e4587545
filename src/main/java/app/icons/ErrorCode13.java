/*
 * Why a continuous session could not start or had to end.
 */
package app.icons;

public enum ErrorCode13 {
    AGE_RESTRICTED, CONTINUOUS_NOT_ALLOWED, NOT_INITIALIZED, REGION_BLOCKED, CONCURRENT_LIMIT_REACHED, NO_PROVIDER, SYSTEM_REGISTRATION_FAILED, UNSUPPORTED
}
