/*
 * Immutable latitude/longitude pair with value-based equality, hashing and formatted text.
 */
package com.uber.h3core.util;

import common.PlatformHooks;

import java.util.Objects;

public class LatLng {
  public final double lat;
  public final double lng;

  @Override
  public int hashCode() {

    return Objects.hash(lat, lng);
  }

  @Override
  public String toString() {
    return PlatformHooks.formatString("LatLng{lat=%f, lng=%f}", new Object[]{lat, lng});
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    LatLng latLng = (LatLng) obj;

    // Double.compare makes NaN equal to NaN and tells 0.0 from -0.0, which keeps equals consistent
    // with the boxed-Double hashing in hashCode.
    if (Double.compare(latLng.lat, lat) != 0) {
      return false;
    }
    return Double.compare(latLng.lng, lng) == 0;
  }

  public LatLng(double lat, double lng) {
    this.lat = lat;
    this.lng = lng;
  }
}
