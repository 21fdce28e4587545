/*
 * Upload request context with its sequence number and acceptance time in milliseconds.
 */
package app.icons

data class PendingUpload(val context: LocationContext, val sequence: Long, val acceptedAtMs: Long)
