/*
 * Address that the server resolves for a location: country, admin area, city and district areas,
 * the street-level parts, and the encrypted cells it was resolved with.
 */
package com.bytedance.i18n.location.api;

import java.util.List;

public class Address {
    public AreaModel country;
    public AreaModel adminArea;
    public AreaModel city;
    public AreaModel district;
    public List<AreaModel> subdivisions;
    public String road;
    public String street;
    public String postalCode;
    public String encryptedGeoHash;
    public String encryptedH3;
    public String encryptedS2;

    /** Copies the address with the given subdivisions; mask bit 3 keeps the original list instead. */
    public static Address copy(Address source, List<AreaModel> subdivisions, int mask) {
        Address a = new Address();
        a.country = source.country;
        a.adminArea = source.adminArea;
        a.city = source.city;
        a.district = source.district;
        a.subdivisions = (mask & 8) == 0 ? subdivisions : source.subdivisions;
        a.road = source.road;
        a.street = source.street;
        a.postalCode = source.postalCode;
        a.encryptedGeoHash = source.encryptedGeoHash;
        a.encryptedH3 = source.encryptedH3;
        a.encryptedS2 = source.encryptedS2;
        return a;
    }

    @Override
    public String toString() {
        return "Address(country=" + country + ", adminArea=" + adminArea + ", city=" + city + ", district=" + district + ")";
    }
}
