/*
 * The permission data of a request: the API it is made for and the cert that allows it.
 */
package app.icons

import com.bytedance.bpea.basics.Cert

class BpeaData @JvmOverloads constructor(
    @JvmField var apiName: String? = null,
    @JvmField var cert: Cert? = null,
    @JvmField var extra: Map<String, Any?>? = null,
)
