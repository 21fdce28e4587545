/*
 * What an app hands the location client at init: its context, session guard, cache settings,
 * region and consent sources, and the report, H3, network and cert settings that the client and
 * its engine read.
 */
package app.icons

import android.content.Context
import java.util.function.Supplier

class InitParams3(
    @JvmField val context: Context,
    /** Guards session-bound inits; null for an app without sessions. */
    @JvmField val serverConfig: LocationValidator? = null,
    @JvmField val cacheConfig: CacheConfig2 = CacheConfig2(),
    @JvmField val extras: Map<String, Any?> = emptyMap(),
    @JvmField val userIdProvider: () -> String? = { null },
    @JvmField val componentSupplier: () -> String? = { null },
    @JvmField val upperLocaleProvider: (() -> String?)? = null,
    @JvmField val regionProvider: (() -> String?)? = null,
    @JvmField val blockedRegions: List<String> = emptyList(),
    @JvmField val allowedDomains: Set<String> = emptySet(),
    @JvmField val inAppPreciseEnabled: Boolean = false,
    @JvmField val inAppPermissionProvider: Supplier<Int>? = null,
    @JvmField val debug: Boolean = false,
    @JvmField val logPrinter: ((Int, String, String?) -> Unit)? = null,
)
