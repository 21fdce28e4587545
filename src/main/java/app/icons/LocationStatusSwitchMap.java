/*
 * Builds a table that maps each ActivationStatus ordinal to a case number: PENDING maps to 1,
 * BLOCKED_U18 maps to 2, and every other slot stays 0.
 */
package app.icons;

/** Ordinal lookup table for switches over {@link ActivationStatus}. */
public final class LocationStatusSwitchMap {
    public static final int[] $SwitchMap$app$icons$ActivationStatus;

    static {
        int[] mapping = new int[ActivationStatus.values().length];
        // Each store has its own NoSuchFieldError catch, so one failing constant leaves only its
        // own slot at 0.
        try {
            mapping[ActivationStatus.PENDING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ActivationStatus.BLOCKED_U18.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$icons$ActivationStatus = mapping;
    }
}
