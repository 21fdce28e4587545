/*
 * The location client that an app calls: init state, permission levels and flags, the blocked
 * region check, the last error and the asynchronous current location.
 */
package com.bytedance.i18n.location.api

import android.content.Context
import app.icons.Consumer
import app.icons.LocationOptions

interface LocationClient {
    fun isInitialized(): Boolean

    fun isConsented(): Boolean

    fun getErrorCode(): Int

    fun checkBlockedRegion(): Pair<Boolean, String?>

    fun isInAppPreciseEnabled(): Boolean

    fun getInAppPermissionLevel(): Int

    fun getLocationPermissionLevel(context: Context?): Int

    fun getSystemPermissionLevel(context: Context?): Int

    fun isPreciseLocationGranted(context: Context?): Boolean

    fun isCoarseLocationGranted(context: Context?): Boolean

    fun isLocationPermissionGranted(context: Context?): Boolean

    fun isLocationServiceEnabled(context: Context?): Boolean

    fun getCurrentLocation(callback: Consumer<LocationData>, strategy: LocationOptions)
}
