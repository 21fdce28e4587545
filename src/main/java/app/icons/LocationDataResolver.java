/*
 * Maps a validator's current policy status to a shared LocationData value, and offers a variant
 * that falls back to LocationParser.empty() when no value applies.
 */
package app.icons;

import com.bytedance.i18n.location.api.LocationData;

public final class LocationDataResolver {
    public static final LocationData findLocationData(LocationValidator locationValidator) {
        // Stays null for any status other than PENDING or BLOCKED_U18, so only those two statuses
        // yield data.
        LocationData locationDataEmpty = null;
        // Each link of validator, current policy and status is checked in turn, and a null at any
        // link returns null instead of throwing.
        if (locationValidator == null) {
            return null;
        }
        SessionInfo locationPolicy = locationValidator.current;
        if (locationPolicy == null) {
            return null;
        }
        ActivationStatus activationStatus = locationPolicy.status;
        if (activationStatus == null) {
            return null;
        }
        switch (activationStatus) {
            case PENDING:
                locationDataEmpty = (LocationData) LocationData.pendingValue.getValue();
                break;
            case BLOCKED_U18:
                locationDataEmpty = (LocationData) LocationData.UNDER_18.getValue();
                break;
            default:
                break;
        }
        return locationDataEmpty;
    }

    public static final LocationData findLocationDataOrEmpty(LocationValidator locationValidator) {
        LocationData locationData = findLocationData(locationValidator);
        // A missing validator, policy or status, or a status with no matching case, all fall back
        // to LocationParser.empty().
        return locationData == null ? LocationParser.empty() : locationData;
    }
}
