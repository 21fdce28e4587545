/*
 * Handle for a single location job; stop cancels the job and returns true on every call.
 */
package app.icons;

public final class SingleLocationHandle implements LocationHandle {
    public final LocationJob job;

    public SingleLocationHandle(LocationJob job) {
        this.job = job;
    }

    @Override
    public boolean stop() {
        this.job.cancel();
        return true;
    }
}
