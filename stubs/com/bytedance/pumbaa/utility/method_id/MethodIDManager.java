/*
 * Stand-in for the method tracer: each thread keeps a stack of the method ids it entered; push
 * always succeeds.
 */
package com.bytedance.pumbaa.utility.method_id;

import java.util.ArrayDeque;

public final class MethodIDManager {
    private static final ThreadLocal<ArrayDeque<Integer>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private MethodIDManager() {
    }

    public static boolean push(int methodId) {
        STACK.get().push(methodId);
        return true;
    }

    public static void pop() {
        STACK.get().poll();
    }
}
