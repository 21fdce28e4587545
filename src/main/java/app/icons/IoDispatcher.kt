/*
 * The executor of the library's background work, such as uploads.
 */
package app.icons

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object IoDispatcher : Executor by Executors.newCachedThreadPool()
