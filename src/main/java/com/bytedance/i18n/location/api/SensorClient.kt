/*
 * The app's source of motion sensor data that a location request may wait for; without one every
 * request is answered with -1 at once.
 */
package com.bytedance.i18n.location.api

import app.icons.ErrorCallback
import java.util.concurrent.Executor

fun interface SensorClient {
    fun requestSensor(executor: Executor, config: String, callback: ErrorCallback)

    companion object {
        @JvmField
        val NONE = SensorClient { _, _, callback -> callback.complete(-1, null) }
    }
}
