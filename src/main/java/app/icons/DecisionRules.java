/*
 * Turns a voter result's decision and signal strings into a typed DecisionResult. It also builds a
 * fixed, fully abstaining FallbackDecision for a scene. resolve matches the raw signal against
 * signalOrder and picks action and strength from the decision string. buildFallback ignores any
 * voter and fills every field with abstain or INSUFFICIENT_SIGNAL values.
 */
package app.icons;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class DecisionRules {
    /**
     * These are the six decision strings that match the cases resolve switches on.
     */
    public static final Set<String> decisionValues = Set.of(new String[]{"disabled", "abstain", "strong_move", "weak_move", "strong_stay", "weak_stay"});
    public static final Set<String> sourceValues = Set.of(new String[]{"har", "network", "fresh_gps"});
    /**
     * Order matters here: resolve takes the first entry that matches. INSUFFICIENT_SIGNAL is
     * listed last and is also the default when nothing matches.
     */
    public static final List<SignalKind> signalOrder = List.of(new SignalKind[]{SignalKind.HAR_BYCAR, SignalKind.HAR_WALKING_TIMEOUT, SignalKind.HAR_STATIC_NETWORK_STABLE, SignalKind.HAR_CONSECUTIVE_BY_CAR, SignalKind.HAR_CONSECUTIVE_WALKING_STRONG, SignalKind.HAR_CONSECUTIVE_WALKING_WEAK, SignalKind.HAR_RECENT_STATIC, SignalKind.HAR_FOLLOWUP_PENDING, SignalKind.NETWORK_ENVIRONMENT_CHANGED, SignalKind.FRESH_GPS_AGE_SHORT, SignalKind.INSUFFICIENT_SIGNAL});

    public static DecisionResult resolve(GpsCacheDecisionVoterResult result) {
        String raw = result.signal;
        SignalKind matched = null;
        // first signal whose enum name or signal value equals the raw signal, ignoring case
        for (SignalKind candidate : signalOrder) {
            if (candidate.name().equalsIgnoreCase(raw) || candidate.getSignalValue().equalsIgnoreCase(raw)) {
                matched = candidate;
                break;
            }
        }
        // An unmatched signal becomes INSUFFICIENT_SIGNAL, but the raw string is still kept in
        // move and stay results. For example, raw "foo" with weak_move gives MOVE, WEAK,
        // INSUFFICIENT_SIGNAL, "foo".
        if (matched == null) {
            matched = SignalKind.INSUFFICIENT_SIGNAL;
        }
        // A null decision makes this String switch throw NullPointerException. Any unlisted string
        // reaches the default and abstains.
        switch (result.decision) {
            case "weak_move":
                return new DecisionResult(result.source, DecisionAction.MOVE, DecisionStrength.WEAK, matched, result.signal);
            case "weak_stay":
                return new DecisionResult(result.source, DecisionAction.STAY, DecisionStrength.WEAK, matched, result.signal);
            case "abstain":
                // Abstaining results carry STRONG strength and drop both the signal kind and the
                // raw signal, even when a signal matched.
                return new DecisionResult(result.source, DecisionAction.ABSTAIN, DecisionStrength.STRONG, (SignalKind) null, (String) null);
            case "disabled":
                return new DecisionResult(result.source, DecisionAction.ABSTAIN, DecisionStrength.STRONG, (SignalKind) null, (String) null);
            case "strong_move":
                return new DecisionResult(result.source, DecisionAction.MOVE, DecisionStrength.STRONG, matched, result.signal);
            case "strong_stay":
                return new DecisionResult(result.source, DecisionAction.STAY, DecisionStrength.STRONG, matched, result.signal);
            default:
                break;
        }
        return new DecisionResult(result.source, DecisionAction.ABSTAIN, DecisionStrength.STRONG, (SignalKind) null, (String) null);
    }

    /**
     * Always returns BUSINESS_DECIDE mode with the "policy_fallback" reason and abstain in every
     * vote field. The scene name is lowercased with Locale.ROOT, so the output does not change
     * with the device locale.
     */
    public static FallbackDecision buildFallback(SceneType sceneType, long startTime, long endTime, FallbackRecord fallbackRecord, FallbackMeta fallbackMeta) {
        GpsDecisionMode gpsDecisionMode = GpsDecisionMode.BUSINESS_DECIDE;
        SignalKind signalKind = SignalKind.INSUFFICIENT_SIGNAL;
        String signalValue = SignalKind.INSUFFICIENT_SIGNAL.getSignalValue();
        String name = ((Enum) sceneType).name();
        return new FallbackDecision(gpsDecisionMode, signalKind, "policy_fallback", startTime, endTime, "abstain|abstain|abstain", "abstain", "abstain", "abstain", "INSUFFICIENT_SIGNAL", "INSUFFICIENT_SIGNAL", "INSUFFICIENT_SIGNAL", fallbackRecord, fallbackMeta, signalValue, name.toLowerCase(Locale.ROOT), "", "");
    }
}
