/*
 * One administrative area of an address: its geo-name id, code and name.
 */
package com.bytedance.i18n.location.api;

public class AreaModel {
    public Long geoNameId;
    public String code;
    public String name;

    @Override
    public String toString() {
        return "AreaModel(geoNameId=" + geoNameId + ", code=" + code + ", name=" + name + ")";
    }
}
