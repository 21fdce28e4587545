/*
 * Follows one in-app precise consent session: the request that opened it and its result.
 */
package app.icons

interface ConsentSessionListener {
    fun onRequest(data: ConsentRequestData)

    fun onResult(data: ConsentResultData)
}

data class ConsentRequestData(val trigger: ConsentTrigger, val downgradeActive: Boolean)

data class ConsentResultData(val granted: Boolean)
