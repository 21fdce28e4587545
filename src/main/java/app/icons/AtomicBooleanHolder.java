/*
 * Wraps one AtomicBoolean, initially false, to share a flag that updates atomically.
 */
package app.icons;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AtomicBooleanHolder {
    public final AtomicBoolean flag = new AtomicBoolean(false);
}
