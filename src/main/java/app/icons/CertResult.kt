/*
 * What the consent controller grants one cert: its config and, for continuous sessions, the
 * allowance with the minimum interval and distance between fixes.
 */
package app.icons

import org.json.JSONObject

class CertResult @JvmOverloads constructor(
    @JvmField val data: CertConfig? = null,
    @JvmField val continuousConfig: ContinuousConfig? = null,
)

/** A cert's settings and the scene it is used in. */
class CertConfig(@JvmField val config: JSONObject?, @JvmField val scene: String?)

class ContinuousConfig(
    private val allowed: Boolean,
    @JvmField val minIntervalMs: Long = 0L,
    @JvmField val minDistance: Float = 0f,
) {
    fun isAllowed(): Boolean = allowed
}
