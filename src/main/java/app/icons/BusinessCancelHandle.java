/*
 * Cancel handle that forwards cancel to the location policy for one request, with reason
 * BUSINESS_CANCELLED and no extra argument.
 */
package app.icons;

public final class BusinessCancelHandle implements HeadingCancelable {
    public final HeadingRegistration request;
    public final LocationPolicy strategy;

    public BusinessCancelHandle(HeadingRegistration headingRegistration, LocationPolicy locationPolicy) {
        this.request = headingRegistration;
        this.strategy = locationPolicy;
    }

    @Override
    public void cancel() {
        this.strategy.failHeading(this.request, CancelReason.BUSINESS_CANCELLED, null);
    }
}
