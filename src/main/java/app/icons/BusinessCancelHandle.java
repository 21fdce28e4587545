/*
 * Cancel handle that forwards cancel to the location policy for one request, with reason
 * BUSINESS_CANCELLED and no extra argument.
 */
package app.icons;

public final class BusinessCancelHandle implements HeadingCancelable {
    public final HeadingRegistration request;
    public final LocationPolicy policy;

    public BusinessCancelHandle(HeadingRegistration headingRegistration, LocationPolicy policy) {
        this.request = headingRegistration;
        this.policy = policy;
    }

    @Override
    public void cancel() {
        this.policy.failHeading(this.request, CancelReason.BUSINESS_CANCELLED, null);
    }
}
