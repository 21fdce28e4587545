/*
 * The consent controller's config snapshot: its status code (0 for none), the location config it
 * grants, where that config came from, the auto-report settings and the results per cert token.
 */
package app.icons

import org.json.JSONObject

class ControllerSnapshot @JvmOverloads constructor(
    @JvmField val statusCode: Int = 0,
    @JvmField val primaryConfig: JSONObject? = null,
    @JvmField val configSource: String? = null,
    @JvmField val autoReportConfig: AutoReport? = null,
    @JvmField val certResults: Map<String, CertResult> = emptyMap(),
) {
    class AutoReport(
        @JvmField val autoReport: Boolean,
        @JvmField val maxCountPerDay: Int,
        @JvmField val minIntervalMs: Long,
        @JvmField val h3Distance: Int,
        @JvmField val h3Resolution: Int,
        @JvmField val accuracy: Int,
    ) {
        override fun toString(): String =
            "AutoReport(autoReport=$autoReport, maxCountPerDay=$maxCountPerDay, minIntervalMs=$minIntervalMs)"
    }

    companion object {
        @JvmField
        val EMPTY = ControllerSnapshot()
    }
}
