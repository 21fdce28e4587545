/*
 * Wraps a location consumer so that the owner's validator rechecks the policy at delivery time. If
 * the policy no longer allows it, the delegate receives the validator's fallback data instead of
 * the delivered location.
 */
package app.icons;

import com.bytedance.i18n.location.api.LocationData;

public final class FallbackCallback<T> implements Consumer {
    public final PolicyGatedLocationSource owner;
    public final Consumer<LocationData> delegate;

    public FallbackCallback(PolicyGatedLocationSource owner, Consumer<LocationData> consumer) {
        this.owner = owner;
        this.delegate = consumer;
    }

    @Override
    public final void accept(Object t) {
        this.delegate.accept((LocationData) (!this.owner.validator.isActive(this.owner.policy) ? LocationDataResolver.findLocationDataOrEmpty(this.owner.validator) : t));
    }
}
