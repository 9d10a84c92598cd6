/*
 * Lazily creates coroutine dispatchers: primary yields Main, and secondary yields IO through
 * getSecondary.
 */
package app.media

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.CoroutineDispatcher

open class LazyServices {
    @JvmField
    val primary = lazy { Dispatchers.Main }

    @JvmField
    val secondary: Lazy<CoroutineDispatcher> = lazy { Dispatchers.IO }
    fun getSecondary(): CoroutineDispatcher { return secondary.value }
}
