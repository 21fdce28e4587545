/*
 * Stand-in for the permission framework's cert: the named token that a guarded API call carries,
 * with its dataflow id and the custom info attached to it.
 */
package com.bytedance.bpea.basics;

import java.util.HashMap;
import java.util.Map;

public class Cert implements CustomInfoHolder {
    private final String token;
    private final int dataflowId;
    private final Map<String, Object> customInfo = new HashMap<>();

    public Cert(String token, int dataflowId) {
        this.token = token;
        this.dataflowId = dataflowId;
    }

    public String certToken() {
        return token;
    }

    @Override
    public void attachCustomInfo(String key, Object value) {
        customInfo.put(key, value);
    }

    @Override
    public String toString() {
        return "Cert(" + token + ", " + dataflowId + ", " + customInfo + ")";
    }
}
