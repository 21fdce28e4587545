/*
 * Stand-in for the permission framework's holder of custom info on a cert.
 */
package com.bytedance.bpea.basics;

public interface CustomInfoHolder {
    void attachCustomInfo(String key, Object value);
}
