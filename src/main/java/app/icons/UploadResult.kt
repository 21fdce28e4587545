/*
 * Results of the upload pipeline: ResultSuccess with its value, or ResultError with the stage,
 * code and message, and where the error came from.
 */
package app.icons

enum class ErrorSource { NETWORK, RESPONSE }

class ResultSuccess<T>(@JvmField val value: T) : TypedHolder<T>()

class ResultError @JvmOverloads constructor(
    @JvmField val stage: String,
    @JvmField val code: Int,
    @JvmField val message: String?,
    @JvmField val source: ErrorSource? = null,
    @JvmField val origin: String? = null,
) : TypedHolder<Nothing>() {
    override fun toString(): String = "ResultError(stage=$stage, code=$code, message=$message, source=$source, origin=$origin)"
}

/** Stores an error in the holder whose element the pipeline returns. */
class FailureRecorder(private val holder: kotlin.jvm.internal.Ref.ObjectRef<Any?>) : (ResultError) -> Unit {
    override fun invoke(error: ResultError) {
        holder.element = error
    }
}
