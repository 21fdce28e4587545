/*
 * Schedules an action on the main looper after the given delay. The action is wrapped in a
 * DelayedAction and posted through a new BPEAHandler with PlatformHooks.postDelayedChecked.
 */
package app.icons;

import common.PlatformHooks;

import android.os.Looper;

import com.bytedance.bpea.transmit.delegate.BPEAHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class MainThreadDelayer extends Lambda<Unit> implements Function2<Long, Function0<? extends Unit>, Unit> {
    public MainThreadDelayer() {
        super(2);
    }

    @Override
    public Unit invoke(Long delay, Function0<? extends Unit> action) {
        // A new handler is created for every call.
        PlatformHooks.postDelayed(delay, new BPEAHandler(Looper.getMainLooper()), new DelayedAction(action));
        return Unit.INSTANCE;
    }
}
