/*
 * Uploads a tracking fix in the background: the pipeline runs while the session stays valid,
 * then the result and the end are reported.
 */
package app.icons

import com.bytedance.i18n.location.core.LocationClientImpl

interface LocationRequester {
    fun requestLocation(context: LocationContext, isSessionValid: () -> Boolean, onDone: () -> Unit, onResult: (TypedHolder<Unit>) -> Unit)
}

class LocationRequestCoroutine(
    private val onDone: () -> Unit,
    private val client: LocationClientImpl,
    private val onResult: (TypedHolder<Unit>) -> Unit,
    private val pipeline: LocationUploadPipeline,
    private val context: LocationContext,
    private val isSessionValid: () -> Boolean,
) : Runnable {
    override fun run() {
        try {
            onResult(pipeline.runUpload(context) { client.isStarted.get() && isSessionValid() })
        } finally {
            onDone()
        }
    }
}

/** Answers an init: the code, 0 on success, and the message. */
typealias ResultCallbackInvoker = (Int, String?) -> Unit
