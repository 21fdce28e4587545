/*
 * Builds a table from each GpsDecisionMode ordinal to switch case numbers 1 to 3. A switch over
 * the enum then stays correct even if the constants are reordered.
 */
package app.icons;

public final class ProcessModeSwitchMap {
    public static final int[] $SwitchMap$app$icons$GpsDecisionMode;

    static {
        int[] map = new int[GpsDecisionMode.values().length];
        // Each entry is guarded on its own. A constant that is absent leaves its slot at 0, which
        // matches no case.
        try {
            map[GpsDecisionMode.REUSE_GPS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[GpsDecisionMode.REFRESH_GPS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[GpsDecisionMode.BUSINESS_DECIDE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$icons$GpsDecisionMode = map;
    }
}
