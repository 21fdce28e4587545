/*
 * The handler that the library's permission-checked work is posted to.
 */
package common

import android.os.Looper
import com.bytedance.bpea.transmit.delegate.BPEAHandler

object BpeaHandlerHolder {
    @JvmField
    val handler = BPEAHandler(Looper.getMainLooper())
}
