/*
 * Stops one listener of a continuous location session; stop returns whatever removeListener
 * reports and leaves other listeners in the session alone.
 */
package app.icons;

public final class ContinuousLocationHandle implements LocationHandle {
    public final ContinuousLocationSession session;
    public final LocationUpdateListener listener;

    public ContinuousLocationHandle(ContinuousLocationSession session, LocationUpdateListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public boolean stop() {
        return this.session.removeListener(this.listener);
    }
}
