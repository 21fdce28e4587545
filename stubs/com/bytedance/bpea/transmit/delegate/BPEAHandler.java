/*
 * Stand-in for the permission framework's handler: a plain Handler on the given looper.
 */
package com.bytedance.bpea.transmit.delegate;

import android.os.Handler;
import android.os.Looper;

public class BPEAHandler extends Handler {
    public BPEAHandler(Looper looper) {
        super(looper);
    }
}
